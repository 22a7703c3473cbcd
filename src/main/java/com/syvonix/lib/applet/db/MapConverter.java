/*
 * Converts Map properties to and from JSON text for greenDAO columns, using the shared Gson from
 * GsonHolder. The untyped convert methods cast their argument and delegate to serialize and
 * deserialize. A null column value reads back as a null map without calling Gson.
 */
package com.syvonix.lib.applet.db;

import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.jetbrains.annotations.Nullable;

public final class MapConverter implements PropertyConverter {

    @Nullable
    public String serialize(@Nullable Map<String, ? extends Object> value) {
        return GsonHolder.getGson().toJson(value);
    }

    @Nullable
    public Map<String, Object> deserialize(@Nullable String serialize) {
        return serialize != null ?
                GsonHolder.getGson().fromJson(serialize, (new MapTypeToken().getType())) :
                null;
    }

    @Override
    public Object convertToDatabaseValue(Object entityProperty) {
        return serialize((Map) entityProperty);
    }

    @Override
    public Object convertToEntityProperty(Object databaseValue) {
        return deserialize((String) databaseValue);
    }
}
