package com.renbetro.client.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renbetro.client.customer.application.RenbetroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;

import stubserver.StandInServer;

/**
 * Each test is a fresh start of the app against a fresh stand-in server, on the port the app's
 * server_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected AppHost host = new AppHost();

    /** The app's singletons, which a new process would start without. */
    private static final String[][] SINGLETONS = {
            {"util.LoginUtil", "mLoginUtil"}, {"util.VolleyUtil", "mVolleyUtil"},
            {"util.HttpUtil", "mHttpUtil"}, {"util.ActivityManageUtil", "instance"}};

    @Before
    public void startServer() throws Exception {
        // Statics outlive the previous test's app in this JVM: start as a new process would.
        RenbetroApplication.mClient.getCookieStore().clear();
        for (String[] singleton : SINGLETONS) {
            Field f = Class.forName("com.renbetro.client.customer." + singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        server = new StandInServer(Uri.parse(url).getPort(), StandInServer.DEFAULT_DATA);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Activity current() {
        return host.current();
    }

    protected void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    /** Clicks the view with this id that a person can see. */
    protected void click(int id) {
        AppHost.shown(current().getWindow().getDecorView(), id).performClick();
        host.settle();
    }

    /** The text of the shown view with this id. */
    protected String text(int id) {
        return ((TextView) AppHost.shown(current().getWindow().getDecorView(), id)).getText().toString();
    }

    protected SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types the payment password into the home tab's prompt and confirms it. */
    protected void checkPayPassword(String password) {
        click(R.id.ll_password_check);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        first(dialog, EditText.class).setText(password);
        first(dialog, Button.class).performClick();
        host.settle();
    }

    /** Picks a date range in the records screen's date dialog and confirms it. */
    protected void pickRange(LocalDate from, LocalDate to) {
        click(R.id.btn_select_date);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_start)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        ((DatePicker) dialog.findViewById(R.id.dp_end)).updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        answer(dialog);
    }

    /** Presses a dialog's positive button and lets the app answer. */
    protected void answer(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Drags a finger over the view from one height to another and lets go. */
    protected void drag(View v, float fromY, float toY) {
        float x = v.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, toY, 0));
        host.settle();
    }

    /** Scrolls the shown pull-to-refresh list to its end and pulls it up for more. */
    protected void pullUp(int listId) {
        PullToRefreshListView ptr = (PullToRefreshListView) AppHost.shown(current().getWindow().getDecorView(), listId);
        ListView lv = ptr.getRefreshableView();
        for (int i = 0; i < 20 && !(lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1
                && lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight()); i++) {
            lv.scrollListBy(lv.getHeight() / 2);
        }
        drag(ptr, ptr.getHeight() * 0.9f, ptr.getHeight() * 0.1f);
    }

    /** Drags the list up from its bottom past the footer and lets go, as a finger does. */
    protected void pullUpScroll(int id) {
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) current().findViewById(id);
        ScrollView scroll = ptr.getRefreshableView();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(ptr, ptr.getHeight() - 10, 0);
    }

    /** The first view of this type in the tree, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app and logs in with the seeded account from the login screen. */
    protected Activity logIn() {
        host.launch();
        type(R.id.et_account_login, "merchant");
        type(R.id.et_password_login, "123456");
        click(R.id.btn_login);
        host.until(() -> current().getClass().getSimpleName().equals("MainActivity"));
        return current();
    }
}
