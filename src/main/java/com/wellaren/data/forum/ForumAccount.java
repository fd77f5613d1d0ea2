/*
 * A per-module record that ForumManager keeps and fills. Every feature check reads a ForumConfig
 * string and is false while forumConfig is null.
 */
package com.wellaren.data.forum;

/** A forum module's account: the forum's config and the signed-in user, each null until loaded. */
public class ForumAccount {
    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Signed in here means a user has been loaded; it does not check the manager's session.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        // Only the exact string "1" counts as on; "0", other text or a missing key all give false.
        return forumConfig != null && "1".equals(forumConfig.guestSearch);
    }

    public boolean hasPrivateMessages() {
        return forumConfig != null && "1".equals(forumConfig.messages);
    }

    public boolean hasConversations() {
        return forumConfig != null && "1".equals(forumConfig.conversations);
    }

    public boolean isPeopleHidden() {
        return forumConfig != null && "1".equals(forumConfig.peopleHidden);
    }
}
