package com.wellaren;

import static org.junit.Assert.assertEquals;

import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @Test
    public void pageShowsWithoutForumServer() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            app.config.forumUrls.put(1L, "http://localhost:" + closed.getLocalPort() + "/");
        }
        assertEquals("Account (Sign in)\nForum (Statistics)", StartApp.page(StartApp.launch()));
    }
}
