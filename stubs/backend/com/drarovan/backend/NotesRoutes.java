package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Notes stand-in: notebooks, notes (regular, to-do, meeting), moving, deleting and sharing, kept in memory. */
public final class NotesRoutes {

    public static final class Notebook {
        public String id, ownerId, name;
        public final Set<String> sharedWith = ConcurrentHashMap.newKeySet();
    }

    public static final class Note {
        public String id, ownerId, parent, nature, name, content = "";
        long createdOn = System.currentTimeMillis();
        List<String> images = new ArrayList<>();
        public JsonArray todo = new JsonArray();
        public JsonObject meeting;
        public final Set<String> sharedWith = ConcurrentHashMap.newKeySet();
    }

    public static final class State {
        public final Map<String, Notebook> notebooks = new ConcurrentHashMap<>();
        public final Map<String, Note> notes = new ConcurrentHashMap<>();
    }

    public static void register(Backend b) {
        State s = b.store.area(State.class);

        b.route("GET", "notes/notebook", r -> {
            Store.User u = r.user();
            JsonArray list = new JsonArray();
            for (Notebook nb : s.notebooks.values()) {
                if (!nb.ownerId.equals(u.id) && !nb.sharedWith.contains(u.id)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("_id", nb.id);
                o.addProperty("type", "folder");
                o.addProperty("nature", "notebook");
                o.addProperty("name", nb.name);
                o.addProperty("count", s.notes.values().stream().filter(n -> nb.id.equals(n.parent)).count());
                o.addProperty("unreadCount", 0);
                list.add(o);
            }
            return listData(list);
        });
        b.route("POST", "notes/notebook", r -> notebookJson(saveNotebook(b, s, r, null)));
        b.route("PUT", "notes/notebook/{id}", r -> notebookJson(saveNotebook(b, s, r, ownNotebook(s, r, r.path("id")))));
        b.route("PUT", "notes/delete_notebooks", r -> {
            for (String id : ids(r, "notebookIds")) {
                ownNotebook(s, r, id);
                s.notebooks.remove(id);
                s.notes.values().removeIf(n -> id.equals(n.parent));
            }
            return new JsonObject();
        });

        b.route("GET", "notes/{notebookId}/note", r -> {
            Store.User u = r.user();
            String nb = r.path("notebookId");
            return listData(notes(b, s, n -> nb.equals(n.parent) && visible(s, n, u)));
        });
        b.route("GET", "notes/recent", r -> {
            Store.User u = r.user();
            return data(notes(b, s, n -> n.ownerId.equals(u.id)));
        });
        b.route("GET", "notes/search", r -> {
            Store.User u = r.user();
            String q = String.valueOf(r.query("query")).toLowerCase();
            return data(notes(b, s, n -> visible(s, n, u) && (n.name + " " + n.content).toLowerCase().contains(q)));
        });
        b.route("GET", "notes/shared", r -> {
            Store.User u = r.user();
            return listData(notes(b, s, n -> !n.ownerId.equals(u.id) && visible(s, n, u)));
        });
        b.route("GET", "notes/{userId}/shares", r -> {
            Store.User u = r.user();
            String other = r.path("userId");
            return listData(notes(b, s, n -> n.ownerId.equals(other) && visible(s, n, u)));
        });
        b.route("GET", "notes/{id}", r -> data(noteJson(b, s, visibleNote(s, r, r.path("id")))));
        b.route("GET", "notes/{id}/share_participants", r -> {
            Note n = visibleNote(s, r, r.path("id"));
            JsonArray shared = new JsonArray();
            for (String id : n.sharedWith) {
                Store.User p = b.store.user(id);
                if (p == null) continue;
                JsonObject c = new JsonObject();
                c.add("user", userRef(p));
                shared.add(c);
            }
            JsonObject d = new JsonObject();
            d.add("shared", shared);
            return data(d);
        });

        b.route("POST", "notes/create", r -> data(noteJson(b, s, saveNote(b, s, r, new Note(), null))));
        b.route("POST", "notes/{notebookId}/note", r -> {
            Notebook nb = ownNotebook(s, r, r.path("notebookId"));
            return data(noteJson(b, s, saveNote(b, s, r, new Note(), nb.id)));
        });
        b.route("PUT", "notes/{notebookId}/note/{noteId}", r -> {
            Note n = visibleNote(s, r, r.path("noteId"));
            if (!n.ownerId.equals(r.user().id)) throw new HttpError(403, "This note is shared with you read-only");
            return data(noteJson(b, s, saveNote(b, s, r, n, n.parent)));
        });
        b.route("PUT", "notes/{notebookId}/move_notes", r -> {
            Notebook nb = ownNotebook(s, r, r.path("notebookId"));
            for (String id : ids(r, "noteIds")) ownNote(s, r, id).parent = nb.id;
            return new JsonObject();
        });
        b.route("PUT", "notes/delete", r -> {
            Store.User u = r.user();
            for (String id : ids(r, "noteIds")) {
                Note n = visibleNote(s, r, id);
                // the owner deletes the note; anybody else only stops sharing it
                if (n.ownerId.equals(u.id)) s.notes.remove(id);
                else n.sharedWith.remove(u.id);
            }
            return new JsonObject();
        });
        b.route("PUT", "notes/sharing", r -> {
            JsonObject body = r.json();
            for (JsonElement item : body.getAsJsonArray("itemIds")) {
                String id = item.getAsString();
                Set<String> target;
                if (s.notes.containsKey(id)) target = ownNote(s, r, id).sharedWith;
                else target = ownNotebook(s, r, id).sharedWith;
                for (JsonElement e : body.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    // a user already shared with stops sharing it: CloudSharedNoteDetailsActivity removes one so
                    if ("user".equals(entry.get("type").getAsString()) && b.store.user(entry.get("id").getAsString()) != null
                            && !target.remove(entry.get("id").getAsString()))
                        target.add(entry.get("id").getAsString());
                }
            }
            return new JsonObject();
        });
    }

    private static Notebook saveNotebook(Backend b, State s, Req r, Notebook nb) {
        String name = r.str("name");
        if (name == null || name.trim().isEmpty()) throw new HttpError(422, "A notebook needs a name");
        if (nb == null) {
            nb = new Notebook();
            nb.id = b.store.newId();
            nb.ownerId = r.user().id;
            s.notebooks.put(nb.id, nb);
        }
        nb.name = name.trim();
        return nb;
    }

    /** a regular note comes as multipart (name, content, imageUrl files, deleteImages), a to-do or meeting note as JSON */
    private static Note saveNote(Backend b, State s, Req r, Note n, String parent) {
        boolean created = n.id == null;
        if (created) {
            n.id = b.store.newId();
            n.ownerId = r.user().id;
            n.parent = parent;
        }
        String type = String.valueOf(r.header("Content-Type"));
        if (type.startsWith("multipart/")) {
            n.nature = "regular";
            n.name = String.valueOf(r.form("name"));
            n.content = String.valueOf(r.form("content"));
            String deleted = r.form("deleteImages");
            if (deleted != null) {
                for (JsonElement e : new com.google.gson.JsonParser().parse(deleted).getAsJsonArray()) n.images.remove(e.getAsString());
            }
            for (Req.Part p : r.parts("imageUrl"))
                n.images.add("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(p.bytes));
        } else {
            JsonObject body = r.json();
            if (body.has("name")) n.name = body.get("name").getAsString();
            if (body.has("todo")) {
                n.nature = "todo";
                n.todo = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("todo")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    if (!item.has("_id")) item.addProperty("_id", b.store.newId());
                    n.todo.add(item);
                }
            } else if (body.has("meeting")) {
                n.nature = "meeting";
                n.meeting = body.getAsJsonObject("meeting");
            } else if (created) {
                throw new HttpError(422, "Nothing to save");
            }
        }
        if (n.name == null || n.name.trim().isEmpty()) n.name = "Untitled";
        s.notes.put(n.id, n);
        return n;
    }

    static boolean visible(State s, Note n, Store.User u) {
        Notebook nb = n.parent == null ? null : s.notebooks.get(n.parent);
        return n.ownerId.equals(u.id) || n.sharedWith.contains(u.id) || (nb != null && nb.sharedWith.contains(u.id));
    }

    private static Note visibleNote(State s, Req r, String id) {
        Note n = s.notes.get(id);
        if (n == null || !visible(s, n, r.user())) throw new HttpError(404, "Note not found");
        return n;
    }

    private static Note ownNote(State s, Req r, String id) {
        Note n = visibleNote(s, r, id);
        if (!n.ownerId.equals(r.user().id)) throw new HttpError(403, "Not your note");
        return n;
    }

    private static Notebook ownNotebook(State s, Req r, String id) {
        Notebook nb = s.notebooks.get(id);
        if (nb == null || !nb.ownerId.equals(r.user().id)) throw new HttpError(404, "Notebook not found");
        return nb;
    }

    private static List<String> ids(Req r, String key) {
        List<String> ids = new ArrayList<>();
        JsonArray array = r.json().getAsJsonArray(key);
        if (array != null) for (JsonElement e : array) ids.add(e.getAsString());
        return ids;
    }

    private static JsonArray notes(Backend b, State s, java.util.function.Predicate<Note> which) {
        JsonArray list = new JsonArray();
        for (Note n : s.notes.values().stream().filter(which).sorted(Comparator.comparingLong((Note n) -> n.createdOn).reversed()).collect(Collectors.toList()))
            list.add(noteJson(b, s, n));
        return list;
    }

    /** a note as NoteBean reads it */
    private static JsonObject noteJson(Backend b, State s, Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", n.id);
        o.addProperty("type", "file");
        o.addProperty("nature", n.nature);
        o.addProperty("ownerId", n.ownerId);
        o.addProperty("name", n.name);
        o.addProperty("parent", n.parent);
        o.addProperty("content", n.content);
        o.addProperty("createdOn", n.createdOn);
        JsonArray images = new JsonArray();
        n.images.forEach(images::add);
        o.add("imageUrl", images);
        o.add("todo", n.todo);
        if (n.meeting != null) {
            JsonObject meeting = n.meeting.deepCopy();
            JsonArray attendees = new JsonArray();
            if (n.meeting.has("attendees")) {
                for (JsonElement e : n.meeting.getAsJsonArray("attendees")) {
                    Store.User a = b.store.user(e.getAsString());
                    if (a != null) attendees.add(userRef(a));
                }
            }
            meeting.add("attendees", attendees);
            o.add("meeting", meeting);
        }
        JsonArray shared = new JsonArray();
        n.sharedWith.forEach(id -> shared.add(new JsonObject()));
        o.add("shared", shared);
        return o;
    }

    private static JsonObject notebookJson(Notebook nb) {
        JsonObject d = new JsonObject();
        d.addProperty("_id", nb.id);
        d.addProperty("name", nb.name);
        return data(d);
    }

    /** a user as the notes models read one: _id, name {firstName, lastName}, mainImageURL {url} */
    private static JsonObject userRef(Store.User u) {
        JsonObject o = new JsonObject(), name = new JsonObject(), img = new JsonObject();
        o.addProperty("_id", u.id);
        name.addProperty("firstName", u.firstName);
        name.addProperty("lastName", u.lastName);
        o.add("name", name);
        img.addProperty("url", "");
        o.add("mainImageURL", img);
        return o;
    }

    private static JsonObject listData(JsonArray list) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        return data(d);
    }

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }
}
