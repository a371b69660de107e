/*
 * Profile screen: HostActivity hands the intent's extras to the new ForumProfileTabFragment as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.HostActivity;
import com.wellaren.forum.account.ForumProfileTabFragment;

public final class ForumProfileActivity extends HostActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new ForumProfileTabFragment();
    }
}
