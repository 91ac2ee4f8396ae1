/*
 * A Gson TypeAdapterFactory that reads and writes every enum as its constant's name in lower case.
 * Gson calls create for each type it meets. The factory answers only for enums and builds a
 * per-type map from lower-cased name to constant, which the returned adapter uses when reading.
 */
package com.synevik.library.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Enums as lower-case names in JSON. */
class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        // Returning null lets Gson ask its other factories for non-enum types.
        if (!rawType.isEnum) return null
        // Keys are Enum.name in lower case. Two constants that differ only in case share one key,
        // and the later one wins.
        val byName = rawType.enumConstants.associateBy { (it as Enum<*>).name.lowercase() }
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                if (value == null) out.nullValue() else out.value((value as Enum<*>).name.lowercase())
            }

            @Suppress("UNCHECKED_CAST")
            override fun read(reader: JsonReader): T? {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    return null
                }
                // The input is lower-cased too, so "OPEN" and "open" both match. A name with no
                // matching constant reads as null.
                return byName[reader.nextString().lowercase()] as T?
            }
        }
    }
}
