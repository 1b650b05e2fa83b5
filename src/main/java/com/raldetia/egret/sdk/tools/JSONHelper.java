package com.raldetia.egret.sdk.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JSONHelper {

    /**
     * A new instance of the class, each of its fields that a key of the JSON names set from that
     * key's value. Keys that name no field are passed over; null when the class can't be made.
     */
    public static <T> T parseObjectWithJo(JSONObject jo, Class<T> clazz) {
        T obj;
        try {
            obj = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        for (Field field : clazz.getDeclaredFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !jo.has(name)) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(obj, jo.getInt(name));
                } else if (field.getType() == String.class) {
                    field.set(obj, jo.getString(name));
                } else {
                    field.set(obj, jo.get(name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
