/*
 * Creates the shared managers once per process, and screens reach them by casting
 * getApplicationContext. ForumDataManager is built after ConfigManager because it reads the server
 * URL from it.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumDataManager;

/**
 * The app's Application: holds the settings, the forum data and the stored sign-in for every screen.
 */
public final class ApplicationContext extends Application
{
    public ConfigManager configManager;
    public ForumDataManager forumDataManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate()
    {
        super.onCreate();
        configManager = new ConfigManager(this);
        forumDataManager = new ForumDataManager(configManager);
        credentialStore = new CredentialStore(this);
    }
}
