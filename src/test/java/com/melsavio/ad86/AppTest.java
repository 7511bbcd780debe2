/*
 * Checks what happens at and around app start against the local server: the service and config
 * loaded at launch, ad broadcasts gated by locale, where the free-VIP screen routes, the exit
 * screen, and the statistics upload.
 */
package com.melsavio.ad86;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.ad86.util.CZSDKConfig;
import com.melsavio.statisticsconfig.StatisticsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the class name of an explicit intent; an intent without a component fails with
     * NullPointerException.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startLoadsConfigStartsPlusServiceAndSendsNewUserToPaywall() throws Exception {
        // The application started this before the test body ran; reading it consumes it.
        assertEquals(PlusService.class.getName(), target(shadowOf(app).getNextStartedService()));
        // The config arrives asynchronously, and the URL must point at the local server on port
        // 8086.
        waitFor(() -> CZSDKConfig.getVipUrl().equals("http://127.0.0.1:8086/vip"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // No one is logged in, so the main screen must forward to the paywall.
        assertEquals(PromoteActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void adBroadcastOpensAdScreenOnlyOutsideChinese() {
        Locale.setDefault(Locale.CHINA);
        // idle lets the receiver run. Under the Chinese locale nothing may start; under the US
        // locale the ad screen must start.
        app.sendBroadcast(new Intent("msg_show_center_ad_window"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        Locale.setDefault(Locale.US);
        app.sendBroadcast(new Intent("msg_show_post_ad_window"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleAdActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void freeVipSendsLoggedOutToLoginAndLoggedInToInvitation() throws Exception {
        Intent next = shadowOf(Robolectric.setupActivity(FreeVipActivity.class)).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), target(next));
        assertEquals("FreeActivity", next.getStringExtra(LoginActivity.EXTRA_FROM));
        login("free@example.com");
        next = shadowOf(Robolectric.setupActivity(FreeVipActivity.class)).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), target(next));
    }

    @Test
    public void exitAppClearsTheTask() {
        ExitActivity.exitApp(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are set while ignoring any others.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void recordedEventReachesServerOnForceUpload() throws Exception {
        StatisticalUtil.onEvent("click_sub", "from test");
        // forceUpload posts on its own thread and the server keeps each raw body, so the test
        // waits for the event's JSON to appear in the collected text.
        StatisticsManager.getInstance(app).forceUpload();
        waitFor(() -> server.stats.toString().contains("{\"event\":\"click_sub\",\"value\":\"from test\"}"));
    }
}
