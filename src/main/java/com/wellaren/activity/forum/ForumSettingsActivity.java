package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen the account page starts; its content is not part of this app yet. */
public class ForumSettingsActivity extends AppCompatActivity {
}
