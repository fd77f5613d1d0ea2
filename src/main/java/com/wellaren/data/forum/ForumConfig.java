/*
 * Copies six settings out of the forum's config JSON. A key the answer lacks stays null, which
 * ForumAccount reads as off.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/** The forum's settings, each "1" when on. */
public class ForumConfig {
    public String signUpEnabled;
    public String membersVisible;
    public String guestSearch;
    public String messages;
    public String conversations;
    public String peopleHidden;

    public ForumConfig(JSONObject json) {
        signUpEnabled = json.optString("signUpEnabled", null);
        membersVisible = json.optString("membersVisible", null);
        guestSearch = json.optString("guestSearch", null);
        messages = json.optString("messages", null);
        conversations = json.optString("conversations", null);
        peopleHidden = json.optString("peopleHidden", null);
    }
}
