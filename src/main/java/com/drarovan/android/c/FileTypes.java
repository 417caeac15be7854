/*
 * Holds process-wide static lookup data: a list and array of supported file extensions with a
 * matching icon array, and two-way emoji and animoji maps read from JSON assets. Only the icon ids
 * are set at class load. initFileExtensions must run before fileExtensionArray is read, and
 * loadEmojis or loadAnimojis must run before their maps are used. The loaders read through
 * readAssetText, which returns the asset as a UTF-8 string, or null on a read error. No loader
 * clears earlier contents, so repeated calls append or overwrite.
 */
package com.drarovan.android.c;

import android.content.Context;
import android.util.Log;

import com.drarovan.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileTypes {
    /**
     * loadEmojis fills these two maps together, key to value and the reverse. If two entries share
     * a value, emojiValueToKey keeps the key of the later entry.
     */
    public static Map<String, String> emojiKeyToValue  = new HashMap<>();
    public static Map<String, String> emojiValueToKey = new HashMap<>();
    public static Map<String, String> animojiKeyToValue  = new HashMap<>();
    public static Map<String, String> animojiValueToKey = new HashMap<>();


    public static List<String> fileExtensionList = new ArrayList<>();
    public static String[] fileExtensionArray;
    /**
     * Positions match fileExtensionList as filled by initFileExtensions, so index 0 pairs with
     * pdf. The last three, txt, csv and mp4, reuse the doc, xls and mpg icons.
     */
    public static int[] fileIconResIds = {R.drawable.ic_file_pdf, R.drawable.ic_file_xlsx,
            R.drawable.ic_file_docx, R.drawable.ic_file_xls, R.drawable.ic_file_aac, R.drawable.ic_file_ai, R.drawable.ic_file_ait, R.drawable.ic_file_avi,
            R.drawable.ic_file_css, R.drawable.ic_file_doc, R.drawable.ic_file_eps, R.drawable.ic_file_gif, R.drawable.ic_file_html, R.drawable.ic_file_jpeg,
            R.drawable.ic_file_jpg, R.drawable.ic_file_mp3, R.drawable.ic_file_mpg, R.drawable.ic_file_png, R.drawable.ic_file_pot,
            R.drawable.ic_file_potx, R.drawable.ic_file_ppt, R.drawable.ic_file_pptx, R.drawable.ic_file_psb, R.drawable.ic_file_psd,
            R.drawable.ic_file_rar, R.drawable.ic_file_raw, R.drawable.ic_file_tiff, R.drawable.ic_file_wave, R.drawable.ic_file_zip,
            R.drawable.ic_file_sketch, R.drawable.ic_file_doc, R.drawable.ic_file_xls, R.drawable.ic_file_mpg};


    public static List<String> fileTypeNames = new ArrayList<>();

    /** Connection ids whose friend-request notifications are not listed; filled nowhere yet, so it starts empty. */
    public static List<String> blockedIds = new ArrayList<>();

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. On an IOException it prints the stack trace and returns null.
     */
    public static String readAssetText(Context context, String filename) {
        byte[] buffer = null;
        String text = null;

        try {
            InputStream inputStream = null;
            inputStream = context.getAssets().open(filename);
            int size = inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            text = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Appends to fileExtensionList and rebuilds fileExtensionArray from it. A second call adds
     * every extension again, doubling both.
     */
    public static void initFileExtensions() {
        fileExtensionList.add("pdf");
        fileExtensionList.add("xlsx");
        fileExtensionList.add("docx");
        fileExtensionList.add("xls");
        fileExtensionList.add("aac");
        fileExtensionList.add("ai");
        fileExtensionList.add("ait");
        fileExtensionList.add("avi");

        fileExtensionList.add("css");
        fileExtensionList.add("doc");
        fileExtensionList.add("eps");
        fileExtensionList.add("gif");
        fileExtensionList.add("html");
        fileExtensionList.add("jpeg");
        fileExtensionList.add("jpg");
        fileExtensionList.add("mp3");

        fileExtensionList.add("mpg");
        fileExtensionList.add("png");
        fileExtensionList.add("pot");
        fileExtensionList.add("potx");
        fileExtensionList.add("ppt");
        fileExtensionList.add("pptx");
        fileExtensionList.add("psb");
        fileExtensionList.add("psd");

        fileExtensionList.add("rar");
        fileExtensionList.add("raw");
        fileExtensionList.add("tiff");
        fileExtensionList.add("wave");
        fileExtensionList.add("zip");

        fileExtensionList.add("sketch");
        fileExtensionList.add("txt");
        fileExtensionList.add("csv");
        fileExtensionList.add("mp4");

        fileExtensionArray = new String[fileExtensionList.size()];
        for (int i = 0; i < fileExtensionList.size(); i++) {
            fileExtensionArray[i] = fileExtensionList.get(i);
        }

    }

    /**
     * Expects an object whose "emojis" array holds objects with string fields "key" and "value".
     * Any exception while parsing is caught and printed, and entries put before it stay in the
     * maps.
     */
    public static void loadEmojis(Context context) {
        String jsonString = readAssetText(context, "emoji.json");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("emojis");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                emojiKeyToValue.put(object.getString("key"), object.getString("value"));
                emojiValueToKey.put(object.getString("value"), object.getString("key"));
            }
            // Logs the entry count at error level under the tag size, only after a full parse.
            Log.e("size", String.valueOf(emojiKeyToValue.size()));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same format as loadEmojis, using the array "animojis", and fills the two animoji
     * maps. Failures are caught the same way, without the size log.
     */
    public static void loadAnimojis(Context context) {
        String jsonString = readAssetText(context, "animoji.json");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("animojis");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                animojiKeyToValue.put(object.getString("key"), object.getString("value"));
                animojiValueToKey.put(object.getString("value"), object.getString("key"));

            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
