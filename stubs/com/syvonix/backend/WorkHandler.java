// Stand-in for the app's REST backend (part of BackendServer): work items (to-dos, tasks, notices, adviser-zone posters and activities).
package com.syvonix.backend;

import static com.syvonix.backend.Router.error;
import static com.syvonix.backend.Router.json;
import static com.syvonix.backend.Router.ok;
import static com.syvonix.backend.Store.obj;
import static com.syvonix.backend.Store.str;
import static com.syvonix.backend.Store.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

final class WorkHandler {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Store store;
    private final Map<String, JsonObject> todos = new LinkedHashMap<>();
    /** Tasks by id: the TaskReq fields plus taskId, createTime, status, and "people" fcid -> TaskReceiver. */
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> taskReplies = new LinkedHashMap<>();
    /** Notices by id: the CreateNoticeReq fields plus id, createTime, status, and "people" fcid -> NoticeReceiver. */
    private final Map<String, JsonObject> notices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> noticeReplies = new LinkedHashMap<>();
    /** Pushes waiting for their time (a notice when published or put off, a task at its reminder time). */
    private final ScheduledExecutorService pushes = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "work-pushes");
        t.setDaemon(true);
        return t;
    });

    WorkHandler(Store store) {
        this.store = store;
    }

    /** At the time (epoch ms; at once if past), the push event of the type to the user's devices; the writer gets none. */
    private void pushAt(long at, String sender, String userId, String type, JsonObject content) {
        if (userId == null || userId.equals(sender)) return;
        pushes.schedule(() -> store.hooks.push(sender, userId, type, content),
                Math.max(0, at - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }

    /** The push of a notice (FanPush). */
    private static JsonObject fanPush(JsonObject n) {
        return obj("id", str(n, "id"), "content", n.get("content"), "file", n.get("file"), "creator", n.get("creator"),
                "createTime", n.get("createTime"));
    }

    /** The push of a task (TaskPush). */
    private static JsonObject taskPush(JsonObject t) {
        return obj("id", str(t, "taskId"), "content", t.get("content"), "creator", t.get("creator"),
                "endTime", t.get("endTime"), "file", t.get("file"));
    }

    void register(Router r) {
        registerTodos(r);
        registerTasks(r);
        registerNotices(r);
        r.on("GET", "swan/manager/staff/{staffId}", c -> {
            JsonObject u = store.user(c.param("staffId"));
            // The staff record as kept for the user: name, roles, departments, and the notice permission.
            return json(obj("fanPermission", Store.num(u, "fanPermission", 0), "name", AccountHandler.name(u),
                    "roles", u.has("roles") ? u.get("roles") : new JsonArray(), "departments", str(u, "departments"),
                    "employmentTime", str(u, "employmentTime")));
        });
        r.on("GET", "swan/manager/group/{id}/sub/permission", c -> json(store.list("orgGroups/" + c.param("id"))));
        // Adviser zone: catalogue data that a test or the start puts in; pages counted from 0.
        r.on("GET", "adviserZone/poster/types", c -> json(store.list("posterTypes")));
        r.on("GET", "adviserZone/product", c -> {
            JsonObject p = springPage(list(store.list("products")), c.queryInt("page", 0), c.queryInt("size", 10));
            p.addProperty("number", c.queryInt("page", 0));
            p.addProperty("last", (c.queryInt("page", 0) + 1) >= p.get("totalPages").getAsInt());
            return json(p);
        });
        r.on("GET", "adviserZone/poster/templates", c -> {
            List<JsonElement> matched = new ArrayList<>();
            for (JsonElement t : store.list("posterTemplates")) {
                if (Store.num(t, "posterTypeId", -1) == c.queryInt("posterTypeId", -2)) matched.add(t);
            }
            return json(springPage(matched, c.queryInt("page", 0), c.queryInt("size", 10)));
        });
        r.on("GET", "adviserZone/activity", c -> json(springPage(list(store.list("activities")),
                c.queryInt("page", 0), c.queryInt("size", 10))));
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    private static JsonObject springPage(List<JsonElement> items, int page, int size) {
        int pages = size <= 0 ? 1 : (items.size() + size - 1) / size;
        return obj("content", Store.page(items, page, size, true), "size", size, "totalPages", pages,
                "totalElements", items.size());
    }

    private static int pageOf(Router.Call c, String name) {
        return c.queryInt(name, 0);
    }

    // To-dos

    private void registerTodos(Router r) {
        r.on("GET", "todo-service/{fcid}/all", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : todos.values()) if (sees(t, c.param("fcid"))) out.add(t);
            return json(out);
        });
        r.on("GET", "todo-service/{fcid}/{memo_id}", c -> {
            JsonObject t = todos.get(c.param("memo_id"));
            JsonArray out = new JsonArray();
            if (t != null && sees(t, c.param("fcid"))) out.add(t);
            return json(out);
        });
        r.on("POST", "todo-service/{fcid}/add", c -> {
            JsonObject t = Store.copy(c.body());
            String id = store.newId("memo");
            t.addProperty("memo_id", id);
            if (str(t, "creator") == null) t.addProperty("creator", c.param("fcid"));
            todos.put(id, t);
            return ok();
        });
        r.on("PUT", "todo-service/{fcid}/update", c -> {
            String id = str(c.body(), "memo_id");
            if (id == null || !todos.containsKey(id)) return error(404, "M_NOT_FOUND", "no memo");
            todos.put(id, Store.copy(c.body()));
            return ok();
        });
        r.on("DELETE", "todo-service/{fcid}/delete", c -> {
            for (String id : strings(c.body(), "memo_ids")) todos.remove(id);
            return ok();
        });
    }

    private static boolean sees(JsonObject todo, String fcid) {
        return fcid.equals(str(todo, "creator")) || strings(todo, "user_ids").contains(fcid);
    }

    // Tasks

    private void registerTasks(Router r) {
        r.on("POST", "todo-task/task/publish", c -> {
            JsonObject t = Store.copy(c.body());
            String id = store.newId("task");
            t.addProperty("taskId", id);
            t.addProperty("createTime", System.currentTimeMillis());
            t.addProperty("status", 1);
            t.addProperty("finishedTime", 0);
            JsonObject people = new JsonObject();
            for (JsonElement u : receivers(t)) {
                people.add(str(u, "fcid"), obj("fcid", str(u, "fcid"), "status", "unfinished", "name", str(u, "name"),
                        "avatar", str(u, "avatar"), "finishedTime", 0, "hurryTime", 0, "readStatus", "unread"));
            }
            t.add("people", people);
            tasks.put(id, t);
            taskReplies.put(id, new ArrayList<>());
            if (Store.num(t, "noticeTime", 0) > 0) {
                for (String fcid : people.keySet()) {
                    pushAt(Store.num(t, "noticeTime", 0), str(t.get("creator"), "fcid"), fcid, "m.task", taskPush(t));
                }
            }
            return ok();
        });
        r.on("GET", "todo-task/task/list/query", c -> {
            String fcid = c.query("fcid");
            String filter = c.query("filter");
            List<JsonElement> matched = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(tasks.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject t = all.get(i);
                boolean creator = fcid.equals(str(t.get("creator"), "fcid"));
                JsonObject me = t.getAsJsonObject("people").getAsJsonObject(fcid);
                boolean done = me != null && ("finished".equals(str(me, "status")) || Store.num(t, "status", 1) == 2);
                boolean hit = "sender".equals(filter) ? creator
                        : "do".equals(filter) ? me != null
                        : "finished".equals(filter) ? me != null && done
                        : "unfinished".equals(filter) ? me != null && !done
                        : creator || me != null;
                if (hit) matched.add(taskView(t, fcid));
            }
            int page = pageOf(c, "page");
            int size = c.queryInt("pageSize", 20);
            JsonArray items = Store.page(matched, page, size, page == 0);
            return json(obj("total", matched.size(), "size", items.size(), "currentPage", page, "items", items));
        });
        r.on("GET", "todo-task/task/count/unread", c -> {
            int count = 0;
            for (JsonObject t : tasks.values()) {
                JsonObject me = t.getAsJsonObject("people").getAsJsonObject(c.query("fcid"));
                if (me != null && !"finished".equals(str(me, "status")) && Store.num(t, "status", 1) != 2) count++;
            }
            return json(obj("count", count));
        });
        r.on("GET", "todo-task/task/query", c -> withTask(c.query("taskId"), t -> {
            JsonObject me = t.getAsJsonObject("people").getAsJsonObject(c.query("fcid"));
            if (me != null) me.addProperty("readStatus", "read");
            return json(taskView(t, c.query("fcid")));
        }));
        r.on("PUT", "todo-task/task/status", c -> withTask(str(c.body(), "taskId"), t -> {
            String status = str(c.body(), "status");
            String fcid = str(c.body(), "fcid");
            if ("closed".equals(status) || "done".equals(status)) {
                t.addProperty("status", 2);
                t.addProperty("finishedTime", System.currentTimeMillis());
            } else if ("starting".equals(status)) {
                t.addProperty("status", 1);
            } else {
                JsonObject me = t.getAsJsonObject("people").getAsJsonObject(fcid);
                if (me == null) return error(403, "M_FORBIDDEN", "not a receiver");
                me.addProperty("status", status);
                me.addProperty("finishedTime", "finished".equals(status) ? System.currentTimeMillis() : 0);
            }
            return ok();
        }));
        r.on("POST", "todo-task/task/hurry", c -> withTask(str(c.body(), "taskId"), t -> {
            for (String fcid : strings(c.body(), "receivers")) {
                JsonObject p = t.getAsJsonObject("people").getAsJsonObject(fcid);
                if (p != null) p.addProperty("hurryTime", Store.num(p, "hurryTime", 0) + 1);
            }
            return ok();
        }));
        r.on("POST", "todo-task/task/delay", c -> withTask(str(c.body(), "taskId"), t -> {
            t.addProperty("noticeTime", Store.num(c.body(), "noticeTime", 0));
            pushAt(Store.num(c.body(), "noticeTime", 0), str(t.get("creator"), "fcid"), str(c.body(), "fcid"), "m.task", taskPush(t));
            return ok();
        }));
        r.on("POST", "todo-task/task/reply", c -> withTask(str(c.body(), "taskId"), t -> {
            JsonObject reply = Store.copy(c.body());
            reply.addProperty("fromCommentId", store.newId("comment"));
            reply.addProperty("createTime", System.currentTimeMillis());
            taskReplies.get(str(t, "taskId")).add(reply);
            return ok();
        }));
        r.on("DELETE", "todo-task/task/reply", c -> withTask(c.query("taskId"), t -> {
            for (Iterator<JsonObject> it = taskReplies.get(str(t, "taskId")).iterator(); it.hasNext(); ) {
                JsonObject reply = it.next();
                if (c.query("fromCommentId").equals(str(reply, "fromCommentId"))) {
                    if (!c.query("fcid").equals(str(reply.get("from"), "fcid"))) return error(403, "M_FORBIDDEN", "not yours");
                    it.remove();
                    return ok();
                }
            }
            return error(404, "M_NOT_FOUND", "no reply");
        }));
        r.on("GET", "todo-task/task/reply/flow", c -> withTask(c.query("taskId"), t -> {
            List<JsonObject> replies = taskReplies.get(str(t, "taskId"));
            int pageNo = c.queryInt("pageNo", 0);
            int size = c.queryInt("pageSize", 0);
            JsonArray items = Store.page(replies, pageNo, size, pageNo == 0);
            return json(obj("total", replies.size(), "size", items.size(), "currentPage", pageNo, "items", items));
        }));
    }

    private interface ItemAction {
        MockResponse apply(JsonObject item) throws Exception;
    }

    private MockResponse withTask(String id, ItemAction action) throws Exception {
        JsonObject t = id == null ? null : tasks.get(id);
        return t == null ? error(404, "M_NOT_FOUND", "no task " + id) : action.apply(t);
    }

    /** The receivers of a TaskReq/CreateNoticeReq: the named ones, or every known user when toAll. */
    private JsonArray receivers(JsonObject req) {
        if (!Store.bool(req, "toAll")) {
            JsonElement list = req.get("receivers");
            return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
        }
        JsonArray all = new JsonArray();
        String creator = str(req.get("creator"), "fcid");
        for (JsonObject u : store.users.values()) {
            if (!str(u, "fcid").equals(creator)) all.add(obj("fcid", str(u, "fcid"), "name", AccountHandler.name(u), "avatar", ""));
        }
        return all;
    }

    /** A task as fcid sees it (Task model). */
    private JsonObject taskView(JsonObject t, String fcid) {
        JsonArray finished = new JsonArray();
        JsonArray unfinished = new JsonArray();
        for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("people").entrySet()) {
            ("finished".equals(str(e.getValue(), "status")) ? finished : unfinished).add(e.getValue());
        }
        JsonObject me = t.getAsJsonObject("people").getAsJsonObject(fcid);
        long end = Store.num(t, "endTime", 0);
        long now = System.currentTimeMillis();
        int overdue = end <= 0 || now < end ? -1 : (int) ((now - end) / DAY);
        int replies = taskReplies.get(str(t, "taskId")).size();
        return obj("taskId", str(t, "taskId"), "content", t.get("content"), "file", t.get("file"),
                "receiverFinished", finished, "receiverUnfinished", unfinished, "createTime", t.get("createTime"),
                "creator", t.get("creator"), "receiverTotal", finished.size() + unfinished.size(),
                "finishedTotal", finished.size(), "endTime", end, "finishedTime", t.get("finishedTime"),
                "status", t.get("status"), "overdueDay", overdue,
                "personStatus", me == null ? "" : str(me, "status"), "hurryTime", me == null ? 0 : Store.num(me, "hurryTime", 0),
                "unreadReplyCount", 0, "totalReplyCount", replies,
                "readStatus", me == null ? "read" : str(me, "readStatus"));
    }

    // Notices

    private void registerNotices(Router r) {
        r.on("POST", "swan/fan/publish", c -> {
            JsonObject n = Store.copy(c.body());
            String id = store.newId("notice");
            n.addProperty("id", id);
            n.addProperty("createTime", System.currentTimeMillis());
            n.addProperty("status", "normal");
            JsonObject people = new JsonObject();
            for (JsonElement u : receivers(n)) {
                people.add(str(u, "fcid"), obj("fcid", str(u, "fcid"), "status", "unread", "name", str(u, "name"),
                        "avatar", str(u, "avatar"), "updateTime", System.currentTimeMillis()));
            }
            n.add("people", people);
            notices.put(id, n);
            noticeReplies.put(id, new ArrayList<>());
            for (String fcid : people.keySet()) pushAt(0, str(n.get("creator"), "fcid"), fcid, "m.fan", fanPush(n));
            return ok();
        });
        r.on("GET", "swan/fan/list/{fcid}/{type}", c -> {
            String fcid = c.param("fcid");
            String type = c.param("type");
            List<JsonElement> matched = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(notices.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject n = all.get(i);
                boolean sender = fcid.equals(str(n.get("creator"), "fcid"));
                boolean receiver = n.getAsJsonObject("people").has(fcid);
                if ("sender".equals(type) ? sender : "receive".equals(type) ? receiver : sender || receiver) {
                    matched.add(noticeView(n, fcid));
                }
            }
            int page = c.queryInt("page", 0);
            return json(Store.page(matched, page, c.queryInt("size", 30), page == 0));
        });
        r.on("GET", "swan/fan/info/{id}", c -> withNotice(c.param("id"), n -> {
            JsonArray read = new JsonArray();
            JsonArray unread = new JsonArray();
            for (Map.Entry<String, JsonElement> e : n.getAsJsonObject("people").entrySet()) {
                ("read".equals(str(e.getValue(), "status")) ? read : unread).add(e.getValue());
            }
            JsonElement first = read.size() > 0 ? read.get(0) : unread.size() > 0 ? unread.get(0) : null;
            String me = c.user();
            String type = me != null && me.equals(str(n.get("creator"), "fcid")) ? "sender" : "receive";
            return json(obj("id", str(n, "id"), "fanType", n.get("fanType"), "content", n.get("content"), "file", n.get("file"),
                    "receiverRead", read, "receiveGroups", n.has("receiveGroups") ? n.get("receiveGroups") : new JsonArray(),
                    "receiverUnread", unread, "receiverFirst", first, "createTime", n.get("createTime"),
                    "creator", n.get("creator"), "type", type));
        }));
        r.on("POST", "swan/fan/status/{id}", c -> withNotice(c.param("id"), n -> {
            String fcid = str(c.body(), "fcid");
            String status = str(c.body(), "status");
            String comment = str(c.body(), "fromCommentId");
            if (comment != null) {
                for (JsonObject reply : noticeReplies.get(str(n, "id"))) {
                    if (comment.equals(str(reply, "fromCommentId"))) {
                        reply.addProperty("status", status);
                        return ok();
                    }
                }
                return error(404, "M_NOT_FOUND", "no reply");
            }
            JsonObject me = n.getAsJsonObject("people").getAsJsonObject(fcid);
            if (me == null) return error(403, "M_FORBIDDEN", "not a receiver");
            me.addProperty("status", status);
            me.addProperty("updateTime", System.currentTimeMillis());
            return ok();
        }));
        r.on("DELETE", "swan/fan/recall/{id}", c -> withNotice(c.param("id"), n -> {
            n.addProperty("status", "recall");
            return ok();
        }));
        r.on("PUT", "swan/fan/delay", c -> withNotice(str(c.body(), "id"), n -> {
            JsonObject me = n.getAsJsonObject("people").getAsJsonObject(str(c.body(), "receiverId"));
            if (me == null) return error(404, "M_NOT_FOUND", "no receiver");
            me.addProperty("nextPublishTime", Store.num(c.body(), "NextPublishTime", 0));
            pushAt(Store.num(c.body(), "NextPublishTime", 0), str(n.get("creator"), "fcid"), str(c.body(), "receiverId"), "m.fan", fanPush(n));
            return ok();
        }));
        r.on("POST", "swan/fan/reply/add/{fcid}", c -> withNotice(str(c.body(), "topicId"), n -> {
            JsonObject reply = Store.copy(c.body());
            reply.addProperty("fromCommentId", store.newId("comment"));
            reply.addProperty("createTime", System.currentTimeMillis());
            reply.addProperty("status", "valid");
            JsonObject readers = new JsonObject();
            readers.addProperty(c.param("fcid"), true);
            reply.add("readBy", readers);
            noticeReplies.get(str(n, "id")).add(reply);
            return ok();
        }));
        r.on("GET", "swan/fan/reply/get/{fcid}/{topicId}", c -> withNotice(c.param("topicId"), n -> {
            JsonArray out = new JsonArray();
            for (JsonObject reply : noticeReplies.get(str(n, "id"))) {
                if (!"invalid".equals(str(reply, "status"))) out.add(replyView(reply));
            }
            return json(out);
        }));
        r.on("POST", "swan/fan/reply/status/{topicId}", c -> withNotice(c.param("topicId"), n -> {
            for (JsonObject reply : noticeReplies.get(str(n, "id"))) {
                reply.getAsJsonObject("readBy").addProperty(str(c.body(), "fcid"), "read".equals(str(c.body(), "status")));
            }
            return ok();
        }));
        r.on("GET", "swan/fan/count/unread/{fcid}", c -> {
            int unread = 0;
            for (JsonObject n : notices.values()) {
                JsonObject me = n.getAsJsonObject("people").getAsJsonObject(c.param("fcid"));
                if (me != null && "unread".equals(str(me, "status")) && !"recall".equals(str(n, "status"))) unread++;
            }
            return json(obj("unread", unread));
        });
    }

    private MockResponse withNotice(String id, ItemAction action) throws Exception {
        JsonObject n = id == null ? null : notices.get(id);
        return n == null ? error(404, "M_NOT_FOUND", "no notice " + id) : action.apply(n);
    }

    private static JsonObject replyView(JsonObject reply) {
        JsonObject out = reply.deepCopy();
        out.remove("readBy");
        out.remove("status");
        return out;
    }

    /** A notice as fcid sees it (Notice model). */
    private JsonObject noticeView(JsonObject n, String fcid) {
        JsonArray receivers = new JsonArray();
        for (Map.Entry<String, JsonElement> e : n.getAsJsonObject("people").entrySet()) receivers.add(e.getValue());
        int total = 0;
        int unread = 0;
        for (JsonObject reply : noticeReplies.get(str(n, "id"))) {
            if ("invalid".equals(str(reply, "status"))) continue;
            total++;
            JsonElement seen = reply.getAsJsonObject("readBy").get(fcid);
            if (seen == null || !seen.getAsBoolean()) unread++;
        }
        return obj("id", str(n, "id"), "fanType", n.get("fanType"), "content", n.get("content"), "file", n.get("file"),
                "receivers", receivers, "createTime", n.get("createTime"), "creator", n.get("creator"),
                "status", str(n, "status"), "totalReplyCount", total, "unreadReplyCount", unread);
    }
}
