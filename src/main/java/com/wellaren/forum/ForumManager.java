/*
 * Keeps one ForumAccount per module id and sends HTTP requests to the URL that config.json gives
 * for the current module. getAccount chooses the module, signIn stores the session the server
 * returns, and loadForumConfig and loadUser fill the account from JSON answers, sending the
 * session as a cookie. reloadUser chains the stored Credentials through signIn and loadUser. The
 * moduleId and session fields are shared by all calls, so a module's calls must follow its
 * getAccount.
 */
package com.wellaren.forum;

import com.wellaren.context.AppConfig;
import com.wellaren.context.Credentials;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ExceptionLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum servers of the app's forum modules. The session is for the module that was
 * last returned or loaded; turning to another module drops it.
 */
public class ForumManager {
    /**
     * These fields are written by signIn in this class, after a successful login; they are public
     * for other code to read or clear.
     */
    public String loginUserName;
    public String loginPassword;
    private final AppConfig config;
    private final Credentials credentials;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /**
     * This starts at 0, so the first getAccount for a different module clears a session that is
     * still null.
     */
    private long moduleId;
    private String session;

    public ForumManager(AppConfig config, Credentials credentials) {
        this.config = config;
        this.credentials = credentials;
    }

    public ForumAccount getAccount(long moduleId) {
        // For example, with a session for module 1, getAccount(2) drops it, and a later
        // getAccount(1) does not bring it back, so a new signIn is needed.
        if (moduleId != this.moduleId) {
            session = null;
            this.moduleId = moduleId;
        }
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        // request reads the moduleId field that getAccount just set.
        account.forumConfig = new ForumConfig(new JSONObject(request("config", null)));
    }

    public boolean hasSession() {
        return session != null;
    }

    public void signIn(String userName, String password) throws IOException, JSONException {
        // URLEncoder makes each value form-safe; for example "a b&c" becomes "a+b%26c".
        String form = "user=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        // The session changes only if the request and the JSON parsing both succeed; on failure
        // the old session and login fields stay as they were.
        session = new JSONObject(request("login", form)).getString("session");
        loginUserName = userName;
        loginPassword = password;
    }

    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        // The request carries the current session cookie, if any, so this should follow a signIn
        // for the same module.
        account.user = new ForumUser(new JSONObject(request("user", null)));
    }

    /** Signs in again with the stored credentials; true when a user was loaded. */
    public boolean reloadUser(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        // Both are cleared before the attempt, so any failure below leaves the account signed out
        // and without a session.
        session = null;
        account.user = null;
        String userName = credentials.getUserName(account);
        String password = credentials.getPassword(account);
        // With no stored user name or password, nothing is sent.
        if (userName == null || password == null) {
            return false;
        }
        try {
            signIn(userName, password);
            loadUser(moduleId);
            return true;
        } catch (Exception ex) {
            ExceptionLogger.log(ex);
            return false;
        }
    }

    /** GET, or POST when a form is given; the body of a 200 answer, else IOException. */
    private String request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.forumUrls.get(moduleId) + path).openConnection();
        try {
            if (session != null) {
                connection.setRequestProperty("Cookie", "session=" + session);
            }
            if (form != null) {
                // Turning on output makes HttpURLConnection send the request as a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            // The "\A" delimiter reads the whole body as one string.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Disconnecting in finally releases the connection on success and on every thrown
            // exception.
            connection.disconnect();
        }
    }
}
