package com.drarovan.backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** All state of the backend stand-in, in memory; safe to use from the server's threads. */
public final class Store {

    public static final class User {
        public final String id;
        public volatile String email, password, firstName = "", lastName = "", phone = "";
        public volatile boolean verified;
        /** set by users/profileStatus (SettingsRoutes): a deactivated user cannot log in */
        public volatile boolean deactivated;
        /** what the user would read: the SMS pin, the password-reset token and the sign-up email token */
        public volatile String code, resetToken, emailToken;

        User(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 << 32);
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** token -> user */
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<>();

    /** a new id, 24 hex digits like the app's server ids */
    public String newId() {
        return String.format("%024x", ids.incrementAndGet());
    }

    public synchronized User addUser(String email, String password) {
        if (userByEmail(email) != null) throw new HttpError(409, "Email already exists");
        User u = new User(newId(), email, password);
        users.put(u.id, u);
        return u;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    /** the user of a token, as sent ("Bearer x", "JWT x" or just x); null if none */
    public User userByToken(String token) {
        if (token == null) return null;
        token = token.trim();
        int sp = token.lastIndexOf(' ');
        return tokens.get(sp < 0 ? token : token.substring(sp + 1));
    }

    /** one state object per class, made on first use with its no-arg constructor */
    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> c) {
        return (T) areas.computeIfAbsent(c, k -> {
            try {
                java.lang.reflect.Constructor<?> k0 = k.getDeclaredConstructor();
                k0.setAccessible(true);
                return k0.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
