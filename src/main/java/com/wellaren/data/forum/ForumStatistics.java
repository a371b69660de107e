/*
 * Counts that loadStatistics fills, one per JSON key of the same name. They are boxed so a missing
 * key stays null rather than 0.
 */
package com.wellaren.data.forum;

/** A forum's counts; null where the server gave none. */
public final class ForumStatistics
{
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
