/*
 * Maps each remote message and then works out the chat's rating state. The first "request_rating"
 * message supplies the tracking rating, which defaults to 3 when there is no such message or it
 * has no rating. Every "request_rating" message is removed from the list. The chat can be rated
 * only when a request exists and no "set_rating" message does.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.ui.models.messages.MessagesDataBundle
import com.synevik.library.utils.Mapper

internal class NMessageListToMessageItemsListMapper(
        private val mapper: NMessageToMessageItemMapper
) : Mapper<List<NMessage>, MessagesDataBundle> {
    override suspend fun map(data: List<NMessage>): MessagesDataBundle {
        val messages = data.map { mapper.map(it) }

        val firstRatingRequestIndex = messages.indexOfFirst { it.text == "request_rating" }
        val firstRatingSetIndex = messages.indexOfFirst { it.text == "set_rating" }

        val trackingRating = messages.getOrNull(firstRatingRequestIndex)?.tech?.rating ?: 3

        val filtered = messages.filter { it.text != "request_rating" }

        val canRateChat = firstRatingRequestIndex >= 0 && firstRatingSetIndex < 0

        return MessagesDataBundle(filtered, canRateChat, trackingRating)
    }
}
