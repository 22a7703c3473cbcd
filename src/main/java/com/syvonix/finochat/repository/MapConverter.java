/*
 * Lets greenDAO store a Map<String, ?> column as a JSON string. Writing goes through
 * ChatHelper.toJson, reading parses with the shared Gson from SecondaryCallHolder, and null passes
 * through as null in both directions.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.util.ChatHelper;

import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.jetbrains.annotations.Nullable;

public final class MapConverter
implements PropertyConverter {
   @Nullable
   public String serialize(@Nullable Map<String, ? extends Object> value) {
      return value != null?ChatHelper.toJson(value):null;
   }

   @Nullable
   public Map<String, Object> deserialize(@Nullable String str) {
      if(str != null) {
         // Asks Gson for the same generic map type that SecondaryCallHolder registers, so
         // JsonObjectDeserializer handles the parse.
         Type type = new MapTypeToken().getType();
         return (Map)SecondaryCallHolder.getGson().fromJson(str, type);
      } else {
         return null;
      }
   }

   @Override
   public Object convertToDatabaseValue(Object value) {
      return this.serialize((Map)value);
   }

   @Override
   public Object convertToEntityProperty(Object value) {
      return this.deserialize((String)value);
   }
}
