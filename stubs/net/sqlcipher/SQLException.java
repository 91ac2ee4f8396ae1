/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException: the served SQLCipher package ships native
 * libraries built for Android devices only, which no JVM here can load.
 */
package net.sqlcipher;

/** A database could not be opened or a statement failed. */
public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
