/*
 * Wraps one private SharedPreferences file as a process-wide singleton. It stores plain values,
 * the signed-in user's profile fields, an encrypted session token, a push notification counter,
 * and Gson-serialized caches of feeds, chat threads and cloud listings. Every write goes through
 * one shared editor and is committed at once. Readers fall back to an empty string, false, 0 or a
 * new empty list when a key is absent or its JSON cannot be parsed; getCloudRoot returns null
 * instead. The stored user id is passed to CryptoUtils together with the token on both write and
 * read, so saveUserProfile has to run before setUserToken.
 */
package com.drarovan.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarovan.android.model.ImageUrl;
import com.drarovan.android.model.apiresponse.cloud.CloudAlbum;
import com.drarovan.android.model.apiresponse.cloud.CloudDetail;
import com.drarovan.android.model.apiresponse.cloud.CloudFile;
import com.drarovan.android.model.apiresponse.cloud.CloudRecentPhoto;
import com.drarovan.android.model.apiresponse.cloud.FolderDetail;
import com.drarovan.android.model.apiresponse.instant.ChatMessageThread;
import com.drarovan.android.model.apiresponse.profile.Name;
import com.drarovan.android.model.apiresponse.profile.UserProfile;
import com.drarovan.android.model.apiresponse.social.Feed;
import com.drarovan.android.utilities.CryptoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPreferences {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppPreferences instance;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    /**
     * Only the preferences obtained through the application context are kept; the passed context
     * itself is not stored.
     */
    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
        // One editor is reused for every write, and each put method commits right after its single
        // change.
        editor = preferences.edit();
    }


    public static AppPreferences getInstance(Context context) {

        // Lazy creation without locking. Later calls return the first instance and ignore their
        // context argument.
        if (instance == null) {

            instance = new AppPreferences(context);
        }

        return instance;
    }


    public String getSessionToken() {

        // Reads user_id at call time. The same id that was stored when setUserToken ran must still
        // be stored, so decrypt gets the same inputs that encrypt got.
        return CryptoUtils.decrypt(getString("user_id"), getString("user_token"));
    }


    public String getBearerToken() {

        return "Bearer " + getSessionToken();
    }


    public void clear() {

        // Removes every key in one commit, including the encrypted token, the counters and all
        // cached lists.
        editor.clear();

        editor.commit();
    }


    public String getString(String key) {

        // An absent key reads as an empty string, which the cache readers below treat as nothing
        // cached.
        return preferences.getString(key, "");
    }


    public void putString(String key, String value) {

        editor.putString(key, value);

        // commit writes synchronously and returns only after the file is updated, unlike apply.
        editor.commit();
    }


    public boolean getBoolean(String key) {

        return preferences.getBoolean(key, false);
    }


    public void putBoolean(String key, boolean value) {

        editor.putBoolean(key, value);

        editor.commit();
    }


    public void putInt(String key, int value) {

        editor.putInt(key, value);

        editor.commit();
    }


    public int getInt(String key) {

        // An absent key reads as 0, so the push count and connections count start at zero.
        return preferences.getInt(key, 0);
    }


    public UserProfile getUserProfile() {

        // Rebuilds a profile from the separate keys written by saveUserProfile. Before any save,
        // names and urls come back as empty strings and the count as 0. The Name and ImageUrl
        // objects are never null.
        UserProfile userProfile = new UserProfile();

        Name name = new Name();
        name.setFirstName(getString("user_first_name"));
        name.setLastName(getString("user_last_name"));
        userProfile.setName(name);

        ImageUrl mainImageUrl = new ImageUrl();
        mainImageUrl.setUrl(getString("user_img_url"));
        userProfile.setMainImageUrl(mainImageUrl);

        userProfile.setUserId(getString("user_id"));
        userProfile.setProvider(getString("provider"));

        ImageUrl coverImageUrl = new ImageUrl();
        coverImageUrl.setUrl(getString("cover_img"));
        userProfile.setCoverImageUrl(coverImageUrl);

        userProfile.setExperience(getString("user_experience"));

        userProfile.setJobTitle(getString("job_title"));

        userProfile.setConnectionsCount(getInt("connections_count"));

        return userProfile;
    }


    public boolean hasKey(String key) {

        return preferences.contains(key);
    }


    public void saveUserProfile(UserProfile user) {

        // Requires user.getName() to be non-null, while a missing main image object is stored as
        // an empty string.
        String mainImageUrl = "";

        if (user.getMainImageUrl() != null) {

            mainImageUrl = user.getMainImageUrl().getUrl();
        }

        putString("user_img_url", mainImageUrl);

        putString("user_first_name", user.getName().getFirstName());

        putString("user_last_name", user.getName().getLastName());

        // user_id is also passed to CryptoUtils for the token, so changing it here changes what
        // setUserToken and getSessionToken send.
        putString("user_id", user.getUserId());

        putString("provider", user.getProvider());

        putString("user_experience", user.getExperience());

        putString("job_title", user.getJobTitle());

        putInt("connections_count", user.getConnectionsCount());

        String coverImageUrl = "";

        // Both branches write cover_img, so a previous cover url is always replaced, with an empty
        // string when the user has none.
        if (user.getCoverImageUrl() == null) {

            putString("cover_img", coverImageUrl);

        } else {

            coverImageUrl = user.getCoverImageUrl().getUrl();

            putString("cover_img", coverImageUrl);
        }
    }


    public void setUserToken(String userToken) {

        // A null or empty token is stored as a plain empty string and skips encryption.
        if (userToken == null || userToken.equals("")) {

            putString("user_token", "");

        } else {

            // Uses whatever user_id is stored now, so a token saved before saveUserProfile is
            // encrypted with an empty id.
            String id = getString("user_id");

            String encToken = CryptoUtils.encrypt(id, userToken);

            putString("user_token", encToken);
        }
    }


    public int getPushNotificationCount() {

        return getInt("push_notification_count");
    }


    public void incrementPushNotificationCount() {

        // Read-modify-write across two calls: a stored 4 becomes 5, and an absent key starts from
        // 0 and becomes 1.
        int count = getPushNotificationCount();

        ++count;

        putInt("push_notification_count", count);
    }


    public void resetPushNotificationCount() {

        putInt("push_notification_count", 0);
    }


    /*Caching Functionality */


    // App ---- Social

    public void saveFeeds(String key, ArrayList<Feed> feeds) {

        // A null list leaves the earlier cache under this key untouched rather than clearing it.
        if (feeds != null) {

            try {

                Gson gson = new Gson();

                // The caller picks the key, so several feed lists can be cached side by side.
                putString(key, gson.toJson(feeds));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    public ArrayList<Feed> getFeeds(String key) {

        ArrayList<Feed> feeds = new ArrayList<>();

        ArrayList<Feed> cachedFeeds;

        try {

            Type type = new TypeToken<ArrayList<Feed>>() {
            }.getType();

            // An absent key gives an empty string, for which Gson returns null, and the empty list
            // below is returned. Malformed JSON throws and is caught, which also returns an empty
            // list.
            String json = getString(key);

            Gson gson = new Gson();

            cachedFeeds = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return feeds;
        }

        // Callers always get a non-null list.
        if (cachedFeeds != null) {

            return cachedFeeds;
        }

        return feeds;
    }

    // App --- Instant
    public void saveThreads(ArrayList<ChatMessageThread> threads) {

        if (threads != null) {

            try {

                Gson gson = new Gson();

                putString("pref_list_thread", gson.toJson(threads));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public ArrayList<ChatMessageThread> getThreads() {

        ArrayList<ChatMessageThread> threads = new ArrayList<>();

        ArrayList<ChatMessageThread> cachedThreads;

        try {

            Type type = new TypeToken<ArrayList<ChatMessageThread>>() {
            }.getType();

            String json = getString("pref_list_thread");

            Gson gson = new Gson();

            cachedThreads = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return threads;
        }

        if (cachedThreads != null) {

            return cachedThreads;
        }

        return threads;
    }

    /**
     * Each call reloads the whole list, appends the key and rewrites the full JSON array. There is
     * no duplicate check, so adding the same key twice stores it twice.
     */
    public void addReadMessage(String messageKey) {

        try {

            ArrayList<String> readMessageKeysList = getReadMessages();

            readMessageKeysList.add(messageKey);

            JSONArray json = new JSONArray(readMessageKeysList);

            String strJson = json.toString();

            putString("key_read_messages", strJson);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public ArrayList<String> getReadMessages() {

        ArrayList<String> readMessageKeysList = new ArrayList<>();

        String readMessageKeysJsonString = getString("key_read_messages");

        try {

            // With nothing stored, the empty string is not a JSON array, so the constructor throws
            // JSONException and an empty list is returned.
            JSONArray readMessageKeysJsonArray = new JSONArray(readMessageKeysJsonString);

            for(int i = 0; i < readMessageKeysJsonArray.length(); i++){
                readMessageKeysList.add(readMessageKeysJsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return readMessageKeysList;
    }


    // App --- Cloud
    public void saveCloudRoot(CloudDetail root) {

        if (root != null) {

            try {

                Gson gson = new Gson();

                putString("key_cloud_root", gson.toJson(root));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public CloudDetail getCloudRoot() {

        // Unlike the list readers, this returns null when nothing is cached or parsing fails, so
        // callers must check for null.
        CloudDetail root = null;

        try{

            String json = getString("key_cloud_root");

            Gson gson = new Gson();

            root = gson.fromJson(json, CloudDetail.class);

        }catch (Exception e){

            e.printStackTrace();

            return root;
        }

        return root;
    }

    /**
     * Accepts any List but stores a plain JSON array, which getFolders reads back as an ArrayList.
     */
    public void saveFolders(List<FolderDetail> folders) {

        if (folders != null) {

            try {

                Gson gson = new Gson();

                putString("key_folders", gson.toJson(folders));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    public ArrayList<FolderDetail> getFolders() {

        ArrayList<FolderDetail> folders = new ArrayList<>();

        ArrayList<FolderDetail> cachedFolders;

        try {

            Type type = new TypeToken<ArrayList<FolderDetail>>() {
            }.getType();

            String json = getString("key_folders");

            Gson gson = new Gson();

            cachedFolders = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return folders;
        }

        if (cachedFolders != null) {

            return cachedFolders;
        }

        return folders;
    }


    public void saveAlbums(List<CloudAlbum> albums) {

        if (albums != null) {

            try {

                Gson gson = new Gson();

                putString("key_albums", gson.toJson(albums));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    /**
     * Declared as List but backed by either the ArrayList Gson builds or a new empty ArrayList.
     */
    public List<CloudAlbum> getAlbums() {

        List<CloudAlbum> albums = new ArrayList<>();

        ArrayList<CloudAlbum> cachedAlbums;

        try {

            Type type = new TypeToken<ArrayList<CloudAlbum>>() {
            }.getType();

            String json = getString("key_albums");

            Gson gson = new Gson();

            cachedAlbums = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return albums;
        }

        if (cachedAlbums != null) {

            return cachedAlbums;
        }

        return albums;
    }


    public void saveRecentFiles(List<CloudFile> recentFiles) {

        if (recentFiles != null) {

            try {

                Gson gson = new Gson();

                putString("key_recent_files", gson.toJson(recentFiles));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    public ArrayList<CloudFile> getRecentFiles() {

        ArrayList<CloudFile> recentFiles = new ArrayList<>();

        ArrayList<CloudFile> cachedRecentFiles;

        try {

            Type type = new TypeToken<ArrayList<CloudFile>>() {
            }.getType();

            String json = getString("key_recent_files");

            Gson gson = new Gson();

            cachedRecentFiles = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return recentFiles;
        }

        if (cachedRecentFiles != null) {

            return cachedRecentFiles;
        }

        return recentFiles;
    }


    public void saveRecentPhotos(List<CloudRecentPhoto> photos) {

        if (photos != null) {

            try {

                Gson gson = new Gson();

                putString("key_recent_photos", gson.toJson(photos));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }


    public List<CloudRecentPhoto> getRecentPhotos() {

        ArrayList<CloudRecentPhoto> photos = new ArrayList<>();

        ArrayList<CloudRecentPhoto> cachedPhotos;

        try {

            Type type = new TypeToken<ArrayList<CloudRecentPhoto>>() {
            }.getType();

            String json = getString("key_recent_photos");

            Gson gson = new Gson();

            // Same fallback as getFeeds: a missing key or bad JSON gives an empty list.
            cachedPhotos = gson.fromJson(json, type);

        } catch (Exception e) {

            e.printStackTrace();

            return photos;
        }

        if (cachedPhotos != null) {

            return cachedPhotos;
        }

        return photos;
    }
}
