/*
 * Per-forum state that ForumDataManager fills: the server's feature flags, the signed-in user and
 * the statistics. Each check answers false while forumInfo is null, so a module whose info is not
 * loaded offers nothing.
 */
package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

/**
 * One forum of the app: what its server told of it, who is signed in, and its statistics. Each
 * forum-info flag is "1" for yes.
 */
public final class ForumModule
{
    public final long id;
    public ForumInfo forumInfo;
    /**
     * Set by loadForumAccount, which also sets it to null when /me is refused.
     */
    public User currentUser;
    public ForumStatistics statistics;

    public ForumModule(long id)
    {
        this.id = id;
    }

    public boolean isSignedIn()
    {
        return currentUser != null;
    }

    /** Whether guests may search. */
    public boolean canSearch()
    {
        // Only the exact string "1" counts; "true", "01" or null give false.
        return forumInfo != null && "1".equals(forumInfo.guestSearchEnabled);
    }

    public boolean hasMessages()
    {
        return forumInfo != null && "1".equals(forumInfo.messagesEnabled);
    }

    public boolean hasConversations()
    {
        return forumInfo != null && "1".equals(forumInfo.conversationsEnabled);
    }

    public boolean isPeopleHidden()
    {
        return forumInfo != null && "1".equals(forumInfo.peopleHidden);
    }

    public static final class ForumInfo
    {
        /**
         * Raw strings from the server, each null when its key was absent.
         */
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String peopleHidden;
    }

    public static final class User
    {
        public String name;
        public String userId;
        public String avatarUrl;
    }
}
