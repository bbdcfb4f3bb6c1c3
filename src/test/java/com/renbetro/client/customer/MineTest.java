/*
 * Exercises the Mine tab through the logged-in app, using two accounts from the server data:
 * "merchant", whose tab shows the print row, and "teahouse", whose tab does not. logInAs launches
 * the host only when no activity is current, so a test can log out and then call it again. Hotline
 * tests grant or deny CALL_PHONE first, then read the latest alert dialog's list and check the
 * ACTION_DIAL intent the application records. Business-hours tests write start and end times into
 * the server's "mine" data before each opening, because the screen loads them from the server
 * whenever it opens.
 */
package com.renbetro.client.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renbetro.client.customer.activity.BusinessTimeActivity;
import com.renbetro.client.customer.activity.ContainActivity;
import com.renbetro.client.customer.activity.LoginActivity;
import com.renbetro.client.customer.activity.MainActivity;
import com.renbetro.client.customer.util.PermissionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: name and print row, change password, hotline, business hours and about us. */
public class MineTest extends AppTestBase {

    private void logInAs(String account, String password) {
        // No current activity means the app has not been started yet; after a logout the login
        // screen is current, so launch is skipped.
        if (current() == null) {
            host.launch();
        }
        type(R.id.et_account_login, account);
        type(R.id.et_password_login, password);
        click(R.id.btn_login);
        host.until(() -> current() instanceof MainActivity);
        click(R.id.tv_tab_mine);
    }

    private boolean shown(int id) {
        // True when AppHost.shown finds a view with this id under the current window.
        return AppHost.shown(current().getWindow().getDecorView(), id) != null;
    }

    @Test
    public void tabShowsNameAndPrintRowOnlyForAPrintingMerchant() {
        logInAs("merchant", "123456");
        assertEquals("Harbour View Hotel", text(R.id.tv_merchant_name));
        assertTrue(shown(R.id.ll_print_setting));

        // ll_exist logs out and returns to the login screen, so the second account can log in.
        click(R.id.ll_exist);
        host.until(() -> current() instanceof LoginActivity);
        logInAs("teahouse", "654321");
        assertEquals("Old Town Tea House", text(R.id.tv_merchant_name));
        assertFalse(shown(R.id.ll_print_setting));
    }

    private void changePassword(String old, String new1, String new2) {
        type(R.id.et_oldpwd_fragment_chg_pwd, old);
        type(R.id.et_newpwd1_fragment_chg_pwd, new1);
        type(R.id.et_newpwd2_fragment_chg_pwd, new2);
        click(R.id.btn_ok_fragment_chg_pwd);
    }

    @Test
    public void passwordChangeRefusesEmptyDifferingAndWrongOld() {
        logInAs("merchant", "123456");
        click(R.id.rl_merchant_info);
        assertTrue(current() instanceof ContainActivity);
        assertEquals(string(R.string.chg_pwd), text(R.id.title_tv_center));

        // A new password of only spaces counts as empty and gets pwd_not_null; differing new
        // passwords get pwd_not_identical. Both toasts appear at once, with nothing awaited from
        // the server.
        changePassword("123456", "  ", "abc");
        assertEquals(string(R.string.pwd_not_null), toast());
        changePassword("123456", "abc", "abd");
        assertEquals(string(R.string.pwd_not_identical), toast());
        changePassword("111111", "abc", "abc");
        // A wrong old password is refused with the server's own message, the screen stays open,
        // and the stored password is unchanged.
        host.until(() -> "The current password is wrong".equals(toast()));
        assertTrue(current() instanceof ContainActivity);
        assertEquals("123456", server.merchant("merchant").get("password").getAsString());
    }

    @Test
    public void passwordChangeLogsOutAndOnlyTheNewPasswordLogsIn() {
        logInAs("merchant", "123456");
        click(R.id.rl_merchant_info);
        // A successful change logs out to the login screen and toasts chg_pwd_success.
        changePassword("123456", "abc789", "abc789");
        host.until(() -> current() instanceof LoginActivity);
        assertEquals(string(R.string.chg_pwd_success), toast());

        // The old password must now fail with the server's message, and only "abc789" logs in.
        type(R.id.et_account_login, "merchant");
        type(R.id.et_password_login, "123456");
        click(R.id.btn_login);
        host.until(() -> "Wrong account or password".equals(toast()));
        logInAs("merchant", "abc789");
    }

    @Test
    public void passwordChangeWithoutAnAnswerKeepsThePasswordsFromAnalytics() {
        logInAs("merchant", "123456");
        click(R.id.rl_merchant_info);
        // With the server stopped the change cannot be answered and fails with chg_pwd_failed.
        server.stop();
        changePassword("123456", "abc789", "abc789");
        host.until(() -> string(R.string.chg_pwd_failed).equals(toast()));
        // Joins every MobclickAgent log entry into one string; the event must be named, but
        // neither password may appear in it.
        String sent = String.valueOf(ShadowLog.getLogsForTag("MobclickAgent"));
        assertTrue(sent, sent.contains("url_modifyPasswordEvent"));
        assertFalse(sent, sent.contains("123456") || sent.contains("abc789"));
    }

    /** Opens the hotline list and picks row pos; returns the dialog's rows. */
    private List<String> pickHotline(int pos) {
        click(R.id.ll_telPhone);
        // Waits for the hotline dialog, whose list adapter holds one "country:number" string per
        // row.
        host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        // Clicking a row either dials or asks for the call permission, depending on the permission
        // granted.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return rows;
    }

    private static String dialled() {
        // getNextStartedActivity removes and returns the oldest started intent, or null when none
        // was started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was dialled", next);
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        return next.getData().toString();
    }

    @Test
    public void hotlineListsEachNumberAndDialsWithThePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        logInAs("merchant", "123456");
        // Row 2 is the third entry; the dialled URI carries only its number, without the
        // "Cambodia:" label.
        List<String> rows = pickHotline(2);
        assertEquals(Arrays.asList("China:400-820-0000", "Cambodia:00855-23-900-100",
                "Cambodia:00855-63-900-200", "Thailand:0066-2-900-3000"), rows);
        assertEquals("tel:00855-63-900-200", dialled());
    }

    @Test
    public void hotlineWithoutThePermissionAsksForItAndDialsWhenGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        logInAs("merchant", "123456");
        Activity main = current();
        pickHotline(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.no_permission_call), shadowOf(ask).getMessage().toString());
        // Nothing is dialled while the permission is missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The positive button makes the main activity request CALL_PHONE with
        // MY_PERMISSION_REQUEST_CALL.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals(PermissionUtils.MY_PERMISSION_REQUEST_CALL, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Simulates the user granting the request by calling the result callback directly; the app
        // then dials row 0's number.
        main.onRequestPermissionsResult(PermissionUtils.MY_PERMISSION_REQUEST_CALL, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:400-820-0000", dialled());
    }

    @Test
    public void turningTheScreenBeforeTheHotlineAnswersKeepsTheAppRunning() {
        logInAs("merchant", "123456");
        // The tap and the recreate run while synchronized on server, so if the server takes the
        // same lock to answer, the answer arrives only after the activity has been recreated.
        synchronized (server) {
            AppHost.shown(current().getWindow().getDecorView(), R.id.ll_telPhone).performClick();
            current().recreate();
            host.settle();
        }
        host.settle();
        // The app must still show the main screen after that late answer.
        assertTrue(current() instanceof MainActivity);
    }

    private void openHours() {
        click(R.id.ll_business_hours);
        // An empty end time means the hours have not loaded yet, so both conditions are awaited.
        host.until(() -> current() instanceof BusinessTimeActivity && !text(R.id.tv_end_time).isEmpty());
    }

    private void hours(String uid, String start, String end) {
        // Edits the server's hours entry for this uid; openHours then shows the new values.
        JsonObject h = server.data().getAsJsonObject("mine").getAsJsonObject("hours").getAsJsonObject(uid);
        h.addProperty("start_hours", start);
        h.addProperty("end_hours", end);
    }

    @Test
    public void hoursShowTheEndAsTomorrowWhenBeforeTheStart() {
        logInAs("merchant", "123456");
        String tomorrow = string(R.string.tomorrow) + " ";
        // Each case is start, stored end and shown end: an end earlier than the start gets the
        // "tomorrow " prefix, so 10:30 to 10:15 and 18:00 to 02:45 are prefixed while 10:15 to
        // 10:30 is not.
        String[][] cases = {{"09:00", "22:00", "22:00"}, {"10:30", "10:15", tomorrow + "10:15"},
                {"10:15", "10:30", "10:30"}, {"18:00", "02:45", tomorrow + "02:45"}};
        for (String[] c : cases) {
            hours("1001", c[0], c[1]);
            openHours();
            assertEquals(c[0], text(R.id.tv_start_time));
            assertEquals(c[2], text(R.id.tv_end_time));
            // Leaves the screen so the next case reopens it and loads the edited hours.
            click(R.id.rl_title_left);
        }
        // A merchant who prints gets no wheel.
        openHours();
        // The latest dialog must be the same object after the tap, so no wheel opened.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.tv_start_time);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wheelSetsATimeAndOkSavesItForTheNextOpening() {
        logInAs("teahouse", "654321");
        openHours();
        // Teahouse's stored end falls before its start and is shown as tomorrow's 02:00.
        assertEquals(string(R.string.tomorrow) + " 02:00", text(R.id.tv_end_time));

        click(R.id.tv_start_time);
        // Child 0 of each wheel list holds the entries, so entry 7 is hour 07 and entry 45 is
        // minute 45, giving "07:45".
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) wheel.findViewById(R.id.hour_list)).getChildAt(0)).getChildAt(7).performClick();
        ((ViewGroup) ((ViewGroup) wheel.findViewById(R.id.minute_list)).getChildAt(0)).getChildAt(45).performClick();
        wheel.findViewById(R.id.tv_time_ok).performClick();
        host.settle();
        // OK closes the wheel and writes the picked time into the start field.
        assertFalse(wheel.isShowing());
        assertEquals("07:45", text(R.id.tv_start_time));

        // ll_rightClick saves to the server and returns to the main screen; reopening shows the
        // saved start and the unchanged end.
        click(R.id.ll_rightClick);
        host.until(() -> current() instanceof MainActivity);
        assertTrue(ShadowToast.showedToast("Business hours saved"));
        openHours();
        assertEquals("07:45", text(R.id.tv_start_time));
        assertEquals(string(R.string.tomorrow) + " 02:00", text(R.id.tv_end_time));
    }

    @Test
    public void aboutUsShowsTheAppsNameAndVersion() {
        logInAs("merchant", "123456");
        click(R.id.ll_about_us);
        assertTrue(current() instanceof ContainActivity);
        assertEquals(string(R.string.mine_about_us), text(R.id.title_tv_center));
        assertEquals(string(R.string.mine_about_app_name), text(R.id.tv_app_name_about));
        // The version line is the mine_about_version format filled with the build's VERSION_NAME.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mine_about_version, BuildConfig.VERSION_NAME), text(R.id.tv_version_about));
    }
}
