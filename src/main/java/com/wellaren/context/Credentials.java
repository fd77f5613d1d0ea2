/*
 * Keeps a user name and password per forum module in the private SharedPreferences file
 * "credentials", under keys such as "userName.1" and "password.1" for module 1. apply() updates
 * the in-memory values at once and writes to disk later, so a read straight after a set sees the
 * new value.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/** The stored sign-in of each forum account, by module id; null removes. */
public class Credentials {
    /**
     * This is the only store used here; both keys of a module live in the same file.
     */
    private final SharedPreferences preferences;

    public Credentials(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        preferences.edit().putString("userName." + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password." + account.moduleId, password).apply();
    }
}
