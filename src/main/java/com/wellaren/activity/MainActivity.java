/*
 * Sets the action bar colour from the config theme and, on first creation only, puts the forum
 * account fragment for the first configured module into the content area. Results of the sign-in
 * and sign-up screens reach that fragment as request 111, and the options menu is then rebuilt.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** Shows the forum account page of the config's forum module. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext context = (ApplicationContext) getApplicationContext();
        // Color.parseColor takes strings such as "#FFEB3B"; an unparsable theme value throws here
        // and stops the activity from starting.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.config.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The map keeps config.json's order, so this is the first forum listed; with no
            // forums, next() throws NoSuchElementException.
            arguments.putLong("ARG_MODULE_ID", context.config.forumUrls.keySet().iterator().next());
            ForumAccountFragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    /** A sign-in (3) or sign-up (7) that went through reloads the page (111) and its menu. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            // The fragment in android.R.id.content is the one added in onCreate; 111 is the code
            // it is handed for a reload.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
            refreshMenu();
        }
    }
}
