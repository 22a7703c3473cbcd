// Stand-in for the Matrix client SDK's JsonUtils: only the members this project calls.
package org.gallarel.androidsdk.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.gallarel.androidsdk.rest.model.BaseConvoMessage;
import org.gallarel.androidsdk.rest.model.EventContent;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.message.AppletMessage;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage;
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.ImageTextMessage;
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage;
import org.gallarel.androidsdk.rest.model.message.ListMessage;
import org.gallarel.androidsdk.rest.model.message.LocationMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.ProductMessage;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.rest.model.message.WalletRedPacketMessage;
import org.gallarel.androidsdk.rest.model.message.WalletTransferMessage;
import org.gallarel.androidsdk.rest.model.message.WebViewMessage;

import java.lang.reflect.Modifier;
import java.util.Map;

/** Gson conversions between event contents and the model classes. */
public class JsonUtils {
    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT)
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T toClass(JsonElement element, Class<T> clazz) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return gson.fromJson(element, clazz);
    }

    public static JsonObject toJson(Object object) {
        if (object == null) {
            return null;
        }
        JsonElement element = gson.toJsonTree(object);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static String getMessageMsgType(JsonElement element) {
        if (element != null && element.isJsonObject()) {
            JsonElement type = element.getAsJsonObject().get("msgtype");
            if (type != null && type.isJsonPrimitive()) {
                return type.getAsString();
            }
        }
        return null;
    }

    /** Parses a message content into the Message subclass its msgtype names. */
    public static Message toMessage(JsonElement element) {
        String msgType = getMessageMsgType(element);
        if (msgType == null) {
            Message message = element != null && element.isJsonObject() ? toClass(element, Message.class) : new Message();
            if (message == null) {
                message = new Message();
            }
            return message;
        }
        switch (msgType) {
            case Message.MSGTYPE_IMAGE:
                return toImageMessage(element);
            case Message.MSGTYPE_VIDEO:
                return toVideoMessage(element);
            case Message.MSGTYPE_AUDIO:
                return toAudioMessage(element);
            case Message.MSGTYPE_FILE:
                return toFileMessage(element);
            case Message.MSGTYPE_LOCATION:
                return toLocationMessage(element);
            case "m.url":
                return toUrlMessage(element);
            case "m.webview":
                return toWebViewMessage(element);
            case "m.businesscard":
                return toBusinessCardMessage(element);
            case "m.combine_forward":
                return toCombineForwardMessage(element);
            case "m.list":
                return toListMessage(element);
            case "m.image_text":
                return toImageTextMessage(element);
            case "m.product":
                return toProductMessage(element);
            case "fc.applet":
                return toAppletMessage(element);
            case "fc.investmentCollection":
                return toInvestmentCollection(element);
            case "fc.convo.reply":
                return toClass(element, BaseConvoMessage.class);
            case "fc.convo.ui": {
                // The app registers the parser of its own message types (bot cards) with Injection.
                Message parsed = parseByApp(element);
                return parsed != null ? parsed : toClass(element, BaseConvoMessage.class);
            }
            default:
                if (msgType.contains("redpacket") || msgType.contains("redPacket")) {
                    return toWalletRedPacketMessage(element);
                }
                if (msgType.contains("transfer")) {
                    return toWalletTransferMessage(element);
                }
                return toClass(element, Message.class);
        }
    }

    /** The message the app's registered parser makes of this content, or null (none registered, or not its type). */
    private static Message parseByApp(JsonElement element) {
        Injection.MessageParser parser;
        try {
            parser = Injection.get(Injection.MessageParser.class);
        } catch (NullPointerException notRegistered) {
            return null;
        }
        return parser == null ? null : parser.toMessage(element.getAsJsonObject());
    }

    public static ImageMessage toImageMessage(JsonElement element) {
        return toClass(element, ImageMessage.class);
    }

    public static VideoMessage toVideoMessage(JsonElement element) {
        return toClass(element, VideoMessage.class);
    }

    public static AudioMessage toAudioMessage(JsonElement element) {
        return toClass(element, AudioMessage.class);
    }

    public static FileMessage toFileMessage(JsonElement element) {
        return toClass(element, FileMessage.class);
    }

    public static LocationMessage toLocationMessage(JsonElement element) {
        return toClass(element, LocationMessage.class);
    }

    public static UrlMessage toUrlMessage(JsonElement element) {
        return toClass(element, UrlMessage.class);
    }

    public static WebViewMessage toWebViewMessage(JsonElement element) {
        return toClass(element, WebViewMessage.class);
    }

    public static BusinessCardMessage toBusinessCardMessage(JsonElement element) {
        return toClass(element, BusinessCardMessage.class);
    }

    public static CombineForwardMessage toCombineForwardMessage(JsonElement element) {
        return toClass(element, CombineForwardMessage.class);
    }

    public static ListMessage toListMessage(JsonElement element) {
        return toClass(element, ListMessage.class);
    }

    public static ImageTextMessage toImageTextMessage(JsonElement element) {
        return toClass(element, ImageTextMessage.class);
    }

    public static ProductMessage toProductMessage(JsonElement element) {
        return toClass(element, ProductMessage.class);
    }

    public static AppletMessage toAppletMessage(JsonElement element) {
        return toClass(element, AppletMessage.class);
    }

    public static InvestmentCollectionMessage toInvestmentCollection(JsonElement element) {
        return toClass(element, InvestmentCollectionMessage.class);
    }

    public static WalletRedPacketMessage toWalletRedPacketMessage(JsonElement element) {
        return toClass(element, WalletRedPacketMessage.class);
    }

    public static WalletTransferMessage toWalletTransferMessage(JsonElement element) {
        return toClass(element, WalletTransferMessage.class);
    }

    /** Tangram (layout) messages are read as plain messages; their layout stays in the content. */
    public static Message toTangramMessage(JsonElement element) {
        return toClass(element, Message.class);
    }

    public static EventContent toEventContent(JsonElement element) {
        EventContent content = toClass(element, EventContent.class);
        return content != null ? content : new EventContent();
    }

    public static User toUser(JsonElement element) {
        return toClass(element, User.class);
    }

    public static MatrixError toMatrixError(JsonElement element) {
        return toClass(element, MatrixError.class);
    }

    public static Map<String, Object> toMap(String json) {
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static JsonElement parse(String json) {
        return json == null ? JsonNull.INSTANCE : JsonParser.parseString(json);
    }
}
