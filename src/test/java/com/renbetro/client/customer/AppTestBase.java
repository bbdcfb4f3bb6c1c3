package com.renbetro.client.customer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetro.client.customer.application.RenbetroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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
