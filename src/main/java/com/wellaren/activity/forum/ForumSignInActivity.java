/*
 * Collects a user name and password and, on each tap, runs a SignInTask off the main thread. The
 * task signs in through the shared ForumManager, stores the credentials for the module's account
 * and loads the user. Success finishes the screen with RESULT_OK, which MainActivity passes on to
 * the page. Failure shows a toast and leaves the screen open for another try.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ml.education.in.hindi.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionLogger;

/** Signs in to the forum of ARG_MODULE_ID, stores the credentials and finishes with RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity {
    private EditText userName;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new task, because the task copies the fields' text when it is
                // constructed.
                new SignInTask().execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask {
        /**
         * These initialisers run on the main thread when onClick constructs the task, so the text
         * is read from the views there and not on the worker thread.
         */
        private final ApplicationContext context = (ApplicationContext) getApplicationContext();
        /**
         * Without the extra this is 0, a module id that config.json may not list.
         */
        private final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        private final String user = userName.getText().toString();
        private final String pass = password.getText().toString();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
            try {
                // getAccount comes first because it also makes this module the manager's current
                // one, so the login request goes to this module's URL.
                ForumAccount account = context.forumManager.getAccount(moduleId);
                context.forumManager.signIn(user, pass);
                // Credentials are stored only after signIn returned; if loadUser then throws, they
                // stay stored although the task reports false.
                context.credentials.setUserName(account, user);
                context.credentials.setPassword(account, pass);
                context.forumManager.loadUser(moduleId);
                return true;
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the Boolean returned by doInBackground.
            if ((Boolean) result) {
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
