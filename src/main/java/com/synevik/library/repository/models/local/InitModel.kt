package com.synevik.library.repository.models.local

/** What SyneVik.init gets: organization (the domain), application id and secret. */
data class InitModel(
    val organization: String,
    val applicationId: Int,
    val secret: String
) {
    val domain get() = organization
    val appId get() = applicationId
    val id get() = applicationId
}
