/*
 * Lets Gson write a Calendar as one JSON number holding its epoch milliseconds, so the Calendar's
 * time zone is not written.
 */
package com.garlator.tfsdkui.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * Custom serializer for Calendar objects that represents them as milliseconds
 */
public class CalendarSerializer implements JsonSerializer<Calendar> {

    public CalendarSerializer() {

    }

    @Override
    public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
        // A null Calendar gives null instead of a primitive.
        if (src == null) return null;
        return new JsonPrimitive(src.getTimeInMillis());
    }
}
