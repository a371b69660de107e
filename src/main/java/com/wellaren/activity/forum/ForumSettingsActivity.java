/*
 * Settings screen: HostActivity gives the argument-less ForumSettingsFragment the intent's extras.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.HostActivity;
import com.wellaren.forum.account.ForumSettingsFragment;

public final class ForumSettingsActivity extends HostActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new ForumSettingsFragment();
    }
}
