/*
 * Helpers shared by the tests. launch builds MainActivity and idles until both cards are visible.
 * idleUntil polls the main looper until a condition holds. page and card turn the cards into text.
 * The start test runs the app against a ForumServer on the port of config.json's module 1 URL and
 * prints the page.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ml.education.in.hindi.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.function.BooleanSupplier;

import forumserver.ForumServer;

/**
 * Starts the app against the forum server stand-in with its shipped data, on config.json's port,
 * and prints the page: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * ForumServer loads its data from this path in both StartApp and ForumAccountFragmentTest.
     */
    public static final String DATA = "stubs/forum-server/forum.properties";

    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The server listens on the port of the configured URL, so the app reaches it without
        // changing its config.
        ForumServer server = new ForumServer(new URL(app.config.forumUrls.get(1L)).getPort(), DATA);
        try {
            System.out.println(page(launch()));
        } finally {
            server.stop();
        }
    }

    /** Starts MainActivity and runs the main looper until both cards show. */
    public static MainActivity launch() {
        // setup() takes the activity through create, start and resume, so onCreate has added the
        // fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cards may be filled later, by work posted back to the main looper, which Robolectric
        // runs only when idled.
        idleUntil(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    public static void idleUntil(BooleanSupplier condition) {
        // The loop runs at most 200 rounds of idling plus a 20 ms sleep, about 4 s, and the sleep
        // lets worker threads post their results.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Each card as "title (row, row)", one a line. */
    public static String page(MainActivity activity) {
        return card(activity, R.id.card_account) + "\n" + card(activity, R.id.card_forum);
    }

    public static String card(MainActivity activity, int id) {
        ViewGroup card = activity.findViewById(id);
        // The header title comes first, then the rows, for example "Account (Sign in, Sign up)".
        StringBuilder text = new StringBuilder(((TextView) card.findViewById(R.id.card_header_title)).getText() + " (");
        for (int i = 1; i < card.getChildCount(); i++) {
            // A separator goes in only before the second and later rows.
            text.append(i > 1 ? ", " : "").append(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText());
        }
        return text + ")";
    }
}
