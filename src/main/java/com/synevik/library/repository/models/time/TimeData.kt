package com.synevik.library.repository.models.time

/** A server time in milliseconds (JSON: a number, read by TimeDataDeserializer). */
data class TimeData(val timestamp: Long)
