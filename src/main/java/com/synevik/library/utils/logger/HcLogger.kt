/*
 * Thin wrappers over android.util.Log: HcLogger is used as an instance, and SyneVikLogger is a
 * static object for Java callers. Each call returns Log's result, and log writes at verbose level.
 */
package com.synevik.library.utils.logger

import android.util.Log

class HcLogger {
    fun info(tag: String, message: String) = Log.i(tag, message)
    fun debug(tag: String, message: String) = Log.d(tag, message)
    fun warning(tag: String, message: String) = Log.w(tag, message)
    fun log(tag: String, message: String) = Log.v(tag, message)
    fun error(tag: String, message: String) = Log.e(tag, message)
    /**
     * Logs the throwable's message together with its stack trace.
     */
    fun error(tag: String, error: Throwable) = Log.e(tag, error.message, error)
}

object SyneVikLogger {
    @JvmStatic
    fun error(tag: String, message: String) = Log.e(tag, message)

    @JvmStatic
    fun log(tag: String, message: String) = Log.v(tag, message)

    @JvmStatic
    fun logError(tag: String, error: Throwable) = Log.e(tag, error.message, error)
}
