/*
 * Checks GoogleAdActivity's close control in its two modes, chosen by the sp_google_ad preference,
 * with no server running. The main looper's clock is advanced by hand, so the delay before the
 * close control appears can be tested to the tenth of a second.
 */
package com.melsavio.ad86;

import android.os.Looper;
import android.view.View;

import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Test
    public void unityModeFailureShowsCloseAtOnceAndCloseEndsScreen() {
        // With the preference false, the close container must be visible straight after setup,
        // before any looper time passes.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "sp_google_ad", false);
        GoogleAdActivity ad = Robolectric.setupActivity(GoogleAdActivity.class);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_container).getVisibility());
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void googleModeShowsCloseAfterSixSecondsIgnoresBackAndEndsOnEventFinish() {
        GoogleAdActivity ad = Robolectric.setupActivity(GoogleAdActivity.class);
        View container = ad.findViewById(R.id.ad_container);
        // 5900 ms and then 100 ms more bracket the six-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertEquals(View.GONE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, container.getVisibility());
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        // isFinishing is checked right after post, so the screen must finish within the post call.
        EventBus.getDefault().post(new EventFinish());
        assertTrue(ad.isFinishing());
    }
}
