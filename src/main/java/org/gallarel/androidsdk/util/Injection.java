package org.gallarel.androidsdk.util;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Very simple Dependency Injection framework: allows external users of the SDK to modify the behavior of certain standard
 * interactions
 */
public class Injection {

    /**
     * Provider is a class which provides an item of a certain type
     * @param <T> type to be provided
     */
    public interface Provider<T> {
        T provide();
    }
    
    /**
     * Keyed by class; registering again for the same class replaces the earlier provider. The map
     * is static and unsynchronized.
     */
    private static Map<Class, Provider> providers = new HashMap<>();

    /**
     * Returns the item supplied by the provider registered for the given class.
     */
    public static <T> T get(Class<T> clazz) {
        // Throws NullPointerException when no provider is registered for the class. The cast is
        // unchecked, so a provider returning the wrong type fails only where the result is used.
        return (T)providers.get(clazz).provide();
    }

    /**
     * Call before any get for this class; a null provider is stored and makes get fail later.
     */
    public static void registerProvider(Class clazz, Provider provider) {
        providers.put(clazz, provider);
    }

    public interface E2eSessionListener  {
        /**
         * A new end-to-end encryption session was established
         */
        void onNewSession(String roomId, String senderKey);
    }

    public interface Logger {
        void log(int priority, String tag, String msg, Throwable t);
    }

    /**
     * Reporter records when an API is invoked and when a message is received
     */
    public interface Reporter {
        void onApiInvoke(String apiCategory);

        void onMessageReceive(boolean backlog, String roomId, String senderId, String eventId, String
                msgTS, long age, long receivedAt, String msgType);
    }

    public interface MessageParser {
        Message toMessage(JsonObject jsonObject);
    }
    public interface EventDisplay {
        CharSequence getTextualDisplay(Context context, Event event, RoomState roomState);
    }
    /**
     * Decides per event and room state whether the event should be shown at all.
     */
    public interface IEventDisplayStrategy {
        boolean isDisplayableEvent(Event event, RoomState state);
    }
}
