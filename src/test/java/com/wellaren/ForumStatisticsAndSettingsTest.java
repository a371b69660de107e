/*
 * Starts the forum statistics and settings activities under Robolectric against the ForumServer
 * that ForumTestBase runs. The statistics tests read the stats card row by row, and check the
 * empty view and toast when no server answers. The settings tests save a signature through the
 * first preference's edit dialog and read it back from the default shared preferences.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.okinawa.news212411.R;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsAndSettingsTest extends ForumTestBase
{
    /**
     * setup() takes the activity through create, start and resume. ForumTestBase runs AsyncTask
     * work on the calling thread, so each load's background part finishes inside this call.
     */
    private Activity start(Class<? extends Activity> type, Intent intent)
    {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    @Test
    public void statisticsAreCountedFromTheServersData()
    {
        Activity activity = start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L));
        // In ForumServer's /statistics, Online is sessions plus guests: nobody is signed in, and
        // this test's own request from the loopback address counts as the one guest.
        assertEquals(asList("Statistics", "Threads", "4", "Posts", "8", "Members", "4", "Active members", "3",
                "Online", "1", "Guests online", "1"), texts(activity.findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void statisticsShowTheEmptyViewAndTheReasonWhenTheServerIsUnreachable()
    {
        // With the server stopped the statistics request fails, so the stats card must be gone and
        // a toast raised.
        server.stop();
        Activity activity = start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", 1L));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    private void typeSignature(long moduleId, String signature)
    {
        Activity activity = start(ForumSettingsActivity.class, new Intent().putExtra("ARG_MODULE_ID", moduleId));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 0 is the signature preference; clicking it opens the edit dialog that is read
        // next.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(signature);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the positive button posted to the main looper before the preferences are
        // read.
        idle();
    }

    @Test
    public void theSignatureIsStoredPerModule()
    {
        typeSignature(5, "Five");
        typeSignature(6, "Six");
        assertEquals("Five", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_5", null));
        assertEquals("Six", PreferenceManager.getDefaultSharedPreferences(app).getString("FORUM_SETTINGS_SIGNATURE_6", null));
    }

    @Test
    public void settingsWithoutAModuleFinish()
    {
        assertTrue(start(ForumSettingsActivity.class, new Intent()).isFinishing());
    }
}
