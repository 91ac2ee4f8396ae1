/*
 * Receives an operation's outcome: either a possibly null result or an error message.
 */
package com.synevik.library.core

interface Callback<T> {
    fun onSuccess(result: T?)

    fun onError(message: String)
}
