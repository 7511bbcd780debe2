/*
 * Drives the login, main, invitation and Plus product screens with Robolectric against the
 * PlusServer that ServerTest runs for the whole class. Tests type and click, then call waitFor,
 * which sleeps and idles the main looper until the server's answer has been handled. Accounts,
 * codes and invitations stay on the server between tests, so each test uses its own phone number
 * or e-mail address.
 */
package com.melsavio.ad86;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.ad86.util.LoginUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.melsavio.ad86.AppTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTest {

    /**
     * Casts, so an id naming a view that is not a TextView fails with ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void loginByCodeReachesMainShowingAccountUntilLogout() throws Exception {
        assertEquals(MainActivity.class.getName(), target(login("13800000000")));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("13800000000", text(main.findViewById(R.id.plus_phone)));
        // The new account's plus_expire_at is still empty on the server, so the main screen must
        // report no Plus.
        assertEquals("Plus not purchased", text(main.findViewById(R.id.main_login_state)));
        main.findViewById(R.id.plus_exit).performClick();
        assertFalse(LoginUtil.isLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void codeButtonCountsDownOnlyForValidPhoneAndWrongCodeToasts() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_phone);
        View getCode = login.findViewById(R.id.login_get_token);
        phone.setText("1234");
        assertFalse(getCode.isEnabled());
        phone.setText("wrong@example.com");
        getCode.performClick();
        // idle runs only tasks already due and does not move the clock, so the countdown must
        // still read 59 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(getCode.isEnabled());
        assertEquals("Again in 59 s", text(login.findViewById(R.id.login_get_token)));
        ((EditText) login.findViewById(R.id.login_password)).setText("000000");
        View signIn = login.findViewById(R.id.sign_in_button);
        signIn.performClick();
        // The button stays disabled while a sign-in runs and is enabled again once the answer is
        // handled; waitFor uses that as the end of the attempt.
        assertFalse(signIn.isEnabled());
        waitFor(signIn::isEnabled);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The login is accepted, but the account is gone when the user info is asked for. The wait
        // for the account runs no main-looper callback, so user info is asked for only afterwards.
        server.codes.put("lost@example.com", "123456");
        phone.setText("lost@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        signIn.performClick();
        // At most 300 polls of 10 ms; afterwards /user finds the token but no account behind it.
        for (int i = 0; i < 300 && !server.accounts.containsKey("lost@example.com"); i++) Thread.sleep(10);
        server.accounts.remove("lost@example.com");
        waitFor(signIn::isEnabled);
        // One toast comes from the refused code above and one from the failed user lookup.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }

    @Test
    public void invitationCodeGrantsPlusAndEachErrorKeyShowsItsMessage() throws Exception {
        String friendCode = server.account("friend@example.com").invite_code;
        login("new@example.com");
        InvitationActivity invitation = Robolectric.setupActivity(InvitationActivity.class);
        TextView error = invitation.findViewById(R.id.invation_error);
        // Each row is the typed code and the outcome: null for nothing at all, MainActivity's
        // class name for a started main screen, otherwise the text expected in the error view. Row
        // order matters: the first friendCode grants Plus and sets invited, so the second must get
        // the already-invited message. NOPE can never match, because invite codes are 100000 to
        // 999999 in base 36, that is 255S to LFLR, and N comes after L.
        String[][] cases = {{"", null}, {server.account("new@example.com").invite_code, "不能填写自己的邀请码"},
                {"NOPE", "邀请码无效"}, {friendCode, MainActivity.class.getName()}, {friendCode, "你已不是新用户，无法参加此活动"}};
        for (String[] c : cases) {
            ((EditText) invitation.findViewById(R.id.invation_et)).setText(c[0]);
            invitation.findViewById(R.id.invation_submit).performClick();
            if (c[1] == null) {
                // An empty code gives nothing to wait for, so the test sleeps, idles once and
                // checks that no error and no started screen appeared.
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.INVISIBLE, error.getVisibility());
                assertNull(shadowOf(invitation).getNextStartedActivity());
            } else if (c[1].equals(MainActivity.class.getName())) {
                waitFor(() -> shadowOf(invitation).peekNextStartedActivity() != null);
                assertEquals(c[1], target(shadowOf(invitation).getNextStartedActivity()));
            } else {
                waitFor(() -> error.getVisibility() == View.VISIBLE);
                assertEquals(c[1], error.getText().toString());
            }
        }
        // Only the prefix is checked, not the expiry date that invite() set.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> text(main.findViewById(R.id.main_login_state)).startsWith("Plus purchased\nExpires on "));
    }

    @Test
    public void productRowsComeFromServerConfigAndBackCloses() throws Exception {
        GooglePlusActivity plus = Robolectric.setupActivity(GooglePlusActivity.class);
        ListView list = plus.findViewById(R.id.plus_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 0 must hide its discount and use black time text; row 1 must use white text and show
        // -20% and $3.99.
        View light = list.getAdapter().getView(0, null, list);
        View dark = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, light.findViewById(R.id.item_offset).getVisibility());
        assertEquals(Color.BLACK, ((TextView) light.findViewById(R.id.item_time)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) dark.findViewById(R.id.item_time)).getCurrentTextColor());
        assertEquals("-20%", text(dark.findViewById(R.id.item_offset)));
        assertEquals("$3.99", text(dark.findViewById(R.id.item_price)));
        dark.performClick();
        assertFalse(plus.isFinishing());
        plus.findViewById(R.id.back).performClick();
        assertTrue(plus.isFinishing());
    }
}
