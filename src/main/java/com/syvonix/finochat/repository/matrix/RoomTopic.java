/*
 * Wraps a room's topic string as a JSON object of settings and exposes typed getters and setters
 * over its keys. The constructor parses the raw text once into topicJson, and text that is not a
 * JSON object is kept as the value of a "topic" key instead. Each property has a Kotlin
 * ReadWriteProperty delegate. On every read it pulls its key from topicJson through getProperty
 * and converts it with the Gson from ChatHelper; on every write it replaces the key through
 * putProperty. Because all reads go to the live topicJson, values set through a setter show up in
 * later getters and in toString.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.util.ChatHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomTopic {
    /**
     * Property references passed to the delegates, by index: 0 topic, 1 isDirect, 2
     * isSendEnterRoom, 3 isWaterMark, 4 swanBotType, 5 hiddenInputBox, 6 custService, 7
     * navigationMenus. The getters pick entries by these indices, so reordering the array means
     * updating every getter. The delegates ignore the reference passed in and use their own
     * hard-coded key.
     */
    static final /* synthetic */ KProperty[] PROPERTIES = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "topic", "getTopic()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "isDirect", "isDirect()Ljava/lang/Boolean;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "isSendEnterRoom", "isSendEnterRoom()Ljava/lang/Boolean;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "isWaterMark", "isWaterMark()Ljava/lang/Boolean;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "swanBotType", "getSwanBotType()Ljava/lang/String;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "hiddenInputBox", "getHiddenInputBox()Ljava/lang/Boolean;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "custService", "getCustService()Lcom/syvonix/finochat/repository/matrix/CustRoomProperty;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RoomTopic.class), "navigationMenus", "getNavigationMenus()Lcom/syvonix/finochat/repository/matrix/NavigationsMenu;"))};
    public static final Companion Companion = new Companion(null);
    private final ReadWriteProperty custServiceDelegate;
    private final ReadWriteProperty hiddenInputBoxDelegate;
    private final ReadWriteProperty isDirectDelegate;
    private final ReadWriteProperty isSendEnterRoomDelegate;
    private final ReadWriteProperty isWaterMarkDelegate;
    private final ReadWriteProperty navigationMenusDelegate;
    /**
     * Topic text as passed to the constructor; setters change topicJson only, so this keeps the
     * construction-time value.
     */
    private final String rawTopic;
    private final ReadWriteProperty swanBotTypeDelegate;
    /**
     * Mutable state that every accessor shares: putProperty adds or replaces keys here and
     * toString serializes it.
     */
    private JsonObject topicJson;
    private final ReadWriteProperty topicDelegate;

    public RoomTopic(@Nullable String str) {
        JsonObject asJsonObject;
        this.rawTopic = str;
        // There are two routes to the same fallback. A single bare value parses to a non-object
        // element and takes the else branch, while a null topic or text Gson cannot parse throws
        // into the catch. Either way, a topic such as Daily chat becomes {"topic":"Daily chat"}.
        try {
            JsonElement parse = new JsonParser().parse(this.rawTopic);
            Intrinsics.checkExpressionValueIsNotNull((Object) parse, "element");
            if (parse.isJsonObject()) {
                asJsonObject = parse.getAsJsonObject();
                if (asJsonObject == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                asJsonObject = new JsonObject();
                asJsonObject.addProperty("topic", this.rawTopic);
            }
        } catch (Exception e) {
            asJsonObject = new JsonObject();
            asJsonObject.addProperty("topic", this.rawTopic);
        }
        // From here on topicJson is never null, which every accessor relies on.
        this.topicJson = asJsonObject;
        // Each delegate reads and writes one key of topicJson through Gson.
        this.topicDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                // getProperty returns null for an absent key, and Gson turns a null element into
                // null, so a topic without this key reads as null rather than failing.
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("topic"), new TypeToken<String>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("topic", value);
            }
        };
        this.isDirectDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("isDirect"), new TypeToken<Boolean>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("isDirect", value);
            }
        };
        this.isSendEnterRoomDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("isSendEnterRoom"), new TypeToken<Boolean>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("isSendEnterRoom", value);
            }
        };
        this.isWaterMarkDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("isWaterMark"), new TypeToken<Boolean>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("isWaterMark", value);
            }
        };
        this.swanBotTypeDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("swanBotType"), new TypeToken<String>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("swanBotType", value);
            }
        };
        this.hiddenInputBoxDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                // The stored key is hiddenInputbox with a lowercase b, unlike the property name;
                // topics must use that spelling for the value to be read or written.
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("hiddenInputbox"), new TypeToken<Boolean>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("hiddenInputbox", value);
            }
        };
        this.custServiceDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("custService"), new TypeToken<CustRoomProperty>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("custService", value);
            }
        };
        this.navigationMenusDelegate = new ReadWriteProperty() {
            @Override
            @Nullable
            public Object getValue(@NotNull Object thisRef, @NotNull KProperty property) {
                return ChatHelper.getGson().fromJson(RoomTopic.this.getProperty("navigationMenus"), new TypeToken<NavigationsMenu>() {}.getType());
            }

            @Override
            public void setValue(@NotNull Object thisRef, @NotNull KProperty property, @Nullable Object value) {
                RoomTopic.this.putProperty("navigationMenus", value);
            }
        };
    }

    @Nullable
    public final String getTopic() {
        return (String) this.topicDelegate.getValue(this, PROPERTIES[0]);
    }

    public final void setTopic(@Nullable String str) {
        // Replaces only the topic key; other keys already in topicJson, such as isDirect, stay as
        // they are.
        this.topicDelegate.setValue(this, PROPERTIES[0], str);
    }

    /**
     * Serializes any value with the shared Gson and stores it under the key, replacing an earlier
     * value. Passing null stores a JSON null, which later reads back as null.
     */
    public final <V> void putProperty(@NotNull String str, V v) {
        Intrinsics.checkParameterIsNotNull(str, "key");
        this.topicJson.add(str, ChatHelper.getGson().toJsonTree(v));
    }

    /**
     * Returns the raw element, or null when the key is absent; the delegates convert it to the
     * property's type.
     */
    @Nullable
    public final JsonElement getProperty(@NotNull String str) {
        Intrinsics.checkParameterIsNotNull(str, "key");
        return this.topicJson.get(str);
    }

    @Nullable
    public final Boolean isSendEnterRoom() {
        // A missing isSendEnterRoom key gives null rather than false, so callers see three states.
        return (Boolean) this.isSendEnterRoomDelegate.getValue(this, PROPERTIES[2]);
    }

    @Nullable
    public final String getSwanBotType() {
        return (String) this.swanBotTypeDelegate.getValue(this, PROPERTIES[4]);
    }

    @Nullable
    public final Boolean getHiddenInputBox() {
        return (Boolean) this.hiddenInputBoxDelegate.getValue(this, PROPERTIES[5]);
    }

    /**
     * Treats null and a zero-length bot type alike: both count as having no bot type.
     */
    public final boolean hasSwanBotType() {
        CharSequence swanBotType = getSwanBotType();
        return !(swanBotType == null || swanBotType.length() == 0);
    }

    @Nullable
    public final CustRoomProperty getCustService() {
        return (CustRoomProperty) this.custServiceDelegate.getValue(this, PROPERTIES[6]);
    }

    @Nullable
    public final NavigationsMenu getNavigationMenus() {
        return (NavigationsMenu) this.navigationMenusDelegate.getValue(this, PROPERTIES[7]);
    }

    /** A customer-service consultation room: its custService property is of the dispatch type. */
    public final boolean isConsultRoom() {
        CustRoomProperty custService = getCustService();
        // Calling equals on the constant keeps a null type from throwing, and a topic without
        // custService gives false.
        return custService != null && CustRoomProperty.TYPE_DISPATCH.equals(custService.getType());
    }

    // True when meta.proxied_chat_with.role_name is "fino_team".
    public final boolean isFinoTeam() {
        // Every step of the meta, proxied_chat_with, role_name path must exist for a match, and a
        // missing key anywhere gives null and so false. Gson's getAsJsonObject and getAsString
        // throw when an element on the path has a different JSON shape.
        JsonElement meta = this.topicJson.get("meta");
        JsonObject metaObject;
        JsonElement proxiedChatWith;
        JsonObject proxiedChatWithObject;
        JsonElement roleName;
        String asString;
        if (meta != null && (metaObject = meta.getAsJsonObject()) != null
                && (proxiedChatWith = metaObject.get("proxied_chat_with")) != null
                && (proxiedChatWithObject = proxiedChatWith.getAsJsonObject()) != null
                && (roleName = proxiedChatWithObject.get("role_name")) != null) {
            asString = roleName.getAsString();
        } else {
            asString = null;
        }
        // areEqual accepts a null asString and returns false for it instead of throwing.
        return Intrinsics.areEqual(asString, "fino_team");
    }

    @Override
    @NotNull
    public String toString() {
        // Returns the current JSON, including setter changes, not the raw text; a plain-text topic
        // comes back in its wrapped {"topic":...} form.
        String jsonObject = this.topicJson.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) jsonObject, "topicJson.toString()");
        return jsonObject;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
