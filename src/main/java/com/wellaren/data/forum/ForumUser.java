/*
 * Holds the user from the forum's user answer; a missing key leaves its field null.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;

    public ForumUser(JSONObject json) {
        userId = json.optString("userId", null);
        userName = json.optString("userName", null);
        avatarUrl = json.optString("avatarUrl", null);
    }
}
