package com.drarovan.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Account settings (SettingsApi): notification and security/privacy preferences (kept in the user's profile
 * of ProfileRoutes, so users/me shows them too), change password, deactivate/activate (Store.User.deactivated:
 * AuthRoutes refuses the log-in) and log-out (the token stops working). Name, email and phone are changed
 * through users/me (ProfileRoutes), as GeneralSettingsActivity does.
 */
public final class SettingsRoutes {

    public static void register(Backend b) {
        Store st = b.store;
        ProfileRoutes.State profiles = st.area(ProfileRoutes.State.class);

        b.route("GET", "users/settings/notifications", r -> setting(profiles, r.user(), "notifications"));
        b.route("GET", "users/settings/preferences", r -> setting(profiles, r.user(), "preferences"));

        // {notifications: {...}} or {preferences: {...}}; answers the whole profile
        b.route("PUT", "users/settings", r -> {
            Store.User u = r.user();
            JsonObject body = r.json();
            JsonObject p = profiles.profiles.computeIfAbsent(u.id, k -> new JsonObject());
            synchronized (p) {
                for (String key : new String[]{"notifications", "preferences"}) {
                    JsonElement v = body.get(key);
                    if (v != null && v.isJsonObject()) p.add(key, v.deepCopy());
                }
            }
            return AuthRoutes.data(ProfileRoutes.profileJson(profiles, u));
        });

        // {oldPassword, newPassword}; a wrong old password is answered with 404 (ChangePasswordActivity)
        b.route("PUT", "users/changePassword", r -> {
            Store.User u = r.user();
            if (!u.password.equals(r.str("oldPassword"))) throw new HttpError(404, "Your current password is incorrect");
            String pw = r.str("newPassword");
            if (pw == null || pw.length() < 8) throw new HttpError(400, "Password must have 8 characters");
            u.password = pw;
            return AuthRoutes.data("message", "Password changed", "status", true);
        });

        // {password, isActivated}: deactivating ends every session of the user
        b.route("PUT", "users/profileStatus", r -> {
            Store.User u = r.user();
            if (!u.password.equals(r.str("password"))) throw new HttpError(400, "Password is incorrect");
            boolean activate = r.json().has("isActivated") && r.json().get("isActivated").getAsBoolean();
            u.deactivated = !activate;
            if (!activate) st.tokens.values().removeIf(x -> x == u);
            JsonObject d = new JsonObject();
            d.addProperty("msg", activate ? "Your account is activated" : "Your account is deactivated");
            return AuthRoutes.data(d);
        });

        // {deviceId}: the token of this request stops working
        b.route("PUT", "users/logout", r -> {
            r.user();
            String t = r.header("Authorization").trim();
            st.tokens.remove(t.substring(t.lastIndexOf(' ') + 1));
            return AuthRoutes.data("message", "Logged out");
        });
    }

    /**
     * {data: {key: the saved object, or for a user who has chosen nothing yet: preferences that show everything to
     * everyone (SecurityPrivacySettingsActivity shows a label only for "everyone", "connection" or "private"),
     * notifications {} so the app keeps its defaults}}
     */
    private static JsonObject setting(ProfileRoutes.State profiles, Store.User u, String key) {
        JsonObject p = profiles.profiles.getOrDefault(u.id, new JsonObject()), d = new JsonObject();
        synchronized (p) {
            d.add(key, p.has(key) && p.get(key).isJsonObject() ? p.get(key).deepCopy()
                    : key.equals("preferences") ? everyone() : new JsonObject());
        }
        return AuthRoutes.data(d);
    }

    private static JsonObject everyone() {
        JsonObject prefs = new JsonObject(), contact = new JsonObject();
        contact.addProperty("email", "everyone");
        contact.addProperty("phoneNumber", "everyone");
        prefs.add("contactInfo", contact);
        for (String k : new String[]{"address", "profileVisibility", "network"}) prefs.addProperty(k, "everyone");
        return prefs;
    }
}
