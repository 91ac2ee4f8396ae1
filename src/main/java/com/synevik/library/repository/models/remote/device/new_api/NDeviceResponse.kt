/*
 * Answer to a device registration or update. It carries the device id (-1 by default) and version,
 * plus included records that may hold the user.
 */
package com.synevik.library.repository.models.remote.device.new_api

import com.synevik.library.core.models.user.HCUser

class NDeviceResponse(
    val data: Data = Data(),
    val included: List<Included> = emptyList()
) {
    class Data(val id: Int = -1, val version: Int = 0)

    class Included(val type: String? = null, val id: Int? = null, val user: HCUser? = null)
}
