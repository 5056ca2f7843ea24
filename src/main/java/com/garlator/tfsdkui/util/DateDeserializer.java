/*
 * Reads a JSON value as a Date by taking its string form as epoch milliseconds, the form
 * CalendarSerializer writes.
 */
package com.garlator.tfsdkui.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Custom deserializer for Date objects
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        String date = element.getAsString();
        try {
            // Text that is not a whole number, such as "12.5", makes parsing throw, so the result
            // becomes the current time instead of an error.
            return new Date(Long.parseLong(date));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new Date();
        }
    }
}
