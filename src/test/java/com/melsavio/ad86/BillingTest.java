/*
 * Checks the Plus purchase paths: PlusService mirroring the subscription into the system setting
 * qyxc, the buy button when no billing is available, the free-trial and no-thanks buttons, and how
 * purchase-result and finish events on the default EventBus close screens.
 */
package com.melsavio.ad86;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.melsavio.ad86.util.CZSDKConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static com.melsavio.ad86.AppTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plusServiceMirrorsSubscriptionIntoSettingAndRechecksOnNetwork() throws Exception {
        // The service is only created; no start command is delivered.
        PlusService service = Robolectric.buildService(PlusService.class).create().get();
        // getInt without a default throws SettingNotFoundException if the setting is missing, so
        // creating the service must already have written 0.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "qyxc"));
        service.listener.onPurchRecordListener(true);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "qyxc"));
        // Fires every registered network callback with a null network. The recheck this triggers
        // must leave the setting at 0 again.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "qyxc"));
    }

    @Test
    public void buyWithoutBillingOpensVipPageAndStartsVipCheck() throws Exception {
        Locale.setDefault(Locale.US);
        // Waits for the config so that the buy click has a VIP URL to open.
        waitFor(() -> !CZSDKConfig.getVipUrl().isEmpty());
        PromoteActivity promote = Robolectric.setupActivity(PromoteActivity.class);
        // Drops the PlusService start from app launch, so the next service read is the one the
        // click starts.
        shadowOf(app).clearStartedServices();
        promote.findViewById(R.id.plus_home_buy).performClick();
        // The click must start both a checkVip command to PlusService and a browser view of the
        // VIP URL.
        Intent check = shadowOf(promote).getNextStartedService();
        assertEquals(PlusService.class.getName(), target(check));
        assertEquals("checkVip", check.getStringExtra("extra_intent"));
        Intent browser = shadowOf(promote).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8086/vip", browser.getDataString());
    }

    @Test
    public void freeTrialFallsBackToFreeVipAndNoThanksShowsAdAndClose() {
        Locale.setDefault(Locale.US);
        PromoteActivity promote = Robolectric.setupActivity(PromoteActivity.class);
        promote.findViewById(R.id.plus_home_free).performClick();
        assertEquals(FreeVipActivity.class.getName(), target(shadowOf(promote).getNextStartedActivity()));
        promote.findViewById(R.id.plus_no_thanks).performClick();
        assertEquals(GoogleAdActivity.class.getName(), target(shadowOf(promote).getNextStartedActivity()));
        // With the ad and close control shown, back must be ignored, and only the close button
        // finishes the screen.
        promote.onBackPressed();
        assertFalse(promote.isFinishing());
        promote.findViewById(R.id.close).performClick();
        assertTrue(promote.isFinishing());
    }

    @Test
    public void purchaseSuccessLeavesOnlyMainAndFailureLeavesScreensOpen() {
        PromoteActivity promote = Robolectric.setupActivity(PromoteActivity.class);
        GooglePlusActivity plus = Robolectric.setupActivity(GooglePlusActivity.class);
        // A failed result must leave both screens open.
        EventBus.getDefault().post(new GooglePlusPurchResult(false));
        assertFalse(promote.isFinishing() || plus.isFinishing());
        EventBus.getDefault().post(new GooglePlusPurchResult(true));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Each screen started its own MainActivity, so the intent is read from each screen's own
        // shadow.
        for (BaseActivity screen : new BaseActivity[]{promote, plus}) {
            assertTrue(screen.isFinishing());
            Intent main = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), target(main));
            assertEquals(flags, main.getFlags() & flags);
        }
        // A fresh PromoteActivity checks that EventFinish on its own also closes it.
        PromoteActivity other = Robolectric.setupActivity(PromoteActivity.class);
        EventBus.getDefault().post(new EventFinish());
        assertTrue(other.isFinishing());
    }
}
