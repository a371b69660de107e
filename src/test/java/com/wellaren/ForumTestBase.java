/*
 * Before each test, starts a ForumServer from the data file on a free loopback port and points the
 * app's configured forum URL at it; after each test, stops it. Subclasses use idle() to run work
 * posted to the main looper, texts() to read a view as a list of strings and tap() to click a card
 * row by its label.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.okinawa.news212411.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Runs the app against the forum server stand-in on a free port, its tasks at once. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase
{
    protected ForumServer server;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception
    {
        // Set before any activity starts, so each AsyncTask's background work runs on the calling
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = ForumServer.start(0, Paths.get("stubs/server/forum-data.txt"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Must come after start(), since only then is the bound port known.
        app.configManager.config.ForumServerUrl = "http://127.0.0.1:" + server.port();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The non-empty texts a view shows, in order: a card's title, then each row's label and value. */
    protected static List<String> texts(View view)
    {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Depth-first, so a parent's text comes before its children's: a card's header title, then
        // each row's label and value.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Taps the row of a card whose label is the given one. */
    protected static void tap(ViewGroup card, String label)
    {
        for (int i = 0; i < card.getChildCount(); i++)
        {
            // Children without a row_label view, such as the header, give null and are skipped.
            TextView rowLabel = card.getChildAt(i).findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label))
            {
                card.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The message lists the card's texts, showing which rows do exist.
        throw new AssertionError("no row " + label + " in " + texts(card));
    }
}
