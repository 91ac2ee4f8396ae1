/*
 * Turns a case-detail JSON object into a CaseDetailResponse, then gathers every top-level key
 * ending in "__c" into a string map set on that response. read parses the stream once into a
 * JsonObject and uses that same tree twice: first for the typed Gson mapping, then for the key
 * scan. write produces no output.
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
import com.salesforce.android.cases.core.internal.http.response.CaseDetailResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CaseDetailResponseAdapter extends TypeAdapter<CaseDetailResponse> {
    /**
     * Lazy number parsing keeps each number's original JSON text, and the date pattern governs how
     * Gson fills Date fields of the mapped response.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();

    private CaseDetailResponseAdapter() {
    }

    public static CaseDetailResponseAdapter create() {
        return new CaseDetailResponseAdapter();
    }

    @Override
    public void write(JsonWriter out, CaseDetailResponse value) throws IOException {
        // Serialization is not supported.
    }

    @Override
    public CaseDetailResponse read(JsonReader in) throws IOException {
        // Parsing to Object and then rebuilding a tree gives one JsonObject that feeds both the
        // typed mapping and the entry scan. A top-level value that is not an object makes
        // getAsJsonObject throw.
        JsonObject response = gson.toJsonTree(gson.fromJson(in, Object.class)).getAsJsonObject();

        CaseDetailResponse caseDetailResponse = gson.fromJson(response, CaseDetailResponse.class);

        Map<String, String> customFields = new HashMap<>();

        // Custom fields are the ones whose names end with "__c".
        for (Map.Entry<String, JsonElement> entry : response.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("__c")) {
                // Numbers keep their JSON text: 5 is stored as "5". A nested object value makes
                // getAsString throw.
                customFields.put(key, entry.getValue().getAsString());
            }
        }

        caseDetailResponse.setCustomFields(customFields);

        return caseDetailResponse;
    }

}
