package com.salesforce.android.encryption;

/**
 * Encrypted bytes with the IV they were encrypted with and the mode used.
 */
class EncryptedData {
    private final byte[] data;
    private final byte[] iv;
    private final boolean isGcm;

    EncryptedData(byte[] data, byte[] iv, boolean isGcm) {
        this.data = data;
        this.iv = iv;
        this.isGcm = isGcm;
    }

    byte[] getData() {
        return data;
    }

    byte[] getIv() {
        return iv;
    }

    boolean isGcm() {
        return isGcm;
    }
}
