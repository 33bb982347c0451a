/*
 * Holds one static Gson, built once with a custom Date adapter, and exposes toJson and fromJson
 * over it.
 */
package com.jalvator.express.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Shared Gson for request and reply JSON; java.util.Date travels as epoch milliseconds.
 */
public class JsonUtil {

    /**
     * Built without serializeNulls, so null fields are left out of the toJson output.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new EpochMillisDateAdapter())
            .create();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Returns null for empty input; malformed JSON throws the unchecked JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Takes a Class, so a bare generic type such as List<Admin> loses its element type.
        // Wrapper classes like GetAdminRes keep it through their declared field.
        return GSON.fromJson(json, clazz);
    }

    /**
     * Writes a Date as a JSON number of epoch milliseconds and reads it back; null stays null.
     */
    private static class EpochMillisDateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // getTime gives milliseconds since the epoch, so a Date one second after the epoch
                // is written as 1000.
                out.value(value.getTime());
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            // The null token has to be consumed with nextNull. Otherwise the reader stays on it
            // and the next read fails.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextLong also accepts a numeric string such as "1000". Any other text throws.
            return new Date(in.nextLong());
        }
    }
}
