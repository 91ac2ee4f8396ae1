package com.synevik.library.repository.models.remote.customer

/** The device and user data sent on registration / update. */
data class NDeviceOut(
    val userId: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val pushToken: String? = null,
    val platform: String = "android"
)
