/*
 * Converts List<String> properties to and from JSON array text for greenDAO columns, using the
 * shared Gson. The untyped convert methods cast their argument and delegate to serialize and
 * deserialize. A null column value reads back as null without calling Gson.
 */
package com.syvonix.lib.applet.db;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.jetbrains.annotations.Nullable;

public final class StringListConverter implements PropertyConverter {

    @Nullable
    public String serialize(@Nullable List<String> value) {
        return GsonHolder.getGson().toJson(value);
    }

    @Nullable
    public List<String> deserialize(@Nullable String serialize) {
        return serialize != null ?
                GsonHolder.getGson().fromJson(serialize, (new StringListTypeToken().getType())) :
                null;
    }

    @Override
    public Object convertToDatabaseValue(Object entityProperty) {
        return serialize((List) entityProperty);
    }

    @Override
    public Object convertToEntityProperty(Object databaseValue) {
        return deserialize((String) databaseValue);
    }
}
