/*
 * Robolectric tests of TMT_StartActivity. startTapped builds a new start screen on each call and
 * clicks its start button, so the second call in the first test sees the preferences written after
 * the first call. One test covers the branch on stored preferences and the static profile fields
 * it fills. The other follows the privacy button into TMT_Priv_policy.
 */
package com.pelvorio.unitedstatechat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        RoboSupport.beforeEachTest();
    }

    private static Intent startTapped() {
        Activity start = Robolectric.setupActivity(TMT_StartActivity.class);
        start.findViewById(R.id.start).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunRegistersAndLaterRunLoadsTheProfileAndOpensTheRooms() {
        assertEquals(TMT_ProfilePicActivity.class.getName(), startTapped().getComponent().getClassName());

        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both preference files hold these values before the next
        // start screen is built.
        app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit().putBoolean("FIRSTRUN", false).commit();
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("name", "Ann").putString("imgurl", "file:///a.jpg").putString("userstring", "3").commit();
        assertEquals(TMT_SelectChatroomActivity.class.getName(), startTapped().getComponent().getClassName());
        assertEquals("Ann", TMT_StartActivity.pername);
        assertEquals("file:///a.jpg", TMT_StartActivity.perimgurl);
        // userstring is stored as a string and comes back unchanged in id.
        assertEquals("3", TMT_StartActivity.id);
    }

    @Test
    public void privacyButtonOpensThePolicyInTheWebView() {
        Activity start = Robolectric.setupActivity(TMT_StartActivity.class);
        start.findViewById(R.id.privacybtn).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(TMT_Priv_policy.class.getName(), opened.getComponent().getClassName());

        // The policy screen is built from the very intent the click produced, so it gets any
        // extras the start screen put on it.
        Activity policy = Robolectric.buildActivity(TMT_Priv_policy.class, opened).setup().get();
        WebView wv = policy.findViewById(R.id.wv);
        assertEquals("file:///android_asset/privacy.html", shadowOf(wv).getLastLoadedUrl());
    }
}
