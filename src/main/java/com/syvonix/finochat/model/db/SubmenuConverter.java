package com.syvonix.finochat.model.db;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/** Stores a group's submenu link as JSON text in one column. */
public class SubmenuConverter implements PropertyConverter<GroupDynamic.Submenu, String> {
    private static final Gson gson = new Gson();

    @Override
    public GroupDynamic.Submenu convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return gson.fromJson(databaseValue, GroupDynamic.Submenu.class);
    }

    @Override
    public String convertToDatabaseValue(GroupDynamic.Submenu entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return gson.toJson(entityProperty);
    }
}
