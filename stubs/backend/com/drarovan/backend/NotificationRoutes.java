package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notification lists of each user (notification/{type}, FeedService), read state, delete, and the unread
 * count per category (reset by notification/resetCount/{type}, sent in the "NOTIFICATION" socket event, and in one
 * with only the counters when the user's socket connects, so counts made while the user was away show at log-in).
 * Notifications are made by the other areas through add(...).
 */
public final class NotificationRoutes {

    static final String[] CATEGORIES = {"digidex", "cloud", "notes", "social", "instant"};

    static final class State {
        /** newest last; one entry per recipient (notifyTo holds that one user) */
        final List<JsonObject> all = new ArrayList<>();
        /** user id -> category -> unread count */
        final Map<String, Map<String, Integer>> counts = new HashMap<>();
    }

    public static void register(Backend b) {
        State s = b.store.area(State.class);

        b.socket().on("connection", (user, args) -> {
            JsonObject event = new JsonObject();
            synchronized (s) {
                event.add("counters", counters(s, user.id));
            }
            b.socket().emitTo(user.id, "NOTIFICATION", event);
            return null;
        });
        b.route("GET", "notification/{type}", r -> {
            String me = r.user().id, type = r.path("type");
            int skip = num(r.query("skip")), limit = num(r.query("limit"));
            JsonArray list = new JsonArray();
            synchronized (s) {
                int seen = 0;
                for (int i = s.all.size() - 1; i >= 0 && (limit <= 0 || list.size() < limit); i--) {
                    JsonObject n = s.all.get(i);
                    if (!me.equals(recipient(n)) || !(type.equalsIgnoreCase("all") || type.equalsIgnoreCase(n.get("category").getAsString())))
                        continue;
                    if (seen++ >= skip) list.add(n.deepCopy());
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", list);
            return o;
        });
        b.route("PUT", "notification/resetCount/{type}", r -> {
            String me = r.user().id;
            synchronized (s) {
                s.counts.computeIfAbsent(me, k -> new HashMap<>()).put(r.path("type").toLowerCase(), 0);
            }
            return AuthRoutes.data("message", "Count reset");
        });
        b.route("PUT", "notification/{id}", r -> {
            JsonObject n = mine(s, r);
            synchronized (s) {
                n.getAsJsonArray("notifyTo").get(0).getAsJsonObject().addProperty("status", "READ");
                n.addProperty("modifiedOn", System.currentTimeMillis());
            }
            return AuthRoutes.data("message", "Notification read");
        });
        b.route("DELETE", "notification/{id}", r -> {
            JsonObject n = mine(s, r);
            synchronized (s) {
                s.all.remove(n);
            }
            return AuthRoutes.data("message", "Notification deleted");
        });
    }

    /**
     * Adds a notification for `to` about an action of `by` (category one of CATEGORIES, in the upper case that the
     * list's rows carry; activity e.g. "message", "call", "reaction"), counts it unread and pushes the "NOTIFICATION"
     * socket event with the new counters. Returns its id.
     */
    public static String add(Backend b, Store.User to, Store.User by, String category, String activity, String text,
                             JsonObject metaData) {
        State s = b.store.area(State.class);
        long now = System.currentTimeMillis();
        JsonObject n = new JsonObject(), notifyTo = new JsonObject(), who = ChatRoutes.person(b, by);
        n.addProperty("_id", b.store.newId());
        n.addProperty("category", category);
        n.addProperty("activity", activity);
        n.addProperty("createdOn", now);
        n.addProperty("modifiedOn", now);
        JsonArray actionBy = new JsonArray();
        actionBy.add(who);
        n.add("actionBy", actionBy);
        notifyTo.addProperty("user", to.id);
        notifyTo.addProperty("status", "UNREAD");
        JsonArray notify = new JsonArray();
        notify.add(notifyTo);
        n.add("notifyTo", notify);
        JsonArray messages = new JsonArray();
        messages.add(line((by.firstName + " " + by.lastName).trim(), "BOLD"));
        messages.add(line(" " + text, "NORMAL"));
        n.add("messages", messages);
        JsonObject meta = metaData == null ? new JsonObject() : metaData.deepCopy();
        if (!meta.has("type")) meta.addProperty("type", activity);
        if (!meta.has("userId")) meta.addProperty("userId", by.id);
        n.add("metaData", meta);
        JsonObject counters;
        synchronized (s) {
            s.all.add(n);
            s.counts.computeIfAbsent(to.id, k -> new HashMap<>()).merge(category.toLowerCase(), 1, Integer::sum);
            counters = counters(s, to.id);
        }
        JsonObject event = new JsonObject(), initiator = new JsonObject(), eventMeta = new JsonObject();
        event.addProperty("category", category);
        event.addProperty("activity", activity);
        initiator.add("name", who.get("name"));
        event.add("initiator", initiator);
        eventMeta.addProperty("type", meta.get("type").getAsString());
        event.add("metaData", eventMeta);
        event.add("counters", counters);
        if (b.socket() != null) b.socket().emitTo(to.id, "NOTIFICATION", event);
        return n.get("_id").getAsString();
    }

    /** the unread counts of a user per category, as the socket event carries them */
    private static JsonObject counters(State s, String userId) {
        JsonObject counters = new JsonObject();
        Map<String, Integer> c = s.counts.getOrDefault(userId, new HashMap<>());
        for (String k : CATEGORIES) counters.addProperty(k, c.getOrDefault(k, 0));
        return counters;
    }

    /** the unread count of a category for a user */
    public static int unread(Backend b, Store.User u, String category) {
        State s = b.store.area(State.class);
        synchronized (s) {
            return s.counts.getOrDefault(u.id, new HashMap<>()).getOrDefault(category, 0);
        }
    }

    private static JsonObject mine(State s, Req r) {
        String me = r.user().id;
        synchronized (s) {
            for (JsonObject n : s.all)
                if (n.get("_id").getAsString().equals(r.path("id")) && me.equals(recipient(n))) return n;
        }
        throw new HttpError(404, "Notification not found");
    }

    private static String recipient(JsonObject n) {
        return n.getAsJsonArray("notifyTo").get(0).getAsJsonObject().get("user").getAsString();
    }

    private static JsonObject line(String title, String style) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("style", style);
        return m;
    }

    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
