/*
 * Turns a remote tech record into the chat UI's Tech model by copying each field, with fallbacks
 * for missing values. The only derived fields are the display name, the capitalised position, the
 * lastWorked time unit and the combined rateId.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.messages.NTechData
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.Mapper
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class NTechToMessageTechMapper : Mapper<NTechData, MessageModel.Tech> {

    override suspend fun map(data: NTechData): MessageModel.Tech =
        MessageModel.Tech().apply {
            // The display name falls back from name to username to login. It stays null only when
            // all three are missing.
            val name = data.name() ?: data.username() ?: data.login()
            this.name(name)
            this.avatarUrl(data.avatarUrl())
            this.status(data.status() ?: 3)
            // Only the first character is uppercased, using Locale.US so the result does not
            // depend on the device locale. A missing position becomes an empty string.
            this.position(data.position()?.replaceFirstChar { it.uppercase(Locale.US) } ?: "")

            this.fbUserId(data.fbUserId())
            this.id(data.id())
            this.avatarId(data.avatarId())
            this.isBot(data.isBot())
            this.showOnline(data.showOnline())
            this.rate(data.rate())
            this.lastWorked(parseTimeUnit(data.lastWorkedUnit()))
            this.onlineTimerTime(data.onlineTimer()?.time())
            // The rate is joined with the first letter of the raw unit string. For example, rate 5
            // with unit "days" gives "5d", and with no unit it gives "5".
            this.rateId("${data.rate()}${data.lastWorkedUnit()?.firstOrNull() ?: ""}")
            this.phone(data.phone())
        }

    /**
     * Only the four lowercase plural unit names are recognised. Any other string, or null, yields
     * null.
     */
    private fun parseTimeUnit(string: String?): TimeUnit? =
        when (string) {
            "days" -> TimeUnit.DAYS
            "hours" -> TimeUnit.HOURS
            "minutes" -> TimeUnit.MINUTES
            "seconds" -> TimeUnit.SECONDS
            else -> null
        }
}
