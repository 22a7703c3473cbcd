package com.syvonix.finochat.model.db;

import com.google.gson.Gson;
import com.syvonix.finochat.model.space.SecurityWall;

import org.greenrobot.greendao.converter.PropertyConverter;

/** Stores a file's access rules as JSON text in one column. */
public class SecurityWallConverter implements PropertyConverter<SecurityWall, String> {
    private static final Gson gson = new Gson();

    @Override
    public SecurityWall convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return gson.fromJson(databaseValue, SecurityWall.class);
    }

    @Override
    public String convertToDatabaseValue(SecurityWall entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return gson.toJson(entityProperty);
    }
}
