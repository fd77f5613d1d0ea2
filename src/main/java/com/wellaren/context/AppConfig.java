/*
 * Reads assets/config.json once, in the constructor, into the theme colours and the ordered forum
 * URL map. Any missing key, wrong type or bad JSON becomes an IllegalStateException, so a broken
 * config fails when the application is created.
 */
package com.wellaren.context;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/** The app's config, read from assets/config.json. */
public class AppConfig {
    public final Theme theme = new Theme();
    /** Forum URL by module id, in the file's order. */
    public final Map<Long, String> forumUrls = new LinkedHashMap<Long, String>();

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public AppConfig(Context context) {
        try {
            // The "\A" delimiter makes Scanner return the whole stream as one token; an empty file
            // makes next() throw, and that is wrapped below.
            JSONObject json = new JSONObject(new Scanner(context.getAssets().open("config.json"), "UTF-8").useDelimiter("\\A").next());
            theme.PrimaryBgColor = json.getJSONObject("theme").getString("PrimaryBgColor");
            theme.ActionBarBgColor = json.getJSONObject("theme").getString("ActionBarBgColor");
            JSONArray forums = json.getJSONArray("forums");
            for (int i = 0; i < forums.length(); i++) {
                // A repeated id replaces the earlier URL but keeps the earlier position, since
                // LinkedHashMap does not reorder on re-insertion.
                forumUrls.put(forums.getJSONObject(i).getLong("id"), forums.getJSONObject(i).getString("url"));
            }
        } catch (Exception ex) {
            throw new IllegalStateException("config.json", ex);
        }
    }
}
