/*
 * Drives login end to end through AppHost against the server that AppTestBase starts. The tests
 * check what a login writes into SharedPreferences. They also check how a later launch with the
 * stored login behaves when the server's merchant record changes, loses a field or gets no answer.
 * Others check that the main screen's tabs switch titles and show today's consumption count, and
 * that logout clears the cookies so the next launch asks for a login.
 */
package com.renbetro.client.customer;

import com.google.gson.JsonObject;
import com.renbetro.client.customer.activity.LoginActivity;
import com.renbetro.client.customer.activity.MainActivity;
import com.renbetro.client.customer.application.RenbetroApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in, the stored login, the main screen's tabs and logging out, against the stand-in server. */
public class AccountTest extends AppTestBase {

    @Test
    public void loginOpensMainAndStoresWhatTheAppReads() {
        // Preference files and keys are checked by name, so renaming any of them in the app breaks
        // this test.
        logIn();
        assertEquals("Harbour View Hotel", prefs("userinfo").getString("username", ""));
        assertEquals("1001", prefs("userinfo").getString("uid", ""));
        assertEquals("2001", prefs("user").getString("customer_id", ""));
        assertEquals("1", prefs("user").getString("is_can_payment", ""));
        assertTrue(prefs("bluetooth").getBoolean("is_can_print", false));
        assertFalse(prefs("cookie").getString("date1", "").isEmpty());
        assertTrue(prefs("cookie").contains("sid"));
    }

    @Test
    public void wrongPasswordShowsTheServersInfo() {
        host.launch();
        type(R.id.et_account_login, "merchant");
        type(R.id.et_password_login, "wrong");
        click(R.id.btn_login);
        host.until(() -> "Wrong account or password".equals(toast()));
        assertTrue(current() instanceof LoginActivity);
    }

    @Test
    public void storedLoginOpensMainUntilThePasswordChanges() {
        logIn();
        // A new AppHost launches the launcher again with the preferences this test already stored;
        // the started list proves the login screen was skipped.
        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.current() instanceof MainActivity);
        assertEquals(Arrays.asList("WelcomeActivity", "MainActivity"), again.started);

        // Changing the merchant's password on the server makes the stored login fail, so the third
        // launch lands on LoginActivity.
        server.merchant("merchant").addProperty("password", "changed");
        AppHost third = new AppHost();
        third.launch();
        assertTrue(third.current() instanceof LoginActivity);
    }

    @Test
    public void storedLoginWhoseAnswerLacksAFieldGoesToLogin() {
        logIn();
        server.merchant("merchant").remove("is_can_print");
        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.current() instanceof LoginActivity);
    }

    @Test
    public void storedLoginWithoutAnAnswerGoesToLoginAndKeepsThePasswordFromAnalytics() {
        logIn();
        // With the server stopped, the stored login gets no answer. The MobclickAgent log must
        // still record the login event but never contain the password that logIn typed.
        server.stop();
        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.current() instanceof LoginActivity);
        String sent = String.valueOf(ShadowLog.getLogsForTag("MobclickAgent"));
        assertTrue(sent, sent.contains("url_loginEvent"));
        assertFalse(sent, sent.contains("123456"));
    }

    @Test
    public void tabsSwitchAndShowTodaysConsumptions() {
        JsonObject used = new JsonObject();
        used.addProperty("uid", "1001");
        // The consumption is stamped with the current time, so it falls within today and the home
        // count should read 1.
        used.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        server.data().getAsJsonArray("consumptions").add(used);
        logIn();
        host.until(() -> "1".equals(text(R.id.consume_number)));

        click(R.id.tv_tab_message);
        assertEquals(string(R.string.message_center), text(R.id.title_tv_center));
        click(R.id.tv_tab_mine);
        assertEquals(string(R.string.mine), text(R.id.title_tv_center));
        assertEquals("Harbour View Hotel", text(R.id.tv_merchant_name));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartNeedsLogin() {
        logIn();
        click(R.id.tv_tab_mine);
        click(R.id.ll_exist);
        host.until(() -> current() instanceof LoginActivity);
        // Both places that hold the session are checked: the shared client's cookie store and the
        // cookie preferences file.
        assertTrue(RenbetroApplication.mClient.getCookieStore().getCookies().isEmpty());
        assertTrue(prefs("cookie").getAll().isEmpty());

        AppHost again = new AppHost();
        again.launch();
        assertTrue(again.current() instanceof LoginActivity);
    }
}
