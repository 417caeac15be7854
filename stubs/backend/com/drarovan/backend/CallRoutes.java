package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Audio/video calls (InstantApi instant/call..., reviews/{id}): a call gets its own OpenTok session id (the
 * stand-in com.opentok.android.Session meets peers of the same session id in-process), its status changes are
 * sent to the other member as call:initiated / call:accepted / call:rejected / call:dropped / call:end /
 * call:sync, and it is kept in both members' call logs.
 */
public final class CallRoutes {

    /** the OpenTok project key the stand-in SDK is given; the stand-in only needs it non-empty */
    static final String API_KEY = "backend-standin";

    static final class Call {
        final String id, type, groupId, from, to, sessionId = "session-" + UUID.randomUUID(), token = UUID.randomUUID().toString();
        final long created = System.currentTimeMillis();
        String status = "INITIATED";
        long start, end;
        final Set<String> hidden = new HashSet<>();

        Call(String id, String type, String groupId, String from, String to) {
            this.id = id;
            this.type = type;
            this.groupId = groupId;
            this.from = from;
            this.to = to;
        }

        String other(String userId) {
            return userId.equals(from) ? to : from;
        }
    }

    public static final class State {
        final Map<String, Call> calls = new LinkedHashMap<>();
        /** the call surveys: {by, call, of, rating, comment, created} */
        public final List<JsonObject> reviews = new ArrayList<>();
    }

    public static void register(Backend b) {
        Store st = b.store;
        State s = st.area(State.class);

        // {type: AUDIO|VIDEO, to: groupId, target: userId}
        b.route("POST", "instant/call", r -> {
            Store.User u = r.user(), target = st.user(r.str("target"));
            String type = r.str("type");
            if (target == null || target == u) throw new HttpError(404, "User not found");
            if (!"AUDIO".equals(type) && !"VIDEO".equals(type)) throw new HttpError(400, "Call type must be AUDIO or VIDEO");
            Call c = new Call(st.newId(), type, r.str("to"), u.id, target.id);
            synchronized (s) {
                s.calls.put(c.id, c);
            }
            JsonObject detail = detail(b, c);
            b.socket().emitTo(target.id, "call:initiated", detail);
            JsonObject meta = new JsonObject();
            if (c.groupId != null) meta.addProperty("groupId", c.groupId);
            NotificationRoutes.add(b, target, u, "INSTANT", "call", "is calling you (" + type.toLowerCase() + ")", meta);
            return data(detail);
        });

        b.route("GET", "instant/call/{id}", r -> data(detail(b, call(s, r.path("id"), r.user()))));

        // {status: ACCEPTED|REJECTED (callee), DROPPED (caller), END (either, once accepted), SYNC (either)}
        b.route("PUT", "instant/call/{id}", r -> {
            Store.User u = r.user();
            Call c = call(s, r.path("id"), u);
            String status = String.valueOf(r.str("status")).toUpperCase();
            synchronized (s) {
                switch (status) {
                    case "SYNC":
                        break;
                    case "ACCEPTED":
                    case "REJECTED":
                        need(c, u.id.equals(c.to) && c.status.equals("INITIATED"), status);
                        if (status.equals("ACCEPTED")) c.start = System.currentTimeMillis();
                        break;
                    case "DROPPED":
                        need(c, u.id.equals(c.from) && c.status.equals("INITIATED"), status);
                        break;
                    case "END":
                        need(c, c.status.equals("ACCEPTED"), status);
                        c.end = System.currentTimeMillis();
                        break;
                    default:
                        throw new HttpError(400, "Unknown call status " + status);
                }
                if (!status.equals("SYNC")) c.status = status;
            }
            JsonObject detail = detail(b, c);
            b.socket().emitTo(c.other(u.id), "call:" + status.toLowerCase(), detail);
            if (!status.equals("SYNC") && !status.equals("ACCEPTED")) {
                JsonObject info = new JsonObject();
                info.addProperty("fromUserId", c.from);
                info.addProperty("callType", c.type);
                info.addProperty("status", c.status);
                info.addProperty("startTime", c.start);
                info.addProperty("endTime", c.end);
                ChatRoutes.postCall(b, c.groupId, st.user(c.from), info);
            }
            return data(detail);
        });

        // the call log as ChatMessageThread entries, newest first, paged with skip/limit
        b.route("GET", "instant/call_log", r -> {
            Store.User u = r.user();
            JsonObject o = new JsonObject();
            o.add("data", log(b, s, u, null, NotificationRoutes.num(r.query("skip")), NotificationRoutes.num(r.query("limit"))));
            return o;
        });

        // the calls between the user and another user (ProfileFragment)
        b.route("GET", "instant/{userId}/call_history", r -> {
            JsonObject d = new JsonObject();
            d.add("list", log(b, s, r.user(), r.path("userId"), 0, 0));
            return data(d);
        });

        b.route("DELETE", "instant/call/{id}", r -> {
            if (!hide(b, r.path("id"), r.user())) throw new HttpError(404, "Call not found");
            JsonObject d = new JsonObject();
            d.addProperty("ok", 1);
            d.addProperty("nModified", 1);
            d.addProperty("n", 1);
            return data(d);
        });

        // the survey after a call: {rating, comment} about the call {id} (the app sends the call's id)
        b.route("POST", "reviews/{id}", r -> {
            Store.User u = r.user();
            Call c = call(s, r.path("id"), u);
            JsonObject review = new JsonObject();
            review.addProperty("by", u.id);
            review.addProperty("call", c.id);
            review.addProperty("of", c.other(u.id));
            review.addProperty("rating", r.json().has("rating") ? r.json().get("rating").getAsFloat() : 0);
            review.addProperty("comment", r.str("comment") == null ? "" : r.str("comment"));
            review.addProperty("created", System.currentTimeMillis());
            synchronized (s) {
                s.reviews.add(review);
            }
            return AuthRoutes.data("message", "Thanks for your feedback");
        });
    }

    /** removes a call from the user's call log; false when the user has no such call */
    static boolean hide(Backend b, String id, Store.User u) {
        State s = b.store.area(State.class);
        synchronized (s) {
            Call c = s.calls.get(id);
            if (c == null || !(u.id.equals(c.from) || u.id.equals(c.to)) || !c.hidden.add(u.id)) return false;
            return true;
        }
    }

    private static void need(Call c, boolean ok, String status) {
        if (!ok) throw new HttpError(409, "The call cannot be " + status.toLowerCase() + " now (it is " + c.status.toLowerCase() + ")");
    }

    private static Call call(State s, String id, Store.User u) {
        synchronized (s) {
            Call c = s.calls.get(id);
            if (c == null || !(u.id.equals(c.from) || u.id.equals(c.to))) throw new HttpError(404, "Call not found");
            return c;
        }
    }

    /** CallDetail {_id, type, status, members [caller, callee] as ChatMember, openTok {sessionId, apiKey, token}} */
    private static JsonObject detail(Backend b, Call c) {
        JsonObject o = new JsonObject(), openTok = new JsonObject();
        o.addProperty("_id", c.id);
        o.addProperty("type", c.type);
        o.addProperty("status", c.status);
        o.add("members", members(b, c));
        openTok.addProperty("sessionId", c.sessionId);
        openTok.addProperty("apiKey", API_KEY);
        openTok.addProperty("token", c.token);
        o.add("openTok", openTok);
        return o;
    }

    private static JsonArray members(Backend b, Call c) {
        JsonArray members = new JsonArray();
        for (String id : new String[]{c.from, c.to}) {
            JsonObject m = ChatRoutes.person(b, b.store.user(id));
            m.addProperty("isOwner", id.equals(c.from));
            members.add(m);
        }
        return members;
    }

    /** the user's calls (with `with` only those with that user) as ChatMessageThread reads a call log entry */
    private static JsonArray log(Backend b, State s, Store.User u, String with, int skip, int limit) {
        JsonArray out = new JsonArray();
        List<Call> calls;
        synchronized (s) {
            calls = new ArrayList<>(s.calls.values());
            calls.removeIf(c -> c.hidden.contains(u.id));
        }
        int seen = 0;
        for (int i = calls.size() - 1; i >= 0 && (limit <= 0 || out.size() < limit); i--) {
            Call c = calls.get(i);
            if (!(u.id.equals(c.from) || u.id.equals(c.to)) || (with != null && !with.equals(c.other(u.id))))
                continue;
            if (seen++ < skip) continue;
            JsonObject e = new JsonObject();
            e.addProperty("_id", c.id);
            e.addProperty("callId", c.id);
            e.addProperty("updatedAt", c.created);
            e.addProperty("status", c.status);
            e.addProperty("type", c.type);
            e.addProperty("from", c.from);
            e.add("members", members(b, c));
            out.add(e);
        }
        return out;
    }

    private static JsonObject data(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }
}
