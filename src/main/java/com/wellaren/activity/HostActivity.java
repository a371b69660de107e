/*
 * Hosts one fragment, made by the subclass, in the activity's content area after the action bar is
 * coloured. On a recreation the fragment manager restores the fragment, so a new one is added only
 * on a fresh start.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.core.ActivityHelper;

/**
 * An activity showing one fragment under the configured action bar colour. A fragment made without
 * arguments gets the activity's extras.
 */
public abstract class HostActivity extends AppCompatActivity
{
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityHelper.apply(this);
        if (savedInstanceState == null)
        {
            Fragment fragment = createFragment();
            // After this step getArguments is never null: the fragment gets the intent's extras,
            // or an empty Bundle when there are none. Arguments the subclass already set are kept.
            if (fragment.getArguments() == null)
                fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
