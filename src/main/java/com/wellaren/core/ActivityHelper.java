/*
 * Colours an activity's action bar from the settings.
 */
package com.wellaren.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class ActivityHelper
{
    /** Colours the activity's action bar as the app's settings say. */
    public static void apply(Activity activity)
    {
        // Needs an AppCompatActivity whose theme provides an action bar, and a colour string
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
        ((AppCompatActivity) activity).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.configManager.config.ActionBarBgColor)));
    }
}
