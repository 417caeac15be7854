/*
 * Serves the chat HTTP routes and socket events from in-memory state: register fetches one shared
 * State from the store, and each route locks that State while it reads or changes groups. Messages
 * are Gson objects kept in each Group's list in posting order and indexed by id in
 * State.byMessage, which the edit, delete, reaction, quote and forward lookups go through; routes
 * that return messages return deep copies of them. Sending goes through content, which builds the
 * message from multipart or JSON fields, and then post, which stores it, raises the other members'
 * unread counts and emits chat:message to them. Each user's view comes from visible, which drops
 * messages created at or before that user's clearedAt time, and from thread, which builds one
 * conversation summary for a given user.
 */
package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat (InstantApi, instant/...): conversations (groups) of a user, their messages, edit, delete, reactions,
 * read receipts, group create/update/delete, details and attachments, and the socket events of the app's
 * SocketManager (chat:message, chat:message:edit/delete/reaction, chat:update:receipt, group:created,
 * member:added, chat:sendTyping -> chat:receiveTyping). The call endpoints are in CallRoutes.
 */
public final class ChatRoutes {

    static final class Group {
        final String id, owner;
        /** null for a chat made from its members only */
        String name;
        final List<String> members = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final Map<String, Long> lastRead = new HashMap<>(), clearedAt = new HashMap<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Set<String> hidden = new HashSet<>(), muted = new HashSet<>();
        long updatedAt = System.currentTimeMillis();

        Group(String id, String owner, String name) {
            this.id = id;
            this.owner = owner;
            this.name = name;
        }

        boolean isGroup() {
            return name != null || members.size() > 2;
        }
    }

    static final class State {
        final Map<String, Group> groups = new LinkedHashMap<>();
        /** message id -> its group */
        final Map<String, Group> byMessage = new HashMap<>();
        /** message id -> the file uploaded with it */
        final Map<String, Req.Part> media = new HashMap<>();
    }

    public static void register(Backend b) {
        Store st = b.store;
        State s = st.area(State.class);

        // the user's conversations, newest first; with "criteria" (ChatService.searchGroups) the named groups
        b.route("GET", "instant/groups", r -> {
            String me = r.user().id;
            boolean named = r.query("criteria") != null;
            int offset = NotificationRoutes.num(r.query("offset")), limit = NotificationRoutes.num(r.query("limit"));
            JsonArray list = new JsonArray();
            synchronized (s) {
                List<Group> mine = new ArrayList<>();
                for (Group g : s.groups.values())
                    if (g.members.contains(me) && !g.hidden.contains(me) && (!named || g.name != null)) mine.add(g);
                mine.sort((x, y) -> Long.compare(y.updatedAt, x.updatedAt));
                for (int i = offset; i < mine.size() && (limit <= 0 || list.size() < limit); i++) list.add(thread(b, mine.get(i), me));
            }
            JsonObject o = new JsonObject();
            o.add("data", list);
            return o;
        });

        b.route("GET", "instant/group/{g}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                return data(thread(b, group(s, r.path("g"), u), u.id));
            }
        });

        // messages before "timestamp", the last "limit" of them, oldest first
        b.route("GET", "instant/messages/{g}", r -> {
            Store.User u = r.user();
            long before = r.query("timestamp") == null ? Long.MAX_VALUE : Long.parseLong(r.query("timestamp"));
            int limit = NotificationRoutes.num(r.query("limit"));
            JsonArray list = new JsonArray();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                List<JsonObject> seen = visible(g, u.id);
                int end = 0;
                while (end < seen.size() && seen.get(end).get("created").getAsLong() < before) end++;
                for (int i = limit > 0 ? Math.max(0, end - limit) : 0; i < end; i++) list.add(seen.get(i).deepCopy());
            }
            JsonObject d = new JsonObject();
            d.add("messages", list);
            return data(d);
        });

        // plain (multipart groupId, message, mapperKey) or with ?mediaType= image|cloud|note|quote|location|sourceData
        b.route("POST", "instant/message", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = group(s, field(r, "groupId"), u);
                JsonObject m = content(b, s, r, g.id, u);
                if (m == null) throw new HttpError(400, "Message is empty");
                return data(post(b, g, m, true).deepCopy());
            }
        });

        // an uploaded file's stored bytes: its media "link" (no token: viewers and the downloader fetch it as is)
        b.route("GET", "instant/media/{id}", r -> {
            synchronized (s) {
                Req.Part p = s.media.get(r.path("id"));
                if (p == null) throw new HttpError(404, "No such file");
                return p;
            }
        });

        b.route("PUT", "instant/message/{id}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                JsonObject m = own(s, r.path("id"), u);
                m.addProperty("message", String.valueOf(r.str("message")));
                m.addProperty("updatedAt", System.currentTimeMillis());
                emit(b, s.byMessage.get(r.path("id")), u.id, "chat:message:edit", m);
                return data(m.deepCopy());
            }
        });

        b.route("DELETE", "instant/message/{id}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                JsonObject m = own(s, r.path("id"), u);
                m.addProperty("deleted", true);
                m.addProperty("message", "");
                m.remove("media");
                m.addProperty("updatedAt", System.currentTimeMillis());
                emit(b, s.byMessage.get(r.path("id")), u.id, "chat:message:delete", r.path("id"));
                return AuthRoutes.data("message", "Message deleted");
            }
        });

        // toggles the user's reaction "code" on the message
        b.route("PUT", "instant/message/{id}/reaction", r -> {
            Store.User u = r.user();
            String code = r.str("code");
            if (code == null || code.isEmpty()) throw new HttpError(400, "Reaction code is required");
            synchronized (s) {
                Group g = s.byMessage.get(r.path("id"));
                if (g == null || !g.members.contains(u.id)) throw new HttpError(404, "Message not found");
                JsonObject m = find(g, r.path("id"));
                JsonArray reactions = m.getAsJsonArray("reactions");
                JsonObject entry = null;
                for (JsonElement e : reactions) if (e.getAsJsonObject().get("code").getAsString().equals(code)) entry = e.getAsJsonObject();
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("code", code);
                    entry.add("users", new JsonArray());
                    reactions.add(entry);
                }
                JsonArray users = entry.getAsJsonArray("users");
                boolean added = !users.remove(new com.google.gson.JsonPrimitive(u.id));
                if (added) users.add(u.id);
                else if (users.size() == 0) reactions.remove(entry);
                String from = m.get("from").getAsString();
                String notificationId = "";
                if (added && !from.equals(u.id) && st.user(from) != null && !g.muted.contains(from))
                    notificationId = NotificationRoutes.add(b, st.user(from), u, "INSTANT", "reaction", "reacted to your message",
                            meta(g.id));
                JsonObject event = new JsonObject();
                event.addProperty("message_id", m.get("_id").getAsString());
                event.addProperty("notificationId", notificationId);
                emit(b, g, u.id, "chat:message:reaction", event);
                JsonObject d = new JsonObject();
                d.add("reactions", reactions.deepCopy());
                return data(d);
            }
        });

        // read receipt: the user has read the group up to now
        b.route("PUT", "instant/read/{g}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                g.lastRead.put(u.id, System.currentTimeMillis());
                g.unread.put(u.id, 0);
                JsonObject receipt = new JsonObject();
                receipt.addProperty("groupId", g.id);
                receipt.add("members", members(b, g));
                JsonObject event = new JsonObject();
                event.addProperty("receipt", receipt.toString());
                emit(b, g, u.id, "chat:update:receipt", event);
            }
            return AuthRoutes.data("message", "Read");
        });

        // createGroup: JSON {name, members}; createForwardChat: ?action=forward JSON {members, message: messageId};
        // createChatWithMembers / createChatWithMedia / createLocationChat / createCloudChat: multipart "members"
        // (a JSON array text) with the first message's parts. A chat without a name is found again by its members.
        b.route("POST", "instant/group", r -> {
            Store.User u = r.user();
            synchronized (s) {
                if (isJson(r) && r.query("action") == null) {
                    String name = r.str("name");
                    if (name == null || name.trim().isEmpty()) throw new HttpError(400, "Group name is required");
                    Group g = newGroup(b, s, u, r.json().getAsJsonArray("members"), name.trim());
                    announce(b, g, u.id, null);
                    JsonObject d = new JsonObject();
                    d.add("group", thread(b, g, u.id));
                    return data(d);
                }
                JsonArray ids = isJson(r) ? r.json().getAsJsonArray("members") : parse(field(r, "members")).getAsJsonArray();
                Set<String> wanted = memberSet(st, u, ids);
                Group g = null;
                for (Group x : s.groups.values())
                    if (x.name == null && new HashSet<>(x.members).equals(wanted)) g = x;
                boolean made = g == null;
                if (made) g = newGroup(b, s, u, ids, null);
                g.hidden.remove(u.id);
                JsonObject m;
                if ("forward".equals(r.query("action"))) {
                    Group from = s.byMessage.get(r.str("message"));
                    if (from == null || !from.members.contains(u.id)) throw new HttpError(404, "Message not found");
                    JsonObject src = find(from, r.str("message"));
                    m = message(st, g.id, u, src.get("message").getAsString());
                    for (String k : new String[]{"media", "location", "sourceData"}) if (src.has(k)) m.add(k, src.get(k).deepCopy());
                } else {
                    m = content(b, s, r, g.id, u);
                }
                if (made) announce(b, g, u.id, m);
                if (m != null) post(b, g, m, true);
                JsonObject d = new JsonObject();
                d.add("group", thread(b, g, u.id));
                if (m != null) d.add("message", m.deepCopy());
                return data(d);
            }
        });

        // UpdateGroupRequest {entries:[{action:add|remove, id}], name}
        b.route("PUT", "instant/group/{g}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                JsonObject body = r.json();
                if (body.has("name") && !body.get("name").isJsonNull() && !body.get("name").getAsString().trim().isEmpty())
                    g.name = body.get("name").getAsString().trim();
                boolean added = false;
                if (body.has("entries")) for (JsonElement e : body.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    String id = entry.get("id").getAsString();
                    if ("add".equals(entry.get("action").getAsString())) {
                        if (st.user(id) == null) throw new HttpError(404, "User not found");
                        if (!g.members.contains(id)) {
                            g.members.add(id);
                            g.lastRead.put(id, 0L);
                            added = true;
                        }
                    } else if (!id.equals(g.owner)) {
                        g.members.remove(id);
                    }
                }
                g.updatedAt = System.currentTimeMillis();
                for (String id : g.members) {
                    JsonObject event = new JsonObject();
                    event.add("group", thread(b, g, id));
                    if (added && !id.equals(u.id)) b.socket().emitTo(id, "member:added", event);
                }
                JsonObject d = new JsonObject();
                d.add("group", thread(b, g, u.id));
                return data(d);
            }
        });

        b.route("DELETE", "instant/group/{g}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                if (!g.owner.equals(u.id)) throw new HttpError(403, "Only the owner can delete the group");
                s.groups.remove(g.id);
                for (JsonObject m : g.messages) s.byMessage.remove(m.get("_id").getAsString());
            }
            return AuthRoutes.data("message", "Group deleted");
        });

        // mute: {"notifications.muted": true|false}
        b.route("PUT", "instant/channel/{g}/settings", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                JsonElement muted = r.json().get("notifications.muted");
                if (muted != null && muted.getAsBoolean()) g.muted.add(u.id);
                else g.muted.remove(u.id);
            }
            return AuthRoutes.data("message", "Settings saved");
        });

        b.route("GET", "instant/details/{g}", r -> {
            Store.User u = r.user();
            JsonObject d = new JsonObject(), attachments = new JsonObject(), settings = new JsonObject(), notification = new JsonObject();
            synchronized (s) {
                Group g = group(s, r.path("g"), u);
                JsonArray participants = new JsonArray();
                for (String id : g.members) {
                    JsonObject p = new JsonObject(), user = person(b, st.user(id));
                    p.add("userId", user);
                    p.addProperty("owner", id.equals(g.owner));
                    p.add("isOnline", user.get("isOnline"));
                    participants.add(p);
                }
                d.add("participants", participants);
                attachments.add("list", attachments(g, u.id, false, 0, 0));
                notification.addProperty("muted", g.muted.contains(u.id));
            }
            d.add("attachmentData", attachments);
            settings.add("notification", notification);
            d.add("settings", settings);
            return data(d);
        });

        b.route("GET", "instant/chatAttachments/{g}", r -> attachmentList(s, r, false));
        b.route("GET", "instant/chatImages/{g}", r -> attachmentList(s, r, true));

        // deletes the conversation for this user (its messages so far are gone for them); the call log also
        // deletes a call entry through here (ChatHistoryAdapter, CallHistoryAdapter)
        b.route("DELETE", "instant/conversation/{g}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Group g = s.groups.get(r.path("g"));
                if (g != null && g.members.contains(u.id)) {
                    g.hidden.add(u.id);
                    g.clearedAt.put(u.id, System.currentTimeMillis());
                    g.unread.put(u.id, 0);
                    return deleted();
                }
            }
            if (CallRoutes.hide(b, r.path("g"), u)) return deleted();
            throw new HttpError(404, "Conversation not found");
        });

        b.socket().on("chat:sendTyping", (user, args) -> {
            JsonObject bean = args.get(0).getAsJsonObject();
            if (bean.has("to")) for (JsonElement to : bean.getAsJsonArray("to")) b.socket().emitTo(to.getAsString(), "chat:receiveTyping", bean);
            return null;
        });
    }

    // ---- used by CallRoutes and NotificationRoutes ----

    /** a user as ChatMember, Sender, ActionBy and the chat User read it */
    static JsonObject person(Backend b, Store.User u) {
        JsonObject p = ProfileRoutes.profileJson(b.store.area(ProfileRoutes.State.class), u), o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("userId", u.id);
        o.add("name", p.get("name"));
        o.add("mainImageURL", p.get("mainImageURL"));
        if (p.has("experience") && p.get("experience").isJsonArray()) o.add("experience", p.get("experience"));
        if (p.has("address") && p.get("address").isJsonObject()) o.add("address", p.get("address"));
        o.addProperty("isOnline", b.socket() != null && b.socket().connected(u.id));
        return o;
    }

    /** posts a message that carries a finished call (ChatMessage.call) into the call's group, if it has one */
    static void postCall(Backend b, String groupId, Store.User from, JsonObject call) {
        State s = b.store.area(State.class);
        synchronized (s) {
            Group g = groupId == null ? null : s.groups.get(groupId);
            if (g == null || !g.members.contains(from.id)) return;
            JsonObject m = message(b.store, g.id, from, "");
            m.add("call", call);
            post(b, g, m, false);
        }
    }

    // ---- helpers ----

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    private static JsonObject deleted() {
        JsonObject d = new JsonObject();
        d.addProperty("ok", 1);
        d.addProperty("nModified", 1);
        d.addProperty("n", 1);
        return data(d);
    }

    private static JsonObject meta(String groupId) {
        JsonObject m = new JsonObject();
        m.addProperty("groupId", groupId);
        return m;
    }

    private static Group group(State s, String id, Store.User u) {
        Group g = id == null ? null : s.groups.get(id);
        if (g == null || !g.members.contains(u.id)) throw new HttpError(404, "Conversation not found");
        return g;
    }

    private static JsonObject find(Group g, String id) {
        for (JsonObject m : g.messages) if (m.get("_id").getAsString().equals(id)) return m;
        throw new HttpError(404, "Message not found");
    }

    /** a message of the user's own, not deleted */
    private static JsonObject own(State s, String id, Store.User u) {
        Group g = s.byMessage.get(id);
        if (g == null || !g.members.contains(u.id)) throw new HttpError(404, "Message not found");
        JsonObject m = find(g, id);
        if (!m.get("from").getAsString().equals(u.id)) throw new HttpError(403, "Not your message");
        if (m.get("deleted").getAsBoolean()) throw new HttpError(404, "Message not found");
        return m;
    }

    private static List<JsonObject> visible(Group g, String userId) {
        long cleared = g.clearedAt.getOrDefault(userId, 0L);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : g.messages) if (m.get("created").getAsLong() > cleared) out.add(m);
        return out;
    }

    private static Set<String> memberSet(Store st, Store.User u, JsonArray ids) {
        Set<String> set = new LinkedHashSet<>();
        set.add(u.id);
        if (ids != null) for (JsonElement e : ids) {
            if (st.user(e.getAsString()) == null) throw new HttpError(404, "User not found");
            set.add(e.getAsString());
        }
        if (set.size() < 2) throw new HttpError(400, "Members are required");
        return set;
    }

    private static Group newGroup(Backend b, State s, Store.User u, JsonArray ids, String name) {
        Group g = new Group(b.store.newId(), u.id, name);
        g.members.addAll(memberSet(b.store, u, ids));
        s.groups.put(g.id, g);
        return g;
    }

    /** group:created to the other members (ChatGroupFromSocket {group, message}) */
    private static void announce(Backend b, Group g, String from, JsonObject m) {
        for (String id : g.members) {
            if (id.equals(from)) continue;
            JsonObject event = new JsonObject();
            event.add("group", thread(b, g, id));
            if (m != null) event.add("message", m);
            b.socket().emitTo(id, "group:created", event);
        }
    }

    private static void emit(Backend b, Group g, String from, String event, Object payload) {
        for (String id : g.members) if (!id.equals(from)) b.socket().emitTo(id, event, payload);
    }

    private static JsonObject message(Store st, String groupId, Store.User u, String text) {
        long now = System.currentTimeMillis();
        JsonObject m = new JsonObject();
        m.addProperty("_id", st.newId());
        m.addProperty("to", groupId);
        m.addProperty("from", u.id);
        m.addProperty("message", text == null ? "" : text);
        m.addProperty("created", now);
        m.addProperty("updatedAt", now);
        m.addProperty("deleted", false);
        m.add("reactions", new JsonArray());
        return m;
    }

    /** stores the message, counts it unread for the others, shows the group again, and sends chat:message */
    private static JsonObject post(Backend b, Group g, JsonObject m, boolean notify) {
        String from = m.get("from").getAsString();
        Store.User sender = b.store.user(from);
        JsonObject who = person(b, sender);
        who.remove("experience");
        who.remove("address");
        m.add("sender", who);
        g.messages.add(m);
        b.store.area(State.class).byMessage.put(m.get("_id").getAsString(), g);
        g.updatedAt = m.get("created").getAsLong();
        g.hidden.clear();
        g.lastRead.put(from, g.updatedAt);
        for (String id : g.members) {
            if (id.equals(from)) continue;
            g.unread.merge(id, 1, Integer::sum);
            b.socket().emitTo(id, "chat:message", m);
            if (notify && !g.muted.contains(id))
                NotificationRoutes.add(b, b.store.user(id), sender, "INSTANT", "message", "sent you a message", meta(g.id));
        }
        return m;
    }

    /** the message the request describes (multipart or JSON parts), or null when it has no content */
    private static JsonObject content(Backend b, State s, Req r, String groupId, Store.User u) {
        String text = field(r, "message");
        JsonObject m = message(b.store, groupId, u, text);
        String mapperKey = field(r, "mapperKey");
        if (mapperKey != null) m.addProperty("mapperKey", mapperKey);
        JsonObject media = null;
        for (Req.Part p : r.parts("media")) {
            if (p.filename != null) {
                String type = p.contentType == null || p.contentType.endsWith("*") ? "image/jpeg" : p.contentType;
                media = new JsonObject();
                s.media.put(m.get("_id").getAsString(), new Req.Part("media", p.filename, type, p.bytes));
                media.addProperty("link", "http://" + r.header("Host") + "/api/v1/instant/media/" + m.get("_id").getAsString());
                media.addProperty("mimetype", type);
                media.addProperty("mediaType", type.substring(0, type.indexOf('/')));
                media.addProperty("filename", p.filename);
                media.addProperty("size", p.bytes.length);
            } else {
                media = parse(p.text()).getAsJsonObject();
                if (!media.has("mimetype")) media.addProperty("mimetype", "image/jpeg");
            }
        }
        String cloudId = field(r, "cloudId"), noteId = field(r, "noteId"), quoteId = field(r, "quoteId");
        if (cloudId != null && !cloudId.isEmpty()) media = ref("cloud", cloudId);
        if (noteId != null && !noteId.isEmpty()) media = ref("note", noteId);
        if (quoteId != null) {
            Group g = s.byMessage.get(quoteId);
            if (g == null || !g.members.contains(u.id)) throw new HttpError(404, "Message not found");
            JsonObject src = find(g, quoteId), quote = new JsonObject();
            quote.add("message", src.get("message"));
            quote.add("from", src.get("from"));
            quote.add("updatedAt", src.get("updatedAt"));
            media = new JsonObject();
            media.addProperty("mediaType", "quote");
            media.add("quote", quote);
        }
        if (media != null) m.add("media", media);
        for (String k : new String[]{"location", "sourceData"}) {
            String v = field(r, k);
            if (v != null && !v.equals("null")) m.add(k, parse(v));
        }
        boolean empty = (text == null || text.isEmpty()) && media == null && !m.has("location") && !m.has("sourceData");
        return empty ? null : m;
    }

    private static JsonObject ref(String type, String id) {
        JsonObject media = new JsonObject(), target = new JsonObject();
        target.addProperty("_id", id);
        media.addProperty("mediaType", type);
        media.add(type, target);
        return media;
    }

    /** a text field of a multipart/urlencoded body, or a field of a JSON body */
    private static String field(Req r, String name) {
        String v = r.form(name);
        return v != null || !isJson(r) ? v : r.str(name);
    }

    private static boolean isJson(Req r) {
        String ct = r.header("Content-Type");
        return ct != null && ct.contains("json");
    }

    private static JsonElement parse(String json) {
        if (json == null) throw new HttpError(400, "Missing field");
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            throw new HttpError(400, "Malformed JSON field");
        }
    }

    /** the conversation as ChatMessageThread / Group read it, for one user */
    static JsonObject thread(Backend b, Group g, String forUser) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", g.id);
        if (g.name != null) o.addProperty("name", g.name);
        o.addProperty("isGroup", g.isGroup());
        o.addProperty("inConversation", true);
        o.addProperty("updatedAt", g.updatedAt);
        o.addProperty("from", g.owner);
        o.add("members", members(b, g));
        List<JsonObject> seen = visible(g, forUser);
        JsonArray readBy = new JsonArray();
        if (!seen.isEmpty()) {
            JsonObject last = seen.get(seen.size() - 1);
            o.add("message", last.deepCopy());
            for (String id : g.members)
                if (g.lastRead.getOrDefault(id, 0L) >= last.get("created").getAsLong()) readBy.add(id);
        }
        o.add("readBy", readBy);
        return o;
    }

    private static JsonArray members(Backend b, Group g) {
        JsonArray out = new JsonArray();
        for (String id : g.members) {
            JsonObject m = person(b, b.store.user(id));
            m.addProperty("isOwner", id.equals(g.owner));
            m.addProperty("lastRead", g.lastRead.getOrDefault(id, 0L));
            m.addProperty("unreadCount", g.unread.getOrDefault(id, 0));
            out.add(m);
        }
        return out;
    }

    private static JsonObject attachmentList(State s, Req r, boolean images) {
        Store.User u = r.user();
        JsonObject d = new JsonObject();
        synchronized (s) {
            Group g = group(s, r.path("g"), u);
            d.add("list", attachments(g, u.id, images, NotificationRoutes.num(r.query("offset")), NotificationRoutes.num(r.query("limit"))));
        }
        return data(d);
    }

    /** ChatDetailsBean.Attachment of the messages with media (not quotes), newest first */
    private static JsonArray attachments(Group g, String userId, boolean images, int offset, int limit) {
        JsonArray out = new JsonArray();
        List<JsonObject> seen = visible(g, userId);
        int skipped = 0;
        for (int i = seen.size() - 1; i >= 0 && (limit <= 0 || out.size() < limit); i--) {
            JsonObject m = seen.get(i), media = m.getAsJsonObject("media");
            if (media == null || m.get("deleted").getAsBoolean()) continue;
            String type = media.has("mediaType") ? media.get("mediaType").getAsString() : "";
            if (type.equals("quote") || (images && !type.equals("image"))) continue;
            if (skipped++ < offset) continue;
            JsonObject a = new JsonObject();
            a.addProperty("messageId", m.get("_id").getAsString());
            a.addProperty("url", media.has("link") ? media.get("link").getAsString() : "");
            a.addProperty("filename", media.has("filename") ? media.get("filename").getAsString() : "");
            a.addProperty("mediaType", type);
            a.addProperty("nature", type);
            if (type.equals("cloud")) a.add("cloudId", media.getAsJsonObject("cloud").get("_id"));
            if (type.equals("note")) a.add("noteId", media.getAsJsonObject("note").get("_id"));
            a.addProperty("size", media.has("size") ? media.get("size").getAsLong() : 0);
            out.add(a);
        }
        return out;
    }
}
