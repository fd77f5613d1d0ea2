/*
 * Creates the app-wide objects in onCreate, in dependency order: config first, then credentials,
 * then ForumManager, which needs both. Screens reach them by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.wellaren.forum.ForumManager;

public class ApplicationContext extends Application {
    public AppConfig config;
    public ForumManager forumManager;
    public Credentials credentials;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is set up before any image view is used, with native code disabled in its image
        // pipeline.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
        config = new AppConfig(this);
        credentials = new Credentials(this);
        // The manager is created last because its constructor needs the config and credentials
        // built above.
        forumManager = new ForumManager(config, credentials);
    }

    /** Screens are started on this context, which Android allows only in a new task. */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
