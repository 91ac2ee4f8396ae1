/*
 * Gson deserializers for server times and messages. TimeDataDeserializer accepts a time either as
 * a number or as text. NMessageItemDeserializer parses a message with its own Gson that uses
 * TimeDataDeserializer, then copies "text" into subject.
 */
package com.synevik.library.repository.remote.deserializers

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.time.TimeData
import java.lang.reflect.Type
import java.time.OffsetDateTime

/** A time as milliseconds, or as an ISO-8601 text. */
class TimeDataDeserializer : JsonDeserializer<TimeData> {
    /**
     * Throws when the element is not a primitive. A text time must carry an offset for
     * OffsetDateTime.parse, and it is converted to epoch milliseconds like a numeric time.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TimeData {
        val primitive = json.asJsonPrimitive
        return if (primitive.isNumber) TimeData(primitive.asLong)
        else TimeData(OffsetDateTime.parse(primitive.asString).toInstant().toEpochMilli())
    }
}

/** A message; one whose text comes as "text" gets it as its subject. */
class NMessageItemDeserializer : JsonDeserializer<NMessage> {
    /**
     * A separate Gson, not the context. If this deserializer is registered for NMessage, handing
     * the element back to the context would re-enter it.
     */
    private val gson = GsonBuilder().registerTypeAdapter(TimeData::class.java, TimeDataDeserializer()).create()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NMessage {
        val message = gson.fromJson(json, NMessage::class.java)
        val obj = json.asJsonObject
        // An existing subject is kept, and a JSON null "text" is skipped rather than read.
        if (message.subject == null && obj.has("text") && !obj.get("text").isJsonNull) {
            message.subject = obj.get("text").asString
        }
        return message
    }
}
