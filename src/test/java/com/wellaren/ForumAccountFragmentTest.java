/*
 * Each test starts a local ForumServer with the shipped data, points module 1 at it and drives
 * MainActivity through Robolectric. The page is read back as text through StartApp.page. Tests
 * change server properties such as "config.membersVisible" to change the server's answers. Because
 * ForumManager keeps a ForumConfig per account, tests set account.forumConfig to null so the next
 * launch fetches it again. Credentials stored before a launch make the page come up signed in, as
 * the signed-in tests show.
 */
package com.wellaren;

import static com.wellaren.StartApp.idleUntil;
import static com.wellaren.StartApp.launch;
import static com.wellaren.StartApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ml.education.in.hindi.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

/** The account page through MainActivity, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * This is the page with the shipped server data and no stored credentials: the account card
     * offers Sign in and Sign up, the forum card People and Statistics.
     */
    private static final String SIGNED_OUT = "Account (Sign in, Sign up)\nForum (People, Statistics)";
    /**
     * Robolectric creates the application for each test, so onCreate builds a fresh config,
     * credentials and manager every time.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    private ForumAccount account;

    @Before
    public void startServer() throws Exception {
        // The server's actual port is read back through port() to build module 1's URL.
        server = new ForumServer(0, StartApp.DATA);
        // This replaces config.json's URL for module 1; the trailing "/" is needed because
        // ForumManager appends paths such as "config".
        app.config.forumUrls.put(1L, "http://localhost:" + server.port() + "/");
        // This is the same account object the page uses, so tests can clear its cached
        // forumConfig.
        account = app.forumManager.getAccount(1);
    }

    @After
    public void stopServer() {
        // The server is stopped after each test so the next test's server starts on its own.
        server.stop();
    }

    @Test
    public void pageShowsWithoutForumServer() throws Exception {
        // The socket is bound to a free port and closed again, so nothing listens there and
        // requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.config.forumUrls.put(1L, "http://localhost:" + closed.getLocalPort() + "/");
        }
        // With no forum config loaded, the page still shows Sign in and Statistics.
        assertEquals("Account (Sign in)\nForum (Statistics)", page(launch()));
        // The failed loads are logged through ExceptionLogger.
        assertFalse(ShadowLog.getLogsForTag("ExceptionLogger").isEmpty());
    }

    @Test
    public void signedOutRowsFollowForumConfig() {
        assertEquals(SIGNED_OUT, page(launch()));
        // "0" turns a setting off; any value other than "1" does.
        server.data.setProperty("config.signUpEnabled", "0");
        server.data.setProperty("config.membersVisible", "0");
        // Without clearing the cached config, the next launch would show the rows of the first
        // launch.
        account.forumConfig = null;
        MainActivity activity = launch();
        assertEquals("Account (Sign in)\nForum (Statistics)", page(activity));
    }

    @Test
    public void signedInRowsFollowForumConfig() {
        server.data.setProperty("config.conversations", "0");
        server.data.setProperty("config.membersVisible", "0");
        // These credentials are stored before launch, so the page signs in with them on start.
        storeCredentials("alice", "wonderland");
        MainActivity activity = launch();
        assertEquals("alice (Messages, Profile, Sign out)\nForum (People, Statistics)", page(activity));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar URL is taken as the server's data gives it, with port 8880, not the test
        // server's port.
        assertTrue(avatar.getController().toString().contains("http://localhost:8880/avatars/alice.png"));

        server.data.setProperty("config.messages", "0");
        server.data.setProperty("config.conversations", "1");
        server.data.setProperty("config.peopleHidden", "1");
        account.forumConfig = null;
        // Messages off and conversations on swap the account rows, and people hidden removes
        // People from the forum card.
        assertEquals("alice (Conversations, Profile, Sign out)\nForum (Statistics)", page(launch()));
    }

    @Test
    public void wrongPasswordShowsSignedOutPage() {
        // Sign-in with these credentials fails, so the page falls back to the signed-out rows.
        storeCredentials("alice", "wrong");
        assertEquals(SIGNED_OUT, page(launch()));
    }

    @Test
    public void darkThemeUsesDarkLayouts() {
        // "DARK" is not a colour string; the test expects the dark layouts, a 0xFF424242 card and
        // white row labels.
        app.config.theme.PrimaryBgColor = "DARK";
        ViewGroup card = launch().findViewById(R.id.card_account);
        assertEquals(0xFF424242, ((ColorDrawable) card.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) card.getChildAt(1).findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void signInThroughTheScreen() {
        MainActivity activity = launch();
        tap(activity, R.id.card_account, "Sign in");
        // Request code 3 is one of the two codes MainActivity.onActivityResult acts on.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // The screen is built from the exact intent sent, so its ARG_MODULE_ID carries over.
        Activity screen = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText("alice");
        ((EditText) screen.findViewById(R.id.password)).setText("wrong");
        screen.findViewById(R.id.sign_in_button).performClick();
        // A failed sign-in shows a toast and leaves the screen open.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.password)).setText("wonderland");
        screen.findViewById(R.id.sign_in_button).performClick();
        // A successful sign-in finishes the screen with RESULT_OK.
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not deliver the result to the caller by itself, so it is handed back
        // here; MainActivity forwards it to the fragment as 111.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The reload finishes on a worker thread, so the test idles until the page shows the user.
        idleUntil(() -> page(activity).startsWith("alice"));
        assertEquals("alice (Messages, Conversations, Profile, Sign out)\nForum (People, Statistics)", page(activity));
    }

    @Test
    public void signOutDropsUserAndCredentials() {
        storeCredentials("alice", "wonderland");
        MainActivity activity = launch();
        tap(activity, R.id.card_account, "Sign out");
        // This confirms sign-out in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes asynchronously; loginUserName turning null shows it is done.
        idleUntil(() -> app.forumManager.loginUserName == null);
        assertNull(app.credentials.getUserName(account));
        assertNull(app.credentials.getPassword(account));
        // After sign-out, a refresh must show the signed-out page and leave no session.
        refresh(activity);
        assertEquals(SIGNED_OUT, page(activity));
        assertFalse(app.forumManager.hasSession());
    }

    @Test
    public void rowTapsStartTheirScreens() {
        MainActivity activity = launch();
        tap(activity, R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-up is started for a result with request code 7, the other code MainActivity acts
        // on.
        assertEquals(7, request.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), request.intent.getComponent().getClassName());
        tap(activity, R.id.card_forum, "People");
        // Screens other than sign-in and sign-up are started through the application context,
        // which adds FLAG_ACTIVITY_NEW_TASK, so they are read from the app's queue.
        started(ForumPeopleActivity.class);
        tap(activity, R.id.card_forum, "Statistics");
        started(ForumStatisticsActivity.class);

        storeCredentials("alice", "wonderland");
        // A new launch after storing credentials shows the signed-in rows.
        activity = launch();
        tap(activity, R.id.card_account, "Messages");
        started(ForumMessageActivity.class);
        tap(activity, R.id.card_account, "Conversations");
        started(ForumConversationActivity.class);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = started(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The user id "7" comes from the server's data for alice.
        assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void refreshReloadsOnlyWhenNoLoadRuns() throws Exception {
        MainActivity activity = launch();
        // This is the baseline of logged failures after launch.
        int failedLoads = ShadowLog.getLogsForTag("ExceptionLogger").size();
        // The first click starts a load; refresh() then clicks again while it may still run and
        // waits for the card to change.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        refresh(activity);
        // The sleep and idle give any second load time to finish and log. The count rising by
        // exactly one shows that only one load ran.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(failedLoads + 1, ShadowLog.getLogsForTag("ExceptionLogger").size());
    }

    @Test
    public void searchFollowsGuestSearchAndSignIn() {
        MainActivity activity = launch();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // A white icon is expected on the shipped action bar colour.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        ((SearchView) search.getActionView()).setQuery("rules", true);
        // Submitting a query starts the search screen with that query.
        assertEquals("rules", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));

        server.data.setProperty("config.guestSearch", "0");
        account.forumConfig = null;
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        activity = launch();
        // With guest search off and no user, search is hidden.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
        storeCredentials("alice", "wonderland");
        refresh(activity);
        search = menu(activity).findItem(R.id.menu_search);
        // Once signed in, search shows even with guest search off.
        assertTrue(search.isVisible());
        // The black icon matches what ColorUtils.getContrastColor picks for "#FFEB3B": 0.299·255 +
        // 0.587·235 + 0.114·59 ≈ 221, which is above 127.5.
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    }

    private void storeCredentials(String userName, String password) {
        app.credentials.setUserName(account, userName);
        app.credentials.setPassword(account, password);
    }

    /**
     * Rows start at child 1, after the header at child 0, as in StartApp.card.
     */
    private static void tap(MainActivity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        for (int i = 1; i < card.getChildCount(); i++) {
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        // A missing label fails the test instead of tapping nothing.
        throw new AssertionError("no row " + label);
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next start from the application's queue, so checks follow the order
        // of the taps.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /**
     * refresh waits until the card object is replaced, which happens when a reload has rebuilt it.
     */
    private static void refresh(MainActivity activity) {
        CardViewNative accountCard = activity.findViewById(R.id.card_account);
        Card before = accountCard.getCard();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idleUntil(() -> accountCard.getCard() != before);
    }

    private static android.view.Menu menu(MainActivity activity) {
        // The menu is rebuilt from the current state and the looper idled before it is read.
        activity.refreshMenu();
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }
}
