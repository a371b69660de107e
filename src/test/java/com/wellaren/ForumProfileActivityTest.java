/*
 * Drives ForumProfileActivity through Robolectric for module 1 and checks the stats card, the tabs
 * and the toasts. The expected texts are what the test server is taken to answer for these users.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.okinawa.news212411.R;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ForumProfileActivityTest extends ForumTestBase
{
    /**
     * Without a user name, both user extras are left out and the fragment gets only ARG_MODULE_ID.
     * With a name, the id is put even when it is null.
     */
    private Activity start(String userName, String userId)
    {
        Intent intent = new Intent(app, ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 1L);
        if (userName != null)
            intent.putExtra("ARG_USER_NAME", userName).putExtra("ARG_USER_ID", userId);
        Activity activity = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        // Called once after setup; the assertions read the views as they stand afterwards.
        idle();
        return activity;
    }

    /**
     * Collects the label of each row; every child after the first must contain a row_label view,
     * or the cast and getText fail.
     */
    private static List<String> labels(Activity activity)
    {
        List<String> labels = new ArrayList<String>();
        ViewGroup card = (ViewGroup) activity.findViewById(R.id.card_profile_stats);
        // Starts at 1 because child 0 is the header with the user's name, as the first assertion
        // of the next test shows.
        for (int i = 1; i < card.getChildCount(); i++)
            labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        return labels;
    }

    @Test
    public void showsANamedUsersRowsInOrder()
    {
        Activity activity = start("alice", "1");
        List<String> texts = texts(activity.findViewById(R.id.card_profile_stats));
        assertEquals("alice", texts.get(0));
        assertEquals(asList("Online", "Last activity", "Joined", "Posts", "Following", "Followers", "Location", "Occupation"),
                labels(activity));
        // texts holds the name first, then label and value for each row: Online sits at 1-2, Last
        // activity at 3-4, Joined at 5-6, and the five rows from Posts to Occupation at 7-16,
        // hence subList(7, 17).
        assertEquals(asList("Online", "No"), texts.subList(1, 3));
        // The occupation value is shown cut short with an ellipsis; the tap below checks that the
        // full value appears as a toast.
        assertEquals(asList("Posts", "3", "Following", "1", "Followers", "3", "Location", "Naha", "Occupation",
                "Professional scuba ..."), texts.subList(7, 17));

        tap((ViewGroup) activity.findViewById(R.id.card_profile_stats), "Occupation");
        assertEquals("Professional scuba diving instructor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheSignedInUserWithoutUserArguments()
    {
        ForumModule module = app.forumDataManager.getForumModule(1);
        // Credentials are stored before start; with no user extras the test expects the stored
        // account's own profile, shown as online.
        app.credentialStore.setUserName(module, "bob");
        app.credentialStore.setPassword(module, "builder");
        List<String> texts = texts(start(null, null).findViewById(R.id.card_profile_stats));
        assertEquals(asList("bob", "Online", "Yes"), texts.subList(0, 3));
    }

    @Test
    public void anUnknownUserGivesTheEmptyViewAndTheServersMessage()
    {
        // A name with a null id, so only the name reaches the query.
        Activity activity = start("zed", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_profile_stats).getVisibility());
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsListTheUsersStartedAndRepliedTopics()
    {
        Activity activity = start("alice", "1");
        assertEquals(asList("Profile", "Started by", "Replies"), texts(activity.findViewById(R.id.tabs)));

        // Page 1, made beside the first, then page 2, made on the way to it; page 0 goes.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Jumping without smooth scrolling and then idling settles the pager; texts(pager) is then
        // expected to hold only the two topic pages' titles.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(asList("Welcome to the forum", "Night diving tips", "Building a garden shed"), texts(pager));
    }
}
