package com.renbetro.client.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part, as Android would: starts the manifest's launcher activity and every
 * activity the app starts after it, and runs the main looper while the app's background work
 * (AsyncTask, Volley) answers. The app goes where its own code sends it.
 */
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The simple names of the activities started, in order. */
    public final List<String> started = new ArrayList<>();
    /** The activities that another one covers. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Starts the launcher activity the manifest names and settles. */
    public Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        settle();
        return current();
    }

    /** The top activity that is not finishing. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (ActivityController<? extends Activity> c : stack) {
                if (!c.get().isFinishing() && stopped.add(c)) {
                    c.pause().stop();
                }
            }
            started.add(cls.getSimpleName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the finished activities, and resumes the one a finished top activity uncovers. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
                stack.remove(i);
                closed = true;
            }
        }
        if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).restart().resume();
        }
        return closed;
    }

    /** Runs the main looper and starts what the app starts, until it has been quiet a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() - quietSince < 600 && System.currentTimeMillis() < end) {
            boolean busy = false;
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                busy = true;
            }
            busy |= closeFinished();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else {
                sleep();
            }
        }
        main.idle();
    }

    /** Settles until the condition holds, or fails after a while. */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there; it shows:\n" + screen(current()));
            }
            settle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The activity, its title and the texts a person sees on it. */
    public static String screen(Activity a) {
        if (a == null) {
            return "(no activity)";
        }
        StringBuilder sb = new StringBuilder("Activity: ").append(a.getClass().getSimpleName()).append('\n');
        View title = shown(a.getWindow().getDecorView(), R.id.title_tv_center);
        sb.append("Title: ").append(title instanceof TextView ? ((TextView) title).getText() : a.getTitle()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The first view with this id that a person can see, or null. */
    public static View shown(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = shown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }
}
