package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.okinawa.news212411.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ForumTestBase
{
    private static Activity start()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsSignedOutWithNoServer()
    {
        server.stop();
        Activity activity = start();
        assertEquals(asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }
}
