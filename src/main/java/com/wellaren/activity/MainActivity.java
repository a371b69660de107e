/*
 * Launcher screen that hosts ForumAccountFragment, giving it the module id from the app's settings
 * as ARG_MODULE_ID.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account of the configured forum module. */
public final class MainActivity extends HostActivity
{
    @Override
    protected Fragment createFragment()
    {
        Bundle args = new Bundle();
        // The cast needs the app's Application to be ApplicationContext. Because arguments are set
        // here, HostActivity does not replace them with the intent extras.
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the account as it now stands: the options menu offers search by the sign-in state. */
    public void updateNavigation()
    {
        // Makes the options menu rebuild so that it reflects the current account.
        supportInvalidateOptionsMenu();
    }
}
