/*
 * Holds app-wide constants; DisplayMode picks which of a user's topics getUserTopics requests.
 */
package com.wellaren.context;

public final class AppConstants
{
    /** Which of a user's topics a topic list shows. */
    public enum DisplayMode
    {
        StartedBy, RepliedBy
    }
}
