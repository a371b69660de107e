/*
 * Reads four settings from app resources once, in the constructor, into a single Config that
 * others read through the public config field.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.res.Resources;

import com.okinawa.news212411.R;

/**
 * The app's settings, read from res/values/config.xml.
 */
public final class ConfigManager
{
    public final Config config = new Config();

    /**
     * Resources throws NotFoundException for a missing entry. The module id is read as an int and
     * widened to long.
     */
    public ConfigManager(Context context)
    {
        Resources resources = context.getResources();
        config.PrimaryBgColor = resources.getString(R.string.config_primary_bg_color);
        config.ActionBarBgColor = resources.getString(R.string.config_action_bar_bg_color);
        config.ForumModuleId = resources.getInteger(R.integer.config_forum_module_id);
        config.ForumServerUrl = resources.getString(R.string.config_forum_server_url);
    }

    /**
     * Public mutable holder whose values come from the constructor above.
     */
    public static final class Config
    {
        /** "DARK" for the dark layouts; any other value gives the light ones. */
        public String PrimaryBgColor;
        /** A colour that Color.parseColor reads, such as "#3F51B5". */
        public String ActionBarBgColor;
        /** The forum module that the main screen shows. */
        public long ForumModuleId;
        /** The forum module's server, without a trailing slash. */
        public String ForumServerUrl;
    }
}
