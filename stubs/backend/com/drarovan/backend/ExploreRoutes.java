package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Explore endpoints (ExploreApi): categories, their brands, brand detail and following brands. The categories and
 * brands are the seed of SocialRoutes.State; follows are kept per user.
 */
public final class ExploreRoutes {

    public static void register(Backend b) {
        SocialRoutes.State st = b.store.area(SocialRoutes.State.class);
        Store store = b.store;

        b.route("GET", "explore", r -> {
            r.user();
            synchronized (st) {
                JsonArray list = new JsonArray();
                for (SocialRoutes.Category c : st.categories) {
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", c.id);
                    o.addProperty("name", c.name);
                    o.addProperty("brandCount", brandsOf(st, c.id).size());
                    list.add(o);
                }
                return SocialRoutes.data(list);
            }
        });
        b.route("GET", "explore/{categoryId}", r -> {
            Store.User u = r.user();
            synchronized (st) {
                return SocialRoutes.data(brandList(st, brandsOf(st, r.path("categoryId")), u));
            }
        });
        b.route("POST", "explore/category", r -> {
            Store.User u = r.user();
            JsonElement ids = r.json().get("categories");
            synchronized (st) {
                JsonArray categories = new JsonArray();
                if (ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("_id", id.getAsString());
                        o.add("brands", brandList(st, brandsOf(st, id.getAsString()), u));
                        categories.add(o);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("categories", categories);
                return SocialRoutes.data(data);
            }
        });
        b.route("PUT", "brands/follow", r -> follow(st, r, true));
        b.route("PUT", "brands/unfollow", r -> follow(st, r, false));
        b.route("GET", "brands/follow", r -> {
            Store.User u = r.user();
            synchronized (st) {
                List<SocialRoutes.Brand> followed = new ArrayList<>();
                for (SocialRoutes.Brand brand : st.brands.values()) if (brand.followers.contains(u.id)) followed.add(brand);
                return SocialRoutes.data(brandList(st, followed, u));
            }
        });
        b.route("GET", "brands/{brand_id}/info", r -> {
            Store.User u = r.user();
            synchronized (st) {
                SocialRoutes.Brand brand = st.brand(r.path("brand_id"));
                List<SocialRoutes.Post> posts = new ArrayList<>();
                long first = System.currentTimeMillis();
                for (SocialRoutes.Post p : st.posts.values()) {
                    if (brand.id.equals(p.brandId)) {
                        posts.add(p);
                        first = Math.min(first, p.created);
                    }
                }
                posts.sort((x, y) -> Long.compare(y.created, x.created));
                JsonArray feeds = new JsonArray();
                for (SocialRoutes.Post p : posts) feeds.add(st.feedJson(store, p, u));
                long days = Math.max(1, (System.currentTimeMillis() - first) / (24L * 3600 * 1000));
                JsonObject data = new JsonObject();
                data.add("brand", st.brandJson(brand, u));
                data.add("feeds", feeds);
                data.addProperty("avgFeedsPerDay", (double) posts.size() / days);
                return SocialRoutes.data(data);
            }
        });
    }

    /** names of the brands the user follows, as the store holds them */
    public static List<String> followed(Store store, Store.User u) {
        SocialRoutes.State st = store.area(SocialRoutes.State.class);
        List<String> names = new ArrayList<>();
        synchronized (st) {
            for (SocialRoutes.Brand brand : st.brands.values()) if (brand.followers.contains(u.id)) names.add(brand.name);
        }
        return names;
    }

    private static Object follow(SocialRoutes.State st, Req r, boolean follow) {
        Store.User u = r.user();
        JsonElement ids = r.json().get("brandIds");
        if (ids == null || !ids.isJsonArray()) throw new HttpError(400, "No brandIds");
        synchronized (st) {
            for (JsonElement id : ids.getAsJsonArray()) st.brand(id.getAsString());
            for (JsonElement id : ids.getAsJsonArray()) {
                if (follow) st.brand(id.getAsString()).followers.add(u.id);
                else st.brand(id.getAsString()).followers.remove(u.id);
            }
            return new JsonObject();
        }
    }

    private static List<SocialRoutes.Brand> brandsOf(SocialRoutes.State st, String categoryId) {
        List<SocialRoutes.Brand> list = new ArrayList<>();
        for (SocialRoutes.Brand brand : st.brands.values()) if (brand.categoryId.equals(categoryId)) list.add(brand);
        return list;
    }

    private static JsonArray brandList(SocialRoutes.State st, List<SocialRoutes.Brand> brands, Store.User u) {
        JsonArray list = new JsonArray();
        for (SocialRoutes.Brand brand : brands) list.add(st.brandJson(brand, u));
        return list;
    }
}
