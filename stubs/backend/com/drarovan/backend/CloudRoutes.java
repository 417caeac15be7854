package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud storage: folders ("multimedia") and albums ("album") that nest, files uploaded as multipart
 * part "document" and kept as bytes, served back at their "link"; delete to the trash, restore,
 * delete for good, move, comments, sharing with users, and storage figures from the stored bytes.
 */
public final class CloudRoutes {

    /** what one user's cloud quota is, in bytes */
    static final long QUOTA = 5L * 1024 * 1024 * 1024;

    public static final class Item {
        public String id, owner, type, nature, name, parent, mimeType = "";
        public byte[] bytes = new byte[0];
        long created = System.currentTimeMillis(), updated = created;
        public boolean deleted, systemFolder;
        public final List<JsonObject> comments = new ArrayList<>();
        public final List<String> sharedWith = new ArrayList<>();
    }

    /** the cloud file comments list (GET comments with type file_Id) */
    static volatile Handler fileComments;

    public static final class State {
        final Map<String, Item> items = new LinkedHashMap<>();

        /** what the user owns, in the order it was made */
        public synchronized List<Item> itemsOf(String owner) {
            List<Item> out = new ArrayList<>();
            for (Item i : items.values()) if (i.owner.equals(owner)) out.add(i);
            return out;
        }
    }

    public static void register(Backend b) {
        Store st = b.store;
        State s = st.area(State.class);

        b.route("POST", "cloud/folders", r -> {
            Store.User u = r.user();
            String name = r.str("name");
            if (name == null || name.trim().isEmpty()) throw new HttpError(400, "A folder name is needed");
            synchronized (s) {
                String parent = r.str("parent");
                if (parent != null) mine(s, u, parent);
                Item f = add(st, s, u, "folder", nature(r.str("nature")), name.trim(), parent);
                return data(folderJson(s, f));
            }
        });

        b.route("PUT", "cloud/folders/{id}", r -> {
            Store.User u = r.user();
            String name = r.str("name");
            if (name == null || name.trim().isEmpty()) throw new HttpError(400, "A folder name is needed");
            synchronized (s) {
                Item f = mine(s, u, r.path("id"));
                f.name = name.trim();
                f.updated = System.currentTimeMillis();
                return data(folderJson(s, f));
            }
        });

        b.route("GET", "cloud/folders", r -> folders(s, r.user(), null, r.query("nature")));
        b.route("GET", "cloud/{id}/folders", r -> folders(s, r.user(), r.path("id"), r.query("nature")));

        // the contents of a folder: subfolders and files
        b.route("GET", "cloud/{folderId}/file", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item folder = visible(s, u, r.path("folderId"));
                List<Item> in = new ArrayList<>();
                for (Item i : s.items.values()) if (!i.deleted && folder.id.equals(i.parent)) in.add(i);
                return list(page(in, r), s, r);
            }
        });

        b.route("POST", "cloud/{folderId}/file", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item folder = mine(s, u, r.path("folderId"));
                return data(fileJson(s, store(st, s, u, r, folder.nature, folder.id), r));
            }
        });

        // {nature}: "multimedia"/"album" (a file outside any folder), a folder id, or a file id (replaced)
        b.route("POST", "cloud/{nature}/upload", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item target = s.items.get(r.path("nature"));
                if (target != null && target.owner.equals(u.id) && target.type.equals("file")) {
                    Req.Part p = document(r);
                    target.bytes = p.bytes;
                    target.mimeType = p.contentType;
                    target.updated = System.currentTimeMillis();
                    return data(fileJson(s, target, r));
                }
                if (target != null && target.owner.equals(u.id))
                    return data(fileJson(s, store(st, s, u, r, target.nature, target.id), r));
                return data(fileJson(s, store(st, s, u, r, nature(r.path("nature")), null), r));
            }
        });

        b.route("GET", "cloud/files/{fileId}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                return data(detailJson(st, s, visible(s, u, r.path("fileId")), r));
            }
        });

        // the stored bytes: the file's "link" (no token: viewers and the downloader fetch it as is)
        b.route("GET", "cloud/files/{fileId}/content", r -> {
            synchronized (s) {
                Item f = s.items.get(r.path("fileId"));
                if (f == null || !f.type.equals("file")) throw new HttpError(404, "No such file");
                return new Req.Part("document", f.name, f.mimeType, f.bytes);
            }
        });

        b.route("GET", "cloud/search", r -> {
            Store.User u = r.user();
            String q = r.query("query") == null ? "" : r.query("query").toLowerCase();
            synchronized (s) {
                List<Item> out = new ArrayList<>();
                for (Item i : s.items.values())
                    if (live(s, i) && i.owner.equals(u.id) && i.type.equals("file") && i.name.toLowerCase().contains(q)
                            && (r.query("nature") == null || i.nature.equals(nature(r.query("nature")))))
                        out.add(i);
                return list(out, s, r);
            }
        });

        // to the trash, with everything inside
        b.route("PUT", "cloud/delete", r -> {
            Store.User u = r.user();
            synchronized (s) {
                for (String id : ids(r, "docIds")) mine(s, u, id).deleted = true;
                return data(new JsonObject());
            }
        });

        b.route("PUT", "cloud/restore", r -> {
            Store.User u = r.user();
            synchronized (s) {
                for (String id : ids(r, "folderIds", "fileIds")) {
                    Item i = mine(s, u, id);
                    i.deleted = false;
                    // restored into a folder that is itself in the trash or gone: out of any folder
                    Item p = i.parent == null ? null : s.items.get(i.parent);
                    if (p != null && !live(s, p) || i.parent != null && p == null) i.parent = null;
                }
                return data(new JsonObject());
            }
        });

        b.route("POST", "cloud/delete_permanently", r -> {
            Store.User u = r.user();
            synchronized (s) {
                for (String id : ids(r, "folderIds", "fileIds")) removeTree(s, mine(s, u, id).id);
                return data(new JsonObject());
            }
        });

        b.route("GET", "cloud/deleted", r -> {
            Store.User u = r.user();
            synchronized (s) {
                JsonObject d = new JsonObject();
                for (String nature : new String[]{"multimedia", "album"}) {
                    JsonArray list = new JsonArray();
                    for (Item i : s.items.values()) {
                        // only what was deleted itself, not what went along inside a deleted folder
                        Item p = i.parent == null ? null : s.items.get(i.parent);
                        if (!i.deleted || !i.owner.equals(u.id) || !i.nature.equals(nature) || p != null && !live(s, p)) continue;
                        JsonObject o = new JsonObject();
                        o.addProperty("_id", i.id);
                        o.addProperty("name", i.name);
                        o.addProperty("type", i.type);
                        o.addProperty("nature", i.nature);
                        list.add(o);
                    }
                    JsonObject l = new JsonObject();
                    l.add("list", list);
                    d.add(nature.equals("album") ? "photos" : "multimedia", l);
                }
                JsonObject notes = new JsonObject();
                notes.add("list", new JsonArray());
                d.add("notes", notes);
                return data(d);
            }
        });

        b.route("PUT", "cloud/{folderId}/changeFolder", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item folder = mine(s, u, r.path("folderId"));
                if (!folder.type.equals("folder")) throw new HttpError(400, "Not a folder");
                for (String id : ids(r, "fileIds")) {
                    Item i = mine(s, u, id);
                    for (Item p = folder; p != null; p = p.parent == null ? null : s.items.get(p.parent))
                        if (p == i) throw new HttpError(400, "A folder cannot go inside itself");
                    i.parent = folder.id;
                    i.nature = folder.nature;
                    i.updated = System.currentTimeMillis();
                }
                return data(new JsonObject());
            }
        });

        b.route("GET", "cloud/details", r -> {
            Store.User u = r.user();
            synchronized (s) {
                int[] media = new int[2], photos = new int[2];
                int deleted = 0, shared = 0;
                for (Item i : s.items.values()) {
                    if (i.sharedWith.contains(u.id) && live(s, i)) shared++;
                    if (!i.owner.equals(u.id)) continue;
                    if (!live(s, i)) {
                        if (i.deleted) deleted++;
                        continue;
                    }
                    int[] c = i.nature.equals("album") ? photos : media;
                    c[i.type.equals("folder") ? 0 : 1]++;
                }
                // the notes row: the user's notebooks and notes, from the notes store; shared notes count as shared
                NotesRoutes.State notes = st.area(NotesRoutes.State.class);
                int notebooks = (int) notes.notebooks.values().stream().filter(nb -> nb.ownerId.equals(u.id)).count(), own = 0;
                for (NotesRoutes.Note n : notes.notes.values()) {
                    if (n.ownerId.equals(u.id)) own++;
                    else if (NotesRoutes.visible(notes, n, u)) shared++;
                }
                JsonObject d = new JsonObject();
                d.add("files", counts("folders", media[0], "files", media[1]));
                d.add("photos", counts("folders", photos[0], "files", photos[1]));
                d.add("notes", counts("notebooks", notebooks, "notes", own));
                d.add("shared", counts("items", shared));
                d.add("deleted", counts("items", deleted));
                return data(d);
            }
        });

        b.route("GET", "cloud/space", r -> {
            Store.User u = r.user();
            synchronized (s) {
                long media = 0, photos = 0, notes = 0;
                for (Item i : s.items.values())
                    if (i.owner.equals(u.id) && i.type.equals("file")) {
                        if (i.nature.equals("album")) photos += i.bytes.length;
                        else media += i.bytes.length;
                    }
                // the user's notes, from the notes store: the bytes of what each keeps (words, to-do items, meeting, images)
                for (NotesRoutes.Note n : st.area(NotesRoutes.State.class).notes.values())
                    if (n.ownerId.equals(u.id))
                        notes += (n.name + n.content + n.todo + (n.meeting == null ? "" : n.meeting) + String.join("", n.images)).getBytes(StandardCharsets.UTF_8).length;
                JsonObject d = new JsonObject();
                d.addProperty("total", QUOTA);
                d.addProperty("used", media + photos + notes);
                d.addProperty("notes", notes);
                d.addProperty("photos", photos);
                d.addProperty("multimedia", media);
                d.addProperty("available", QUOTA - media - photos - notes);
                return data(d);
            }
        });

        b.route("GET", "cloud/albums", r -> {
            Store.User u = r.user();
            synchronized (s) {
                JsonArray list = new JsonArray();
                for (Item a : s.items.values()) {
                    if (!live(s, a) || !a.owner.equals(u.id) || !a.type.equals("folder") || !a.nature.equals("album")) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", a.id);
                    o.addProperty("name", a.name);
                    o.addProperty("systemFolder", a.systemFolder);
                    JsonArray images = new JsonArray();
                    for (Item i : s.items.values())
                        if (!i.deleted && a.id.equals(i.parent) && i.type.equals("file")) images.add(fileJson(s, i, r));
                    o.addProperty("count", images.size());
                    o.add("images", images);
                    list.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                return data(d);
            }
        });

        // the user's photos, newest first, one group per day
        b.route("GET", "cloud/recent_photos", r -> {
            Store.User u = r.user();
            synchronized (s) {
                List<Item> photos = recent(s, u, true);
                JsonArray days = new JsonArray();
                JsonObject day = null;
                long dayStart = -1;
                for (Item i : photos) {
                    long start = i.created - i.created % 86_400_000L;
                    if (day == null || start != dayStart) {
                        day = new JsonObject();
                        day.addProperty("timestamp", start);
                        day.add("items", new JsonArray());
                        days.add(day);
                        dayStart = start;
                    }
                    day.getAsJsonArray("items").add(fileJson(s, i, r));
                    day.addProperty("count", day.getAsJsonArray("items").size());
                }
                JsonObject o = new JsonObject();
                o.add("data", days);
                return o;
            }
        });

        b.route("GET", "cloud/recent_multimedia", r -> {
            Store.User u = r.user();
            synchronized (s) {
                List<Item> all = recent(s, u, false);
                List<Item> images = new ArrayList<>(), files = new ArrayList<>();
                for (Item i : all) (i.mimeType.startsWith("image") ? images : files).add(i);
                JsonObject d = new JsonObject();
                d.add("images", totalList(s, r, images, r.query("limit_images")));
                d.add("files", totalList(s, r, files, r.query("limit_files")));
                return data(d);
            }
        });

        // what others shared with the user; type "multimedia" or "album"
        b.route("GET", "cloud/shared", r -> {
            Store.User u = r.user();
            synchronized (s) {
                List<Item> out = new ArrayList<>();
                for (Item i : s.items.values())
                    if (live(s, i) && i.sharedWith.contains(u.id) && (r.query("type") == null || i.nature.equals(nature(r.query("type")))))
                        out.add(i);
                return list(page(out, r), s, r);
            }
        });

        // what the user {userId} shared with the signed-in user
        b.route("GET", "cloud/{userId}/{nature}/shares", r -> {
            Store.User u = r.user();
            synchronized (s) {
                List<Item> out = new ArrayList<>();
                for (Item i : s.items.values())
                    if (live(s, i) && i.owner.equals(r.path("userId")) && i.sharedWith.contains(u.id) && i.nature.equals(nature(r.path("nature"))))
                        out.add(i);
                return list(out, s, r);
            }
        });

        b.route("GET", "cloud/{fileId}/share_participants", r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item i = visible(s, u, r.path("fileId"));
                JsonObject d = new JsonObject();
                d.add("shared", sharedJson(st, i));
                return data(d);
            }
        });

        // adds users the items are shared with, as notes/sharing does: entries [{type:"user", id}]; a user
        // the item is already shared with stops sharing it, which is how the sharing details remove one
        b.route("PUT", "cloud/sharing", r -> {
            Store.User u = r.user();
            JsonObject body = r.json();
            synchronized (s) {
                List<String> users = new ArrayList<>(), groups = new ArrayList<>();
                if (body.has("entries"))
                    for (JsonElement e : body.getAsJsonArray("entries")) {
                        JsonObject o = e.getAsJsonObject();
                        if ("group".equals(o.get("type").getAsString())) groups.add(o.get("id").getAsString());
                        if (!"user".equals(o.get("type").getAsString())) continue;
                        String id = o.get("id").getAsString();
                        if (st.user(id) == null) throw new HttpError(404, "No such user");
                        if (!users.contains(id) && !id.equals(u.id)) users.add(id);
                    }
                for (String id : ids(r, "itemIds")) {
                    Item i = mine(s, u, id);
                    // a group share leaves the user shares as they are
                    if (!groups.isEmpty() && users.isEmpty()) {
                        for (String g : groups) ConnectionRoutes.shareWithGroup(b, g, fileJson(s, i, r));
                        continue;
                    }
                    for (String userId : users) if (!i.sharedWith.remove(userId)) i.sharedWith.add(userId);
                }
                return data(new JsonObject());
            }
        });

        // GET comments?type=file_Id&typeId= shares its path with the feed's comments: SocialRoutes hands it here
        fileComments = r -> {
            Store.User u = r.user();
            synchronized (s) {
                Item i = visible(s, u, r.query("typeId"));
                JsonArray list = new JsonArray();
                int skip = r.query("skip") == null ? 0 : Integer.parseInt(r.query("skip"));
                int limit = r.query("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(r.query("limit"));
                for (int k = skip; k < i.comments.size() && k - skip < limit; k++) list.add(i.comments.get(k));
                JsonObject o = new JsonObject();
                o.add("data", list);
                return o;
            }
        };

        b.route("POST", "cloud/{folderId}/file/{fileId}/comment", r -> {
            Store.User u = r.user();
            String text = commentText(r);
            synchronized (s) {
                Item i = visible(s, u, r.path("fileId"));
                JsonObject c = new JsonObject();
                c.addProperty("_id", st.newId());
                c.addProperty("comment", text);
                c.addProperty("updatedAt", System.currentTimeMillis());
                JsonObject by = new JsonObject(), name = new JsonObject(), img = new JsonObject();
                by.addProperty("_id", u.id);
                name.addProperty("firstName", u.firstName);
                name.addProperty("lastName", u.lastName);
                by.add("name", name);
                img.addProperty("url", "");
                by.add("mainImageURL", img);
                c.add("userId", by);
                i.comments.add(c);
                return data(c);
            }
        });

        b.route("PUT", "comments/{id}", r -> {
            Store.User u = r.user();
            String text = commentText(r);
            synchronized (s) {
                JsonObject c = comment(s, u, r.path("id"));
                c.addProperty("comment", text);
                c.addProperty("updatedAt", System.currentTimeMillis());
                return data(c);
            }
        });

        b.route("DELETE", "cloud/comment/{id}", r -> {
            Store.User u = r.user();
            synchronized (s) {
                JsonObject c = comment(s, u, r.path("id"));
                for (Item i : s.items.values()) i.comments.remove(c);
                return data(new JsonObject());
            }
        });
    }

    private static Item add(Store st, State s, Store.User u, String type, String nature, String name, String parent) {
        Item i = new Item();
        i.id = st.newId();
        i.owner = u.id;
        i.type = type;
        i.nature = nature;
        i.name = name;
        i.parent = parent;
        s.items.put(i.id, i);
        return i;
    }

    private static Item store(Store st, State s, Store.User u, Req r, String nature, String parent) {
        Req.Part p = document(r);
        Item f = add(st, s, u, "file", nature, p.filename == null ? "file" : p.filename, parent);
        f.bytes = p.bytes;
        f.mimeType = p.contentType == null ? "application/octet-stream" : p.contentType;
        return f;
    }

    private static Req.Part document(Req r) {
        Req.Part p = r.part("document");
        if (p == null) throw new HttpError(400, "No file was sent");
        return p;
    }

    private static String nature(String n) {
        return "album".equals(n) || "photos".equals(n) ? "album" : "multimedia";
    }

    /** an item of the user's own, not in the trash unless asked for by id (restore, delete) */
    private static Item mine(State s, Store.User u, String id) {
        Item i = id == null ? null : s.items.get(id);
        if (i == null || !i.owner.equals(u.id)) throw new HttpError(404, "No such item");
        return i;
    }

    /** the user's own item or one shared with them, not in the trash */
    private static Item visible(State s, Store.User u, String id) {
        Item i = id == null ? null : s.items.get(id);
        if (i == null || !live(s, i) || !i.owner.equals(u.id) && !i.sharedWith.contains(u.id))
            throw new HttpError(404, "No such item");
        return i;
    }

    /** neither the item nor a folder around it is in the trash */
    private static boolean live(State s, Item i) {
        for (Item p = i; p != null; p = p.parent == null ? null : s.items.get(p.parent))
            if (p.deleted) return false;
        return true;
    }

    private static JsonObject comment(State s, Store.User u, String id) {
        for (Item i : s.items.values())
            for (JsonObject c : i.comments)
                if (c.get("_id").getAsString().equals(id)) {
                    if (!c.getAsJsonObject("userId").get("_id").getAsString().equals(u.id)) throw new HttpError(403, "Not your comment");
                    return c;
                }
        throw new HttpError(404, "No such comment");
    }

    private static String commentText(Req r) {
        JsonElement e = r.json().get("comment");
        String text = e == null ? null : e.isJsonArray() ? e.getAsJsonArray().get(0).getAsString() : e.getAsString();
        if (text == null || text.trim().isEmpty()) throw new HttpError(400, "The comment is empty");
        return text.trim();
    }

    private static void removeTree(State s, String id) {
        s.items.remove(id);
        for (Item i : new ArrayList<>(s.items.values())) if (id.equals(i.parent)) removeTree(s, i.id);
    }

    private static List<String> ids(Req r, String... keys) {
        List<String> out = new ArrayList<>();
        JsonObject body = r.json();
        for (String k : keys)
            if (body.has(k) && body.get(k).isJsonArray())
                for (JsonElement e : body.getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }

    private static List<Item> recent(State s, Store.User u, boolean albums) {
        List<Item> out = new ArrayList<>();
        for (Item i : s.items.values())
            if (live(s, i) && i.owner.equals(u.id) && i.type.equals("file") && i.nature.equals("album") == albums) out.add(i);
        out.sort(Comparator.comparingLong((Item i) -> i.created).reversed());
        return out;
    }

    private static List<Item> page(List<Item> in, Req r) {
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        int limit = r.query("limit") == null || Integer.parseInt(r.query("limit")) <= 0 ? in.size() : Integer.parseInt(r.query("limit"));
        return in.subList(Math.min(offset, in.size()), Math.min(in.size(), offset + limit));
    }

    private static JsonObject folders(State s, Store.User u, String parent, String nature) {
        synchronized (s) {
            if (parent != null) mine(s, u, parent);
            JsonArray list = new JsonArray();
            for (Item i : s.items.values())
                if (!i.deleted && i.owner.equals(u.id) && i.type.equals("folder") && (parent == null ? i.parent == null : parent.equals(i.parent))
                        && (nature == null || i.nature.equals(nature(nature))))
                    list.add(folderJson(s, i));
            JsonObject d = new JsonObject();
            d.add("list", list);
            return data(d);
        }
    }

    private static JsonObject folderJson(State s, Item f) {
        int folders = 0, files = 0;
        for (Item i : s.items.values())
            if (!i.deleted && f.id.equals(i.parent)) {
                if (i.type.equals("folder")) folders++;
                else files++;
            }
        JsonObject o = new JsonObject();
        o.addProperty("_id", f.id);
        o.addProperty("type", f.type);
        o.addProperty("nature", f.nature);
        o.addProperty("name", f.name);
        o.addProperty("parent", f.parent);
        o.addProperty("count", folders + files);
        o.addProperty("unreadCount", 0);
        o.addProperty("foldersCount", folders);
        o.addProperty("filesCount", files);
        o.addProperty("systemFolder", f.systemFolder);
        return o;
    }

    /** a file or folder as CloudFile and FileInFolder read it */
    private static JsonObject fileJson(State s, Item i, Req r) {
        if (i.type.equals("folder")) return folderJson(s, i);
        JsonObject o = new JsonObject();
        o.addProperty("_id", i.id);
        o.addProperty("type", i.type);
        o.addProperty("name", i.name);
        o.addProperty("nature", i.nature);
        o.addProperty("parent", i.parent);
        o.addProperty("ownerId", i.owner);
        o.addProperty("size", i.bytes.length);
        o.addProperty("link", link(r, i));
        o.addProperty("mimeType", i.mimeType);
        o.addProperty("comment_count", i.comments.size());
        o.addProperty("isMine", i.owner.equals(r.userOrNull() == null ? null : r.userOrNull().id));
        return o;
    }

    private static JsonObject detailJson(Store st, State s, Item i, Req r) {
        JsonObject o = fileJson(s, i, r);
        Store.User owner = st.user(i.owner);
        JsonObject by = new JsonObject(), name = new JsonObject();
        by.addProperty("_id", i.owner);
        name.addProperty("firstName", owner == null ? "" : owner.firstName);
        name.addProperty("lastName", owner == null ? "" : owner.lastName);
        by.add("name", name);
        o.add("ownerId", by);
        Item parent = i.parent == null ? null : s.items.get(i.parent);
        if (parent != null) {
            JsonObject p = new JsonObject();
            p.addProperty("_id", parent.id);
            p.addProperty("name", parent.name);
            o.add("parent", p);
        } else {
            o.remove("parent");
        }
        o.addProperty("updatedAt", i.updated);
        o.addProperty("download", 0);
        JsonArray comments = new JsonArray();
        for (JsonObject c : i.comments) comments.add(c.get("_id").getAsString());
        o.add("comment", comments);
        o.add("shared", sharedJson(st, i));
        return o;
    }

    private static JsonArray sharedJson(Store st, Item i) {
        JsonArray out = new JsonArray();
        for (String id : i.sharedWith) {
            Store.User w = st.user(id);
            if (w == null) continue;
            JsonObject user = new JsonObject(), name = new JsonObject(), img = new JsonObject(), o = new JsonObject();
            user.addProperty("_id", w.id);
            name.addProperty("firstName", w.firstName);
            name.addProperty("lastName", w.lastName);
            user.add("name", name);
            img.addProperty("url", "");
            user.add("mainImageURL", img);
            o.add("user", user);
            out.add(o);
        }
        return out;
    }

    private static String link(Req r, Item i) {
        return "http://" + r.header("Host") + "/api/v1/cloud/files/" + i.id + "/content";
    }

    private static JsonObject list(List<Item> items, State s, Req r) {
        JsonArray list = new JsonArray();
        for (Item i : items) list.add(fileJson(s, i, r));
        JsonObject d = new JsonObject();
        d.add("list", list);
        return data(d);
    }

    private static JsonObject totalList(State s, Req r, List<Item> items, String limit) {
        JsonObject o = new JsonObject();
        o.addProperty("total", items.size());
        int n = limit == null ? items.size() : Math.min(items.size(), Integer.parseInt(limit));
        JsonArray list = new JsonArray();
        for (Item i : items.subList(0, n)) list.add(fileJson(s, i, r));
        o.add("list", list);
        return o;
    }

    private static JsonObject counts(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.addProperty((String) kv[k], (Integer) kv[k + 1]);
        return o;
    }

    private static JsonObject data(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }
}
