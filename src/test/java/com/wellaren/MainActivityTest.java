/*
 * Checks the main screen's account and forum cards, its colours and its options menu against what
 * ForumServer reports. Each test changes server.info or the stored credentials, then starts a
 * fresh MainActivity with start() and reads the cards as text lists with texts() or clicks them
 * with tap(). Started activities are read back from Robolectric's shadows to check their class,
 * extras and request codes. The server's session count shows whether sign-in and sign-out reached
 * it.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.okinawa.news212411.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.manager.ForumDataManager;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends ForumTestBase
{
    private Activity start(String userName, String password)
    {
        // Each start builds a new ForumDataManager, so the activity does not reuse the manager of
        // the previous start and changes to server.info made between starts are expected to show.
        app.forumDataManager = new ForumDataManager(app.configManager);
        ForumModule module = app.forumDataManager.getForumModule(1);
        // Null name and password mean signed out; the credentials are stored for module 1 before
        // the activity is built.
        app.credentialStore.setUserName(module, userName);
        app.credentialStore.setPassword(module, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ViewGroup card(Activity activity, int id)
    {
        return (ViewGroup) activity.findViewById(id);
    }

    /** The options menu as the activity builds it for its action bar. */
    private static Menu menu(Activity activity)
    {
        // The activity fills a fresh MenuBuilder through onCreatePanelMenu, as it does for its
        // action bar, so the items and icons can be inspected directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void startsSignedOutWithNoServer()
    {
        // With no forum info to read, optional rows are absent: Sign up, shown by default in
        // signedOutCardsFollowTheForumInfo, is missing here.
        server.stop();
        Activity activity = start(null, null);
        assertEquals(asList("Account", "Sign in"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
    }

    private void assertColors(Activity activity, int titleColor, int refreshIcon)
    {
        TextView title = card(activity, R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(titleColor), title.getCurrentTextColor());
        // getCreatedFromResId gives the drawable resource the refresh icon came from, which tells
        // the white icon from the black one.
        assertEquals(refreshIcon, shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void layoutsAndIconsFollowTheConfiguredColors()
    {
        // The icons are coloured where search is offered.
        server.info.put("guestSearchEnabled", "1");
        assertColors(start(null, null), R.color.theme_light_title, R.drawable.ic_refresh_white_24dp);
        // A DARK primary background with a light action bar colour must switch both the title
        // colour to the dark theme and the refresh icon to black.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        assertColors(start(null, null), R.color.theme_dark_title, R.drawable.ic_refresh_black_24dp);
    }

    @Test
    public void signedOutCardsFollowTheForumInfo()
    {
        Activity activity = start(null, null);
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));

        // signUpEnabled 0 removes Sign up; guestPeopleEnabled 1 adds People for guests, above
        // Statistics.
        server.info.put("signUpEnabled", "0");
        server.info.put("guestPeopleEnabled", "1");
        activity = start(null, null);
        assertEquals(asList("Account", "Sign in"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));

        // peopleHidden wins over guestPeopleEnabled, which is still 1 here.
        server.info.put("peopleHidden", "1");
        activity = start(null, null);
        assertEquals(asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
    }

    @Test
    public void signsInFromStoredCredentials()
    {
        Activity activity = start("alice", "wonderland");
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), texts(card(activity, R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));
        // Exactly one session shows startup signed in once with the stored credentials.
        assertEquals(1, server.sessionCount());

        // With messages off and conversations on, Conversations takes the place of Messages.
        server.info.put("messagesEnabled", "0");
        server.info.put("conversationsEnabled", "1");
        activity = start("alice", "wonderland");
        assertEquals(asList("alice", "Conversations", "Profile", "Sign out"), texts(card(activity, R.id.card_account)));

        // The server answers a wrong password with 403, and the account card shows the signed-out
        // rows, Sign up included.
        activity = start("alice", "wrong");
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
    }

    @Test
    public void tapsStartTheirActivitiesWithExtras()
    {
        Activity activity = start("alice", "wonderland");
        tap(card(activity, R.id.card_account), "Profile");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The user id "1" and the name come from the server's /me answer for alice.
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", intent.getStringExtra("ARG_USER_ID"));

        tap(card(activity, R.id.card_account), "Messages");
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap(card(activity, R.id.card_forum), "Statistics");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));

        activity = start(null, null);
        tap(card(activity, R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Sign in uses request code 3 and Sign up 7, which the test tells apart.
        assertEquals(3, signIn.requestCode);
        tap(card(activity, R.id.card_account), "Sign up");
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void searchIsOfferedWhenSignedInOrGuestsMaySearch()
    {
        // Signed out, search shows only when the forum info has guestSearchEnabled 1.
        assertFalse(menu(start(null, null)).findItem(R.id.menu_search).isVisible());
        server.info.put("guestSearchEnabled", "1");
        assertTrue(menu(start(null, null)).findItem(R.id.menu_search).isVisible());
        // The flag is reset to 0 so the signed-in case below must offer search on its own.
        server.info.put("guestSearchEnabled", "0");

        Menu menu = menu(start("alice", "wonderland"));
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("diving", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("diving", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void signOutEndsTheSessionAndForgetsTheCredentials()
    {
        Activity activity = start("alice", "wonderland");
        tap(card(activity, R.id.card_account), "Sign out");
        // Sign out asks first; the positive button confirms, and idle() runs the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Zero sessions shows the sign-out request reached the server.
        assertEquals(0, server.sessionCount());
        ForumModule module = app.forumDataManager.getForumModule(1);
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        // Search hides again, as for any guest with the default forum info.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());

        // The signed-out rows are checked after a refresh from the menu.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
    }
}
