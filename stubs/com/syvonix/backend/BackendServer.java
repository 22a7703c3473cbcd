// Stand-in for the app's REST backend behind every Retrofit API: one local server on 127.0.0.1 (okhttp3 mockwebserver).
package com.syvonix.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockWebServer;

import org.gallarel.androidsdk.stub.InProcessHomeserver;

/**
 * Serves the endpoints that the app's Retrofit clients call, from in-memory data that the calls
 * themselves create. The app reaches it through its settings: FinoChatOption.setApiURL(apiUrl())
 * with the default apiPrefix "/api/v1" (ApiClient, LegacyApiClient, GlideAvatarLoader, MediaUrl,
 * NetDiskService.Helper), and FinAppConfig's apiUrl/apiPrefix, which AppletServiceImpl copies from
 * the same options (RetrofitManager).
 */
public final class BackendServer {

    /**
     * What the backend asks of the chat server (the in-process homeserver stand-in): the defaults
     * only make up room ids and do nothing else; the start wires the real ones.
     */
    public interface Hooks {
        default String createRoom(String creator, List<String> invitees, String name, boolean isPublic) {
            return "!" + UUID.randomUUID().toString().replace("-", "").substring(0, 18) + ":" + Store.domainOf(creator);
        }

        default void invite(String inviter, String roomId, String userId) {
        }

        default void join(String userId, String roomId) {
        }

        default void leave(String userId, String roomId) {
        }

        default void sendMessage(String sender, String roomId, JsonObject content) {
        }

        /** A channel: a room whose m.room.create content carries isChannel (and federate, as the channel record says). */
        default String createChannel(String creator, String name, boolean isPublic) {
            return createRoom(creator, java.util.Collections.emptyList(), name, isPublic);
        }

        /** A state event (empty state key) sent into the room in the name of sender. */
        default void sendState(String sender, String roomId, String type, JsonObject content) {
        }

        /** Messages matching keyword in rooms, shaped as the search's MessageInfo (message, roomId, eventId, count, highlights). */
        default com.google.gson.JsonArray searchMessages(String userId, String keyword, List<String> rooms) {
            return new com.google.gson.JsonArray();
        }

        /** A user registered (fdc/register) or got a new password (password change or reset); byToken: the chat server token of the session that changed it, or null. */
        default void passwordSet(String userId, String password, String displayName, String byToken) {
        }

        /** A push of the backend to one user's devices: an event of the type with the content, in the sender's name. */
        default void push(String sender, String userId, String type, JsonObject content) {
        }

        /** The name the chat server shows for the user. */
        default String displayName(String userId) {
            return userId;
        }
    }

    /** Started servers by apiUrl(), so a test finds the one the app's options point at. */
    private static final java.util.Map<String, BackendServer> STARTED = new java.util.concurrent.ConcurrentHashMap<>();

    private final MockWebServer server = new MockWebServer();
    private final Store store = new Store();
    private final Router router = new Router(store);
    private final AccountHandler accounts;
    private final NetdiskHandler netdisk;
    private boolean hooksSet;

    public BackendServer() {
        accounts = new AccountHandler(store);
        accounts.register(router);
        new ContactHandler(store).register(router);
        netdisk = new NetdiskHandler(store);
        netdisk.register(router);
        new WorkHandler(store).register(router);
        new MessageHandler(store).register(router);
        new AppletHandler(store).register(router);
        new SearchHandler(store).register(router);
        // Media of the chat server on the same address (download and thumbnail URLs the SDK builds).
        router.on("GET", "_matrix/media/{version}/{kind}/{server}/{mediaId}", c -> {
            InProcessHomeserver.Media media = InProcessHomeserver.forUrl(apiUrl()).getMedia(c.param("mediaId"));
            return media == null ? Router.error(404, "M_NOT_FOUND", "no media " + c.param("mediaId"))
                    : Router.bytes(media.bytes, media.mimeType);
        });
        server.setDispatcher(router);
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:40123/". */
    public String start() {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        STARTED.put(apiUrl(), this);
        HomeserverHooks homeserverHooks = new HomeserverHooks(this);
        synchronized (store) {
            if (!hooksSet) store.hooks = homeserverHooks;
        }
        InProcessHomeserver.forUrl(apiUrl()).addUploadListener(homeserverHooks);
        InProcessHomeserver.forUrl(apiUrl()).setSmsLogin(homeserverHooks);
        return url();
    }

    /** The started server whose apiUrl() is apiUrl (FinoChatOption.getApiURL()), or null. */
    public static BackendServer forUrl(String apiUrl) {
        return STARTED.get(apiUrl);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** The value for FinoChatOption.setApiURL: the base URL without its trailing slash. */
    public String apiUrl() {
        String url = url();
        return url.substring(0, url.length() - 1);
    }

    /** Only needed when the app's FinoChatOption.apiPrefix is changed from "/api/v1". */
    public void setApiPrefix(String apiPrefix) {
        router.setPrefix(apiPrefix);
    }

    public void setHooks(Hooks hooks) {
        synchronized (store) {
            store.hooks = hooks;
            hooksSet = true;
        }
    }

    /** The in-memory data, for a test or the start to seed what no endpoint creates. */
    public Store store() {
        return store;
    }

    /** The last SMS code sent to phone (fdc/register/sms), as the user would read it. */
    public String smsCode(String phone) {
        synchronized (store) {
            return accounts.smsCodes.get(phone);
        }
    }

    /** The user of phone when code is the SMS code last sent to it (used up then), else null; see AccountHandler.smsLogin. */
    String smsLogin(String phone, String code) {
        synchronized (store) {
            return accounts.smsLogin(phone, code);
        }
    }

    /** Puts an uploaded file into the net disk (media uploads of the chat server); returns its netdisk id. */
    public String putFile(String owner, String roomId, String msgtype, JsonObject content, byte[] data, String mimeType) {
        synchronized (store) {
            return netdisk.addFile(owner, roomId, null, msgtype, content, data, mimeType);
        }
    }

    /** The same under the id the app knows the file by (the chat server's content URI). */
    String putFile(String id, String owner, String roomId, String msgtype, JsonObject content, byte[] data, String mimeType) {
        synchronized (store) {
            return netdisk.addFile(id, owner, roomId, null, msgtype, content, data, mimeType);
        }
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
