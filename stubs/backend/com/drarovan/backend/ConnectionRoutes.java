package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Connections (ConnectionApi connection/..., FriendService): the user's connections, update, delete (by connection
 * id or by the other user's id), share a contact, invite by email (a registered address makes the connection, any
 * other is kept as an invitation), invite phone numbers, add by user ids, suggestions with add, another user's
 * connections, user search by name (users/search), a group's shared files (instant/group/{g}/shares), and the
 * phone-contacts notice seen (users/visit-sms-invite-page).
 * The app has no accept call: a connection exists once a request is made.
 */
public final class ConnectionRoutes {

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    static final class Connection {
        final String id, from, to;
        final long createdOn = System.currentTimeMillis();
        String status = "connected";

        Connection(String id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }

        String other(String me) {
            return me.equals(from) ? to : from;
        }
    }

    public static final class State {
        final Map<String, Connection> connections = new LinkedHashMap<>();
        /** invitations to addresses/numbers that are not users yet: inviter id -> what was invited */
        public final Map<String, List<String>> emailInvites = new LinkedHashMap<>(), phoneInvites = new LinkedHashMap<>();
        /** contacts shared: {contact, from, type, recipient} */
        public final List<JsonObject> shares = new ArrayList<>();
        /** files shared with a chat group (as CloudFile JSON), by group id */
        final Map<String, List<JsonObject>> groupFiles = new LinkedHashMap<>();
    }

    public static void register(Backend b) {
        Store st = b.store;
        State s = st.area(State.class);

        b.route("GET", "connection", r -> {
            Store.User u = r.user();
            JsonObject d = new JsonObject();
            synchronized (s) {
                d.add("myConnections", list(b, s, u));
            }
            d.add("pendingConnections", new JsonArray());
            return AuthRoutes.data(d);
        });

        b.route("GET", "connection/publicConnections/{id}", r -> {
            r.user();
            Store.User other = st.user(r.path("id"));
            if (other == null) throw new HttpError(404, "User not found");
            JsonObject d = new JsonObject();
            synchronized (s) {
                d.add("publicConnections", list(b, s, other));
            }
            return AuthRoutes.data(d);
        });

        // UpdateConnectionRequest {_id, status}
        b.route("PUT", "connection", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Connection c = own(s, r.str("_id"), u);
                if (r.str("status") != null && !r.str("status").isEmpty()) c.status = r.str("status");
            }
            return new JsonObject();
        });

        b.route("DELETE", "connection/{id}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                s.connections.remove(own(s, r.path("id"), u).id);
            }
            return AuthRoutes.data("message", "Connection removed");
        });

        b.route("DELETE", "connection/user/{id}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Connection c = between(s, u.id, r.path("id"));
                if (c == null) throw new HttpError(404, "Connection not found");
                s.connections.remove(c.id);
            }
            return AuthRoutes.data("msg", "Connection removed");
        });

        // InviteViaEmailRequest {inviteIds: [emails]} -> InviteViaEmailResponse {data: [{status, message, connectionsData}]}
        b.route("POST", "connection", r -> {
            Store.User u = r.user();
            List<String> emails = strings(r.json().get("inviteIds"));
            if (emails.isEmpty()) throw new HttpError(400, "At least one email is required");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (String e : emails) {
                    JsonObject o = new JsonObject();
                    JsonArray made = new JsonArray();
                    String email = e == null ? "" : e.trim();
                    Store.User to = EMAIL.matcher(email).matches() ? st.userByEmail(email) : null;
                    if (!EMAIL.matcher(email).matches()) {
                        o.addProperty("status", false);
                        o.addProperty("message", "'" + email + "' is not a valid email address");
                    } else if (to == u) {
                        o.addProperty("status", false);
                        o.addProperty("message", "You cannot invite yourself");
                    } else if (to != null) {
                        connect(st, s, u.id, to.id);
                        made.add(to.id);
                        o.addProperty("status", true);
                        o.addProperty("message", "Request sent to " + email);
                    } else {
                        s.emailInvites.computeIfAbsent(u.id, k -> new ArrayList<>()).add(email);
                        o.addProperty("status", true);
                        o.addProperty("message", "Invitation sent to " + email);
                    }
                    o.add("connectionsData", made);
                    out.add(o);
                }
            }
            JsonObject res = new JsonObject();
            res.add("data", out);
            return res;
        });

        // InviteViaPhoneRequest {phoneNumbers: [..]}
        b.route("POST", "connection/phone-invites", r -> {
            Store.User u = r.user();
            List<String> numbers = new ArrayList<>();
            for (String n : strings(r.json().get("phoneNumbers")))
                if (n != null && !n.trim().isEmpty()) numbers.add(n.trim());
            if (numbers.isEmpty()) throw new HttpError(400, "At least one phone number is required");
            synchronized (s) {
                s.phoneInvites.computeIfAbsent(u.id, k -> new ArrayList<>()).addAll(numbers);
            }
            return AuthRoutes.data("message", numbers.size() + " invitation(s) sent");
        });

        // addConnectionsByIds: the same request type, with user ids (suggestions, a profile's add button)
        b.route("POST", "connection/ids", r -> {
            Store.User u = r.user();
            List<String> ids = strings(r.json().get("inviteIds"));
            if (ids.isEmpty()) throw new HttpError(400, "At least one user is required");
            synchronized (s) {
                for (String id : ids) {
                    Store.User to = st.user(id);
                    if (to == null) throw new HttpError(404, "User not found");
                    if (to != u) connect(st, s, u.id, to.id);
                }
            }
            return AuthRoutes.data("message", "Request sent");
        });

        // ShareConnectionRequest {recipient: [id], type: "users"|"group"}; the path holds the shared contact's user id
        b.route("POST", "connection/{id}/share", r -> {
            Store.User u = r.user();
            if (st.user(r.path("id")) == null) throw new HttpError(404, "Contact not found");
            String type = r.str("type");
            List<String> to = strings(r.json().get("recipient"));
            if (to.isEmpty()) throw new HttpError(400, "A recipient is required");
            synchronized (s) {
                for (String id : to) {
                    boolean known = "group".equals(type)
                            ? b.store.area(ChatRoutes.State.class).groups.containsKey(id)
                            : st.user(id) != null;
                    if (!known) throw new HttpError(404, "Recipient not found");
                    JsonObject sh = new JsonObject();
                    sh.addProperty("contact", r.path("id"));
                    sh.addProperty("from", u.id);
                    sh.addProperty("type", type);
                    sh.addProperty("recipient", id);
                    s.shares.add(sh);
                }
            }
            return AuthRoutes.data("message", "Contact shared");
        });

        // GetConnectionGroupResponse {data: {groups: [named groups of the user], connections: [..]}} (share screens)
        b.route("GET", "common/groupsAndConnections", r -> {
            Store.User u = r.user();
            JsonObject d = new JsonObject();
            d.add("groups", groupsOf(b, u));
            synchronized (s) {
                d.add("connections", list(b, s, u));
            }
            return AuthRoutes.data(d);
        });

        // users who are not the user and not yet connected
        b.route("GET", "connection/suggestions", r -> {
            Store.User u = r.user();
            JsonArray list = new JsonArray();
            synchronized (s) {
                for (Store.User o : st.users.values())
                    if (o != u && !o.deactivated && between(s, u.id, o.id) == null) list.add(friend(b, o, false));
            }
            JsonObject d = new JsonObject();
            d.add("suggestionList", list);
            return AuthRoutes.data(d);
        });

        // SearchUserResponse {data: [..]}: users whose name or email contains the query, ignoring case
        b.route("GET", "users/search", r -> {
            Store.User u = r.user();
            String q = r.query("query") == null ? "" : r.query("query").trim().toLowerCase();
            JsonArray list = new JsonArray();
            if (!q.isEmpty()) {
                synchronized (s) {
                    for (Store.User o : st.users.values()) {
                        String name = (o.firstName + " " + o.lastName).toLowerCase();
                        if (o.deactivated || !(name.contains(q) || o.email.toLowerCase().contains(q))) continue;
                        boolean connected = o != u && between(s, u.id, o.id) != null;
                        JsonObject f = friend(b, o, connected);
                        f.addProperty("friendRequestStatus", connected ? "connected" : "");
                        list.add(f);
                    }
                }
            }
            JsonObject res = new JsonObject();
            res.add("data", list);
            return res;
        });

        // the phone-contacts notice was seen: the profile (users/me) reads it back at each log-in
        b.route("PUT", "users/visit-sms-invite-page", r -> {
            st.area(ProfileRoutes.State.class).profiles.computeIfAbsent(r.user().id, k -> new JsonObject())
                    .addProperty("isVisitedSMSInvitePage", true);
            return AuthRoutes.data("message", "Saved");
        });

        // CloudFileListResponse {data: {list: [CloudFile]}} for a group the user belongs to
        b.route("GET", "instant/group/{g}/shares", r -> {
            Store.User u = r.user();
            ChatRoutes.Group g = b.store.area(ChatRoutes.State.class).groups.get(r.path("g"));
            if (g == null || !g.members.contains(u.id)) throw new HttpError(404, "Group not found");
            JsonArray list = new JsonArray();
            synchronized (s) {
                for (JsonObject f : s.groupFiles.getOrDefault(g.id, new ArrayList<>())) list.add(f.deepCopy());
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            return AuthRoutes.data(d);
        });
    }

    /** records a cloud file (CloudFile JSON) as shared with a chat group: the cloud area's share calls this */
    public static void shareWithGroup(Backend b, String groupId, JsonObject file) {
        State s = b.store.area(State.class);
        synchronized (s) {
            s.groupFiles.computeIfAbsent(groupId, k -> new ArrayList<>()).add(file.deepCopy());
        }
    }

    /** the named groups (chat groups) a user belongs to, as the app's Group JSON */
    public static JsonArray groupsOf(Backend b, Store.User u) {
        JsonArray groups = new JsonArray();
        ChatRoutes.State chat = b.store.area(ChatRoutes.State.class);
        synchronized (chat) {
            for (ChatRoutes.Group g : chat.groups.values())
                if (g.name != null && g.members.contains(u.id)) groups.add(ChatRoutes.thread(b, g, u.id));
        }
        return groups;
    }

    /** connects two users as a request does (for tests and other areas) */
    public static void connect(Backend b, String from, String to) {
        State s = b.store.area(State.class);
        synchronized (s) {
            connect(b.store, s, from, to);
        }
    }

    /** the user ids connected to a user (for other areas, e.g. a profile's connection count) */
    public static List<String> connectedIds(Backend b, String userId) {
        State s = b.store.area(State.class);
        List<String> ids = new ArrayList<>();
        synchronized (s) {
            for (Connection c : s.connections.values())
                if (c.from.equals(userId) || c.to.equals(userId)) ids.add(c.other(userId));
        }
        return ids;
    }

    private static JsonArray list(Backend b, State s, Store.User u) {
        JsonArray out = new JsonArray();
        for (Connection c : s.connections.values()) {
            if (!c.from.equals(u.id) && !c.to.equals(u.id)) continue;
            Store.User o = b.store.user(c.other(u.id));
            if (o == null) continue;
            JsonObject j = ChatRoutes.person(b, o);
            j.addProperty("_id", c.id);
            j.addProperty("userId", o.id);
            j.addProperty("userEmail", u.email);
            j.addProperty("connectionEmail", o.email);
            j.addProperty("createdOn", c.createdOn);
            j.addProperty("created", java.time.Instant.ofEpochMilli(c.createdOn).toString());
            j.addProperty("status", c.status);
            out.add(j);
        }
        return out;
    }

    private static JsonObject friend(Backend b, Store.User o, boolean requestSent) {
        JsonObject j = ChatRoutes.person(b, o);
        JsonObject ci = new JsonObject();
        ci.addProperty("email", o.email);
        ci.addProperty("phoneNumber", o.phone);
        j.add("contactInfo", ci);
        j.addProperty("isRequestSent", requestSent);
        return j;
    }

    private static void connect(Store st, State s, String from, String to) {
        if (between(s, from, to) == null) {
            Connection c = new Connection(st.newId(), from, to);
            s.connections.put(c.id, c);
        }
    }

    private static Connection between(State s, String a, String b) {
        for (Connection c : s.connections.values())
            if ((c.from.equals(a) && c.to.equals(b)) || (c.from.equals(b) && c.to.equals(a))) return c;
        return null;
    }

    private static Connection own(State s, String id, Store.User u) {
        Connection c = id == null ? null : s.connections.get(id);
        if (c == null || (!c.from.equals(u.id) && !c.to.equals(u.id))) throw new HttpError(404, "Connection not found");
        return c;
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonNull() ? null : x.getAsString());
        return out;
    }
}
