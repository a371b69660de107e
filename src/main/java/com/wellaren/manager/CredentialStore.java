/*
 * Keeps per-module user names and passwords in a private SharedPreferences file, keyed by a prefix
 * plus the module id, e.g. USER_NAME_1 and PASSWORD_1 for module 1. Writes use apply, so a
 * following get sees them at once while disk comes later.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password that sign in to each forum module, kept in SharedPreferences; null
 * removes them.
 */
public final class CredentialStore
{
    private final SharedPreferences preferences;

    public CredentialStore(Context context)
    {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module)
    {
        return preferences.getString("USER_NAME_" + module.id, null);
    }

    public String getPassword(ForumModule module)
    {
        return preferences.getString("PASSWORD_" + module.id, null);
    }

    public void setUserName(ForumModule module, String userName)
    {
        preferences.edit().putString("USER_NAME_" + module.id, userName).apply();
    }

    public void setPassword(ForumModule module, String password)
    {
        preferences.edit().putString("PASSWORD_" + module.id, password).apply();
    }
}
