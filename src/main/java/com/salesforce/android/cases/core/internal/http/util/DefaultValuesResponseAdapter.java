/*
 * Turns a default-values JSON object into a DefaultValuesResponse whose values map holds every
 * top-level key except "attributes", each as a string. read parses the stream once into a
 * JsonObject, maps that tree to the typed response, then scans the same tree's entries for the
 * map. write produces no output.
 */
package com.salesforce.android.cases.core.internal.http.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.salesforce.android.cases.core.internal.http.response.DefaultValuesResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DefaultValuesResponseAdapter extends TypeAdapter<DefaultValuesResponse> {
    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();

    private DefaultValuesResponseAdapter() {
    }

    public static DefaultValuesResponseAdapter create() {
        return new DefaultValuesResponseAdapter();
    }

    @Override
    public void write(JsonWriter out, DefaultValuesResponse value) throws IOException {
        // Serialization is not supported.
    }

    @Override
    public DefaultValuesResponse read(JsonReader in) throws IOException {
        JsonObject response = gson.toJsonTree(gson.fromJson(in, Object.class)).getAsJsonObject();

        DefaultValuesResponse defaultValuesResponse = gson.fromJson(response, DefaultValuesResponse.class);
        Map<String, String> values = new HashMap<>();

        // Only "attributes" is skipped, so every other top-level key lands in values, including
        // keys the typed mapping already read. A nested object under any such key makes
        // getAsString throw and fails the whole read.
        for (Map.Entry<String, JsonElement> entry : response.entrySet()) {
            String key = entry.getKey();
            if ("attributes".equals(key)) {
                continue;
            }
            // Numbers keep their JSON text: 5 is stored as "5".
            values.put(key, entry.getValue().getAsString());
        }

        defaultValuesResponse.setValues(values);

        return defaultValuesResponse;
    }

}
