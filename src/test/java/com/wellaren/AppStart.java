/*
 * Manual run under Robolectric. It stores the optional credentials, builds MainActivity through
 * its lifecycle, polls until the account card is visible, then prints what both cards show.
 * Credentials are written before the activity is built, so they are stored before it starts.
 */
package com.wellaren;

import android.app.Activity;
import android.view.View;

import com.okinawa.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, against the forum server of its settings, and
 * prints what the main screen shows. With -Dstart.user and -Dstart.password it signs in as that
 * user first. Run by hand (README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws InterruptedException
    {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumModule module = app.forumDataManager.getForumModule(app.configManager.config.ForumModuleId);
        // Without -Dstart.user the property is null, which removes any name stored for the module
        // by an earlier run; the password line works the same way.
        app.credentialStore.setUserName(module, System.getProperty("start.user"));
        app.credentialStore.setPassword(module, System.getProperty("start.password"));
        // setup() takes the activity through create, start and resume, so HostActivity.onCreate
        // has added the account fragment.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account loads on a background thread: wait up to ten seconds for its card.
        for (int i = 0; i < 100 && activity.findViewById(R.id.card_account).getVisibility() != View.VISIBLE; i++)
        {
            // Each round sleeps before idle so the worker thread has time to answer. If the card
            // never shows, the loop ends and the cards are printed as they stand.
            Thread.sleep(100);
            ForumTestBase.idle();
        }
        System.out.println("Forum server: " + app.configManager.config.ForumServerUrl);
        System.out.println("Account card: " + ForumTestBase.texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card: " + ForumTestBase.texts(activity.findViewById(R.id.card_forum)));
    }
}
