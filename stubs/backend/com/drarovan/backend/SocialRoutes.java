package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Social feed endpoints (FeedService): posts, likes, comments, shares, reports, link previews, and the Vimeo
 * video lookup (VimeoService) under vimeo/. Brands and categories are a seed (the app cannot create them);
 * ExploreRoutes serves them from the same State.
 */
public final class SocialRoutes {

    static final class Category {
        final String id, name;

        Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Brand {
        final String id, name, categoryId;
        final Set<String> followers = new LinkedHashSet<>();

        Brand(String id, String name, String categoryId) {
            this.id = id;
            this.name = name;
            this.categoryId = categoryId;
        }
    }

    static final class Comment {
        final String id, userId, text;
        final long created = System.currentTimeMillis();

        Comment(String id, String userId, String text) {
            this.id = id;
            this.userId = userId;
            this.text = text;
        }
    }

    static final class Post {
        final String id, type, userId, brandId;
        String content = "", link = "", sharedId;
        long created = System.currentTimeMillis();
        JsonElement sourceData, privacy;
        final List<String> images = new ArrayList<>(), videos = new ArrayList<>(), shares = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>(), reporters = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(String id, String type, String userId, String brandId) {
            this.id = id;
            this.type = type;
            this.userId = userId;
            this.brandId = brandId;
        }
    }

    /** all social and explore state; seeded with categories, brands and brand posts when first made */
    static final class State {
        final List<Category> categories = new ArrayList<>();
        final Map<String, Brand> brands = new LinkedHashMap<>();
        final Map<String, Post> posts = new LinkedHashMap<>();
        private int ids;

        State() {
            String[][] seed = {{"Fashion", "Urban Threads", "Linen & Co"}, {"Food", "Green Bowl", "Daily Crumb"},
                    {"Technology", "Circuit Lane", "Pixel Forge"}, {"Travel", "Far Trails", "Harbor Stays"}};
            long day = 24L * 3600 * 1000;
            for (String[] c : seed) {
                Category category = new Category(newId(), c[0]);
                categories.add(category);
                for (int i = 1; i < c.length; i++) {
                    Brand brand = new Brand(newId(), c[i], category.id);
                    brands.put(brand.id, brand);
                    for (int k = 0; k < 2; k++) {
                        Post p = new Post(newId(), "BRAND", null, brand.id);
                        p.content = "News from " + brand.name + " #" + c[0].toLowerCase();
                        p.created = System.currentTimeMillis() - (k * 3 + i) * day;
                        posts.put(p.id, p);
                    }
                }
            }
        }

        String newId() {
            return String.format("%024x", 0x5eed0000L + ++ids);
        }

        Post post(String id) {
            Post p = posts.get(id);
            if (p == null) throw new HttpError(404, "Post not found");
            return p;
        }

        Brand brand(String id) {
            Brand b = brands.get(id);
            if (b == null) throw new HttpError(404, "Brand not found");
            return b;
        }

        /** posts matching the filter, newest first, minus those the viewer reported, paged by skip/limit */
        JsonObject page(Store store, Store.User viewer, Req r, Predicate<Post> filter) {
            List<Post> found = new ArrayList<>();
            for (Post p : posts.values()) if (filter.test(p) && !p.reporters.contains(viewer.id)) found.add(p);
            Collections.reverse(found);
            found.sort((a, b) -> Long.compare(b.created, a.created));
            int skip = r.query("skip") == null ? 0 : Integer.parseInt(r.query("skip"));
            int limit = r.query("limit") == null ? found.size() : Integer.parseInt(r.query("limit"));
            JsonArray data = new JsonArray();
            for (int i = skip; i < found.size() && i < skip + limit; i++) data.add(feedJson(store, found.get(i), viewer));
            return data(data);
        }

        /** a brand as the app's Brands reads it; viewer null leaves isFollowing false */
        JsonObject brandJson(Brand b, Store.User viewer) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", b.id);
            o.addProperty("brandName", b.name);
            o.addProperty("brandImgUrl", "");
            o.addProperty("coverImageURL", "");
            o.addProperty("followerCount", b.followers.size());
            o.addProperty("isFollowing", viewer != null && b.followers.contains(viewer.id));
            return o;
        }

        /** a post as the app's Feed reads it (a shared original as SharedFeed, without the viewer's state) */
        JsonObject feedJson(Store store, Post p, Store.User viewer) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", p.id);
            o.addProperty("feedType", p.type);
            o.addProperty("content", p.content);
            o.addProperty("link", p.link);
            o.addProperty("created", p.created);
            o.add("images", images(p));
            o.add("videos", strings(p.videos));
            o.add("shares", strings(p.shares));
            o.add("tags", tags(p.content));
            o.add("taggedUsers", taggedUsers(store, p.content));
            if (p.sourceData != null) o.add("sourceData", p.sourceData);
            if (p.brandId != null) o.add("brandProfile", brandJson(brands.get(p.brandId), viewer));
            else o.add("userProfile", userJson(store.user(p.userId), p.userId));
            if (viewer == null) return o;
            o.addProperty("commentCount", p.comments.size());
            o.addProperty("likeCount", p.likes.size());
            o.addProperty("isLike", p.likes.contains(viewer.id));
            o.addProperty("isFriend", false);
            o.addProperty("isFollowed", p.brandId != null && brands.get(p.brandId).followers.contains(viewer.id));
            JsonArray recentComments = new JsonArray();
            for (int i = p.comments.size() - 1; i >= 0 && recentComments.size() < 3; i--)
                recentComments.add(commentJson(store, p.comments.get(i)));
            o.add("recentComments", recentComments);
            JsonArray recentLikes = new JsonArray();
            for (String id : p.likes) {
                JsonObject like = userJson(store.user(id), id);
                like.remove("_id");
                recentLikes.add(like);
            }
            o.add("recentLikes", recentLikes);
            if (p.sharedId != null && posts.containsKey(p.sharedId)) o.add("sharedFeed", feedJson(store, posts.get(p.sharedId), null));
            return o;
        }
    }

    public static void register(Backend b) {
        State st = b.store.area(State.class);
        Store store = b.store;

        b.route("GET", "feeds/timeline", r -> {
            Store.User u = r.user();
            String tag = r.query("tag"), type = r.query("type"), typeId = r.query("typeId");
            // type=user: the posts of the user and their connections (or of the one user typeId names)
            List<String> connections = ConnectionRoutes.connectedIds(b, u.id);
            synchronized (st) {
                if (tag != null) {
                    return st.page(store, u, r, p -> contains(tags(p.content), tag));
                }
                return st.page(store, u, r, p -> "user".equalsIgnoreCase(type)
                        ? p.brandId == null && (typeId == null ? u.id.equals(p.userId) || connections.contains(p.userId) : typeId.equals(p.userId))
                        : (p.brandId == null ? type == null : st.brands.get(p.brandId).followers.contains(u.id)));
            }
        });
        b.route("GET", "feeds/category/{id}", r -> {
            Store.User u = r.user();
            String id = r.path("id");
            synchronized (st) {
                return st.page(store, u, r, p -> p.brandId != null && ("all".equals(id) || st.brands.get(p.brandId).categoryId.equals(id)));
            }
        });
        b.route("GET", "feeds/{id}", r -> {
            Store.User u = r.user();
            synchronized (st) {
                return data(st.feedJson(store, st.post(r.path("id")), u));
            }
        });
        b.route("POST", "feeds", r -> {
            Store.User u = r.user();
            synchronized (st) {
                Post p = new Post(st.newId(), "USER", u.id, null);
                p.content = r.form("content") == null ? "" : r.form("content");
                for (Req.Part image : r.parts("images")) {
                    String type = image.contentType != null && !image.contentType.endsWith("*") ? image.contentType
                            : String.valueOf(image.filename).toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                    p.images.add("data:" + type + ";base64," + Base64.getEncoder().encodeToString(image.bytes));
                }
                if (r.form("videos") != null) p.videos.add(r.form("videos"));
                if (r.form("link") != null) p.link = r.form("link");
                if (r.form("sourceData") != null) p.sourceData = new JsonParser().parse(r.form("sourceData"));
                if (r.form("privacy") != null) p.privacy = new JsonParser().parse(r.form("privacy"));
                if (p.content.trim().isEmpty() && p.images.isEmpty() && p.videos.isEmpty() && p.link.isEmpty()) {
                    throw new HttpError(400, "A post needs text, an image or a link");
                }
                st.posts.put(p.id, p);
                return data(st.feedJson(store, p, u));
            }
        });
        b.route("PUT", "feeds/like/{id}", r -> {
            Store.User u = r.user();
            synchronized (st) {
                Post p = st.post(r.path("id"));
                if (!p.likes.remove(u.id) && p.likes.add(u.id)) notifyAuthor(b, p, u, "like", "likes your post");
                return new JsonObject();
            }
        });
        b.route("GET", "feeds/likes/{id}", r -> {
            r.user();
            synchronized (st) {
                JsonArray likes = new JsonArray();
                for (String id : st.post(r.path("id")).likes) {
                    JsonObject like = userJson(store.user(id), id);
                    like.add("experience", new JsonArray());
                    likes.add(like);
                }
                JsonObject data = new JsonObject();
                data.add("feeds", likes);
                return data(data);
            }
        });
        b.route("PUT", "feeds/comment/{id}", r -> {
            Store.User u = r.user();
            String text = r.str("comment");
            if (text == null || text.trim().isEmpty()) throw new HttpError(400, "Please enter comment");
            synchronized (st) {
                Post p = st.post(r.path("id"));
                p.comments.add(new Comment(st.newId(), u.id, text));
                notifyAuthor(b, p, u, "comment", "posted a comment on your post");
                JsonArray ids = new JsonArray();
                for (Comment c : p.comments) ids.add(c.id);
                JsonObject data = new JsonObject();
                data.add("comments", ids);
                return data(data);
            }
        });
        b.route("GET", "comments", r -> {
            if ("file_Id".equals(r.query("type")) && CloudRoutes.fileComments != null) return CloudRoutes.fileComments.handle(r);
            r.user();
            synchronized (st) {
                JsonArray comments = new JsonArray();
                for (Comment c : st.post(r.query("typeId")).comments) comments.add(commentJson(store, c));
                return data(comments);
            }
        });
        b.route("PUT", "feeds/share/{id}", r -> {
            Store.User u = r.user();
            JsonObject body = r.json();
            synchronized (st) {
                Post original = st.post(r.path("id"));
                Post p = new Post(st.newId(), "USER", u.id, null);
                p.content = r.str("content") == null ? "" : r.str("content");
                p.sharedId = original.sharedId != null ? original.sharedId : original.id;
                p.privacy = body.get("privacy");
                original.shares.add(u.id);
                notifyAuthor(b, original, u, "share", "shared your post");
                st.posts.put(p.id, p);
                return data(st.feedJson(store, p, u));
            }
        });
        b.route("PUT", "feeds/{id}/report", r -> {
            Store.User u = r.user();
            synchronized (st) {
                st.post(r.path("id")).reporters.add(u.id);
                return new JsonObject();
            }
        });
        b.route("DELETE", "feeds/{id}", r -> {
            Store.User u = r.user();
            synchronized (st) {
                Post p = st.post(r.path("id"));
                if (!u.id.equals(p.userId)) throw new HttpError(400, "Only the author can delete this post");
                st.posts.remove(p.id);
                JsonObject o = new JsonObject();
                o.addProperty("data", p.id);
                return o;
            }
        });
        b.route("GET", "feeds/socialShareLink", r -> {
            r.user();
            synchronized (st) {
                JsonObject data = new JsonObject();
                data.addProperty("url", "http://" + r.header("Host") + "/feeds/" + st.post(r.query("feedId")).id);
                return data(data);
            }
        });
        b.route("GET", "feeds/parse", r -> {
            r.user();
            return data(parseUrl(r.query("url")));
        });
        // Vimeo's public video API (api/v2/video/ID.json): a list with the video's id and thumbnails
        b.route("GET", "vimeo/{file}", r -> {
            // Every all-digit id gets a video in this stub, and the video carries only its id and
            // three thumbnail addresses built from that id. Vimeo's own v2 video API also returns
            // fields such as the title, description and owner, and it answers "not found" for a
            // video that does not exist or is not public.
            String id = r.path("file").replace(".json", "");
            if (!id.matches("\\d+")) throw new HttpError(404, "Video not found");
            JsonObject video = new JsonObject();
            video.addProperty("id", id);
            for (String size : new String[]{"small", "medium", "large"}) {
                video.addProperty("thumbnail_" + size, "https://i.vimeocdn.com/video/" + id + "_" + size + ".jpg");
            }
            JsonArray list = new JsonArray();
            list.add(video);
            return list;
        });
    }

    /** tells a post's author (not a brand, not the actor) what another user did, as a SOCIAL notification */
    private static void notifyAuthor(Backend b, Post p, Store.User by, String activity, String text) {
        Store.User author = p.userId == null ? null : b.store.user(p.userId);
        if (author == null || author.id.equals(by.id)) return;
        JsonObject meta = new JsonObject();
        meta.addProperty("feedId", p.id);
        NotificationRoutes.add(b, author, by, "SOCIAL", activity, text, meta);
    }

    /** for tests: a post as the viewer reads it in the app (Feed JSON), the newest when id is null */
    public static JsonObject post(Store store, String id, Store.User viewer) {
        State st = store.area(State.class);
        synchronized (st) {
            Post p = null;
            for (Post q : st.posts.values()) if (id == null ? p == null || q.created >= p.created : q.id.equals(id)) p = q;
            return p == null ? null : st.feedJson(store, p, viewer);
        }
    }

    /** the link preview: title, image and host read from the page when it can be fetched */
    private static JsonObject parseUrl(String url) {
        if (url == null) throw new HttpError(400, "No url");
        JsonObject o = new JsonObject();
        String host;
        try {
            host = URI.create(url.trim()).getHost();
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "Invalid url");
        }
        if (host == null) throw new HttpError(400, "Invalid url");
        o.addProperty("host", host);
        o.addProperty("mediaType", host.contains("youtu") || host.contains("vimeo") ? "video" : "link");
        String title = url, image = "";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.trim()).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            String t = find(page, "<meta[^>]+property=\"og:title\"[^>]+content=\"([^\"]*)\"");
            if (t == null) t = find(page, "<title[^>]*>([^<]*)</title>");
            if (t != null) title = t.trim();
            String i = find(page, "<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]*)\"");
            if (i != null) image = i;
        } catch (Exception e) {
            // page not reachable: the preview keeps the url as its title
        }
        o.addProperty("title", title);
        o.addProperty("image", image);
        return o;
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    private static JsonArray images(Post p) {
        JsonArray a = new JsonArray();
        for (String url : p.images) {
            JsonObject image = new JsonObject();
            image.addProperty("url", url);
            image.addProperty("secure_url", url);
            a.add(image);
        }
        return a;
    }

    /** the #tags of a text, without the "#" */
    private static JsonArray tags(String content) {
        JsonArray a = new JsonArray();
        Matcher m = Pattern.compile("#(\\w+)").matcher(content);
        while (m.find()) a.add(m.group(1));
        return a;
    }

    private static boolean contains(JsonArray tags, String tag) {
        for (JsonElement t : tags) if (t.getAsString().equalsIgnoreCase(tag)) return true;
        return false;
    }

    /** users mentioned by id ("@<id>", as the app sends mentions) */
    private static JsonArray taggedUsers(Store store, String content) {
        JsonArray a = new JsonArray();
        Matcher m = Pattern.compile("@([0-9a-f]{24})").matcher(content);
        while (m.find()) {
            Store.User u = store.user(m.group(1));
            if (u != null) {
                JsonObject o = userJson(u, u.id);
                o.remove("mainImageURL");
                a.add(o);
            }
        }
        return a;
    }

    static JsonObject userJson(Store.User u, String id) {
        JsonObject o = new JsonObject(), name = new JsonObject(), img = new JsonObject();
        o.addProperty("_id", id);
        name.addProperty("firstName", u == null ? "" : u.firstName);
        name.addProperty("lastName", u == null ? "" : u.lastName);
        o.add("name", name);
        img.addProperty("url", "");
        o.add("mainImageURL", img);
        return o;
    }

    private static JsonObject commentJson(Store store, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("comment", c.text);
        o.addProperty("created", c.created);
        o.add("userId", userJson(store.user(c.userId), c.userId));
        return o;
    }
}
