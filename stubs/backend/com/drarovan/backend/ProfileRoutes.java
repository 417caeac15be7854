package com.drarovan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's profile (users/me), the intro flags, the floating alerts the drawer shows, the stock cover backgrounds
 * (users/config) and the countries of the location screen.
 */
public final class ProfileRoutes {

    /** per user id: the profile fields the app has saved (education, experience, address, ...) */
    static final class State {
        final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
        final Map<String, JsonArray> alerts = new ConcurrentHashMap<>();
        /** uploaded profile and cover pictures by id */
        final Map<String, Req.Part> images = new ConcurrentHashMap<>();
    }

    private static final String[] INTROS = {"instant", "cloud", "digidex", "messenger", "profile", "social"};
    private static final String[] BACKGROUNDS = {"3F51B5", "009688", "FF9800", "795548"};

    public static void register(Backend b) {
        Store st = b.store;
        State s = st.area(State.class);

        b.route("GET", "users/me", r -> {
            Store.User me = r.user();
            JsonObject p = profileJson(s, me);
            // how many connections the user has (cloud file details offer Share and Send past one)
            ConnectionRoutes.State cs = st.area(ConnectionRoutes.State.class);
            synchronized (cs) {
                p.addProperty("connectionsCount", cs.connections.values().stream().filter(c -> c.from.equals(me.id) || c.to.equals(me.id)).count());
            }
            return AuthRoutes.data(p);
        });
        b.route("GET", "users/{id}", r -> {
            Store.User me = r.user(), u = st.user(r.path("id"));
            if (u == null) throw new HttpError(404, "User not found");
            JsonObject p = profileJson(s, u);
            // the viewer's connection with the user as ProfileFragment reads it; a request connects (no accept call)
            if (ConnectionRoutes.connectedIds(b, me.id).contains(u.id)) p.addProperty("connectionStatus", "ACCEPTED");
            return AuthRoutes.data(p);
        });
        // multipart with "data" = any profile fields; the names are kept in Store.User
        b.route("PUT", "users/me", r -> {
            Store.User u = r.user();
            String form = r.form("data");
            JsonObject d = form == null ? new JsonObject() : new JsonParser().parse(form).getAsJsonObject();
            JsonObject p = s.profiles.computeIfAbsent(u.id, k -> new JsonObject());
            // "main" / "cover" picture files: the new one is the current picture and joins its album
            for (String slot : new String[]{"main", "cover"}) {
                Req.Part img = r.part(slot);
                if (img == null) continue;
                String id = st.newId();
                s.images.put(id, img);
                JsonObject link = url("http://" + r.header("Host") + "/api/v1/users/images/" + id);
                String album = slot.equals("main") ? "album" : "coverAlbum";
                if (!p.has(album)) p.add(album, new JsonArray());
                p.getAsJsonArray(album).add(link);
                p.add(slot + "ImageURL", link.deepCopy());
            }
            for (Map.Entry<String, JsonElement> e : d.entrySet()) {
                if (e.getKey().equals("name")) {
                    JsonObject n = e.getValue().getAsJsonObject();
                    if (n.has("firstName")) u.firstName = n.get("firstName").getAsString();
                    if (n.has("lastName")) u.lastName = n.get("lastName").getAsString();
                } else if (e.getKey().equals("contactInfo") && e.getValue().isJsonObject()) {
                    JsonObject c = e.getValue().getAsJsonObject();
                    if (c.has("email") && !c.get("email").isJsonNull()) u.email = c.get("email").getAsString();
                    if (c.has("phoneNumber") && !c.get("phoneNumber").isJsonNull()) u.phone = c.get("phoneNumber").getAsString();
                    p.add(e.getKey(), e.getValue());
                } else if (!e.getKey().equals("_id")) {
                    p.add(e.getKey(), e.getValue());
                }
            }
            return AuthRoutes.data(profileJson(s, u));
        });
        // the stock backgrounds the cover picker offers (GetBFImageResponse): plain colours, served below
        b.route("GET", "users/config", r -> {
            JsonObject images = new JsonObject();
            JsonArray colors = new JsonArray();
            for (String c : BACKGROUNDS) colors.add("http://" + r.header("Host") + "/api/v1/users/backgrounds/" + c);
            images.add("landscape", new JsonArray());
            images.add("color", colors);
            images.add("custom", new JsonArray());
            JsonObject d = new JsonObject();
            d.add("images", images);
            return AuthRoutes.data(d);
        });
        b.route("GET", "users/backgrounds/{color}", r -> {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(Integer.parseInt(r.path("color"), 16)));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return new Req.Part("background", r.path("color") + ".png", "image/png", png.toByteArray());
        });
        // every country with its first time zone and that zone's short name (GetCountriesListResponse); ICU4J, which
        // comes with Robolectric, knows the zones of a country
        b.route("GET", "countries", r -> {
            java.util.TreeMap<String, JsonObject> byName = new java.util.TreeMap<>();
            for (String code : java.util.Locale.getISOCountries()) {
                String[] zones = com.ibm.icu.util.TimeZone.getAvailableIDs(code);
                if (zones.length == 0) continue;
                JsonObject c = new JsonObject();
                c.addProperty("country", new java.util.Locale("", code).getDisplayCountry(java.util.Locale.ENGLISH));
                c.addProperty("zone", zones[0]);
                c.addProperty("abbreviation", java.util.TimeZone.getTimeZone(zones[0]).getDisplayName(false, java.util.TimeZone.SHORT, java.util.Locale.ENGLISH));
                byName.put(c.get("country").getAsString(), c);
            }
            JsonArray list = new JsonArray();
            byName.values().forEach(list::add);
            JsonObject d = new JsonObject();
            d.add("countries", list);
            return AuthRoutes.data(d);
        });
        b.route("GET", "users/images/{id}", r -> {
            Req.Part img = s.images.get(r.path("id"));
            if (img == null) throw new HttpError(404, "No such image");
            return img;
        });
        for (String intro : INTROS) {
            b.route("PUT", "users/" + intro + "-intro-complete", r -> {
                s.profiles.computeIfAbsent(r.user().id, k -> new JsonObject()).addProperty(intro + "IntroComplete", true);
                return AuthRoutes.data("message", "Saved");
            });
        }
        b.route("PUT", "users/fixedAlert", r -> {
            JsonObject fixed = new JsonObject();
            fixed.addProperty("optionsIntroComplete", true);
            s.profiles.computeIfAbsent(r.user().id, k -> new JsonObject()).add("fixedAlerts", fixed);
            return AuthRoutes.data("message", "Saved");
        });
        b.route("GET", "users/floatingAlert", r -> {
            JsonObject o = new JsonObject();
            o.add("data", s.alerts.getOrDefault(r.user().id, new JsonArray()));
            return o;
        });
        // dismissing an alert removes it from the user's list
        b.route("PUT", "users/floatingAlert", r -> {
            JsonArray list = s.alerts.getOrDefault(r.user().id, new JsonArray());
            String id = r.str("id");
            for (int i = list.size() - 1; i >= 0; i--)
                if (list.get(i).getAsJsonObject().get("_id").getAsString().equals(id)) list.remove(i);
            return AuthRoutes.data("message", "Dismissed");
        });
    }

    /** the profile as MyProfileResponse.Data reads it */
    static JsonObject profileJson(State s, Store.User u) {
        JsonObject o = new JsonObject();
        JsonObject saved = s.profiles.getOrDefault(u.id, new JsonObject());
        for (Map.Entry<String, JsonElement> e : saved.entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("_id", u.id);
        JsonObject name = new JsonObject();
        name.addProperty("firstName", u.firstName);
        name.addProperty("lastName", u.lastName);
        o.add("name", name);
        if (!o.has("mainImageURL")) o.add("mainImageURL", url(""));
        if (!o.has("coverImageURL")) o.add("coverImageURL", url(""));
        JsonObject contact = o.has("contactInfo") ? o.getAsJsonObject("contactInfo") : new JsonObject();
        contact.addProperty("email", u.email);
        contact.addProperty("phoneNumber", u.phone);
        o.add("contactInfo", contact);
        o.addProperty("isActivated", !u.deactivated);
        o.addProperty("provider", "local");
        return o;
    }

    private static JsonObject url(String u) {
        JsonObject o = new JsonObject();
        o.addProperty("url", u);
        return o;
    }
}
