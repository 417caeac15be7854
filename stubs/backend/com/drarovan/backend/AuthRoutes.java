package com.drarovan.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.UUID;

/** Sign-up, log-in, account/phone verification and password reset. */
public final class AuthRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(Backend b) {
        Store st = b.store;

        // sign-up: multipart with "data" = {"name":{"firstName","lastName"},"contactInfo":{"email"},"password"}
        b.route("POST", "users", r -> {
            JsonObject d = new JsonParser().parse(r.form("data")).getAsJsonObject();
            String email = d.getAsJsonObject("contactInfo").get("email").getAsString().trim();
            String password = d.get("password").getAsString();
            if (email.isEmpty() || password.length() < 8) throw new HttpError(400, "Email and a password of 8 characters are needed");
            Store.User u = st.addUser(email, password);
            JsonObject name = d.getAsJsonObject("name");
            u.firstName = name.get("firstName").getAsString();
            u.lastName = name.get("lastName").getAsString();
            u.emailToken = UUID.randomUUID().toString();
            return data("message", "Account created, please verify it", "shouldVerified", true, "token", st.issueToken(u));
        });

        b.route("POST", "auth/local", r -> {
            Store.User u = st.userByEmail(String.valueOf(r.str("email")).trim());
            if (u == null || !u.password.equals(r.str("password"))) throw new HttpError(400, "Email or password is incorrect");
            if (u.deactivated) throw new HttpError(400, "This account is deactivated"); // 403 would end a session: the app shows 400s
            JsonObject d = new JsonObject();
            d.addProperty("token", st.issueToken(u));
            d.add("user", userJson(u));
            return data(d);
        });

        // sends a 4-digit pin to the phone (kept in User.code)
        b.route("PUT", "users/verificationCode", r -> {
            Store.User u = byEmail(st, r.str("email"));
            if (r.str("phone") == null || r.str("phone").isEmpty()) throw new HttpError(400, "Phone number is required");
            u.phone = r.str("phone");
            u.code = String.format("%04d", RANDOM.nextInt(10000));
            return data("message", "Verification code sent");
        });

        b.route("PUT", "users/accountVerification", r -> {
            Store.User u = byEmail(st, r.str("email"));
            if (u.code == null || !u.code.equals(r.str("code"))) throw new HttpError(400, "Invalid verification code");
            u.code = null;
            u.verified = true;
            return data("message", "Account verified");
        });

        // the link of the sign-up email
        b.route("PUT", "users/verifyAccount", r -> {
            Store.User u = byToken(st, r.str("token"), false);
            u.verified = true;
            u.emailToken = null;
            return data("message", "Email verified", "status", true);
        });

        b.route("POST", "users/forgotPassword", r -> {
            byEmail(st, r.str("email")).resetToken = UUID.randomUUID().toString();
            return data("message", "Reset link sent");
        });

        // is the reset token of the email link still good
        b.route("GET", "users/validateToken/{token}", r -> {
            Store.User u = byToken(st, r.path("token"), true);
            return data("message", u == null ? "Link expired" : "Token valid", "status", u != null);
        });

        b.route("PUT", "users/setPassword", r -> {
            Store.User u = byToken(st, r.str("token"), true);
            if (u == null) throw new HttpError(422, "The link has expired");
            String pw = r.str("password");
            if (pw == null || pw.length() < 8) throw new HttpError(400, "Password must have 8 characters");
            u.password = pw;
            u.resetToken = null;
            st.tokens.values().removeIf(x -> x == u);
            return data("message", "Password changed", "status", true);
        });
    }

    /** the user as the app's UserProfile reads it */
    public static JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject(), name = new JsonObject(), img = new JsonObject();
        o.addProperty("userId", u.id);
        name.addProperty("firstName", u.firstName);
        name.addProperty("lastName", u.lastName);
        o.add("name", name);
        img.addProperty("url", "");
        o.add("mainImageUrl", img);
        o.add("coverImageUrl", img);
        o.addProperty("provider", "local");
        return o;
    }

    private static Store.User byEmail(Store st, String email) {
        Store.User u = email == null ? null : st.userByEmail(email.trim());
        if (u == null) throw new HttpError(404, "No account with this email");
        return u;
    }

    /** the user of a reset token (reset) or of an email token (!reset); null / 422 when none */
    private static Store.User byToken(Store st, String token, boolean reset) {
        for (Store.User u : st.users.values())
            if (token != null && token.equals(reset ? u.resetToken : u.emailToken)) return u;
        if (reset) return null;
        throw new HttpError(422, "The link has expired");
    }

    static JsonObject data(Object... kv) {
        JsonObject d = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean) d.addProperty((String) kv[i], (Boolean) v);
            else d.addProperty((String) kv[i], String.valueOf(v));
        }
        return data(d);
    }

    static JsonObject data(JsonObject d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }
}
