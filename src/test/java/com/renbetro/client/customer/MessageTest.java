/*
 * Drives the messages tab through the app's screens, with the server's JSON data supplying the
 * messages and recording what the app writes back, such as read state. Most tests start with
 * openMessages, which logs in, opens the tab and waits for a first page of ten rows. They then
 * read rows with row and rows, open one with openRow, and page with pull, which moves the list to
 * its start or end before dragging. Every row position is shifted by the list's header count,
 * because the pull-to-refresh list puts loading views around the adapter's items. push starts the
 * app a second time from its launcher intent, carrying an extra as a notification would.
 */
package com.renbetro.client.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbetro.client.customer.activity.ContainActivity;
import com.renbetro.client.customer.activity.WaitConfirmHotelActivity;
import com.renbetro.client.customer.activity.WaitConfirmSingleActivity;
import com.renbetro.client.customer.activity.WaitReceiveDiscountOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveHotelOrderActivity;
import com.renbetro.client.customer.activity.WaitReceiveSingleOrderActivity;
import com.renbetro.client.customer.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab, a message's detail, the order it opens, and a message the app is started with. */
public class MessageTest extends AppTestBase {

    @Test
    public void listShowsReadStatePagesOnAndShowsTheServersInfo() {
        openMessages();
        // Row 0 comes from message 0 and is unread, while row 3 is read, as the server data has
        // them.
        assertEquals(message(0).get("message").getAsString(), row(0, R.id.tv_message_message_center));
        assertEquals(string(R.string.mine_message_unread), row(0, R.id.tv_read_message_center));
        assertEquals(string(R.string.mine_message_read), row(3, R.id.tv_read_message_center));

        // Pulling up at the end adds the second page, bringing twelve rows; a further pull up adds
        // nothing and toasts no_more_data.
        pull(false);
        host.until(() -> rows() == 12);
        pull(false);
        host.until(() -> string(R.string.no_more_data).equals(toast()));
        assertEquals(12, rows());

        // The first server message is replaced by a copy with a new id and text, so the pull down
        // must reload the first page from scratch: ten rows again, with the new text on top.
        JsonObject latest = message(11).deepCopy();
        latest.addProperty("id", "5013");
        latest.addProperty("message", "New order 80005 was changed.");
        server.data().getAsJsonArray("messages").set(0, latest);
        pull(true);
        host.until(() -> rows() == 10 && "New order 80005 was changed.".equals(row(0, R.id.tv_message_message_center)));

        // With the logged-in merchant removed from the server data, the next refresh is answered
        // with a not-logged-in error, and the app shows it as a toast.
        server.data().getAsJsonArray("merchants").remove(server.merchant("merchant"));
        pull(true);
        host.until(() -> "not logged in".equals(toast()));
    }

    @Test
    public void aFailedPullUpAsksForItsPageAgain() {
        openMessages();
        // While this path fails, the pull up only ends its refreshing; the second pull must still
        // reach twelve rows, so the failed page is asked for again rather than skipped.
        server.failing.add("mobile_message/messagelist");
        pull(false);
        host.until(() -> !ptr().isRefreshing());
        server.failing.clear();
        pull(false);
        host.until(() -> rows() == 12);
    }

    @Test
    public void detailUnderlinesTheOrderNumberAndMarksTheMessageRead() {
        openMessages();
        openRow(0);
        assertTrue(current() instanceof ContainActivity);
        assertEquals(string(R.string.message_detail), text(R.id.title_tv_center));
        // Message 0's text holds order number 80001, and that run of digits is the one underlined.
        assertEquals("80001", underlined());
        // Opening the detail writes is_read back to the server data, so after going back a pull
        // down shows row 0 as read.
        host.until(() -> "1".equals(message(0).get("is_read").getAsString()));

        click(R.id.rl_title_left);
        pull(true);
        host.until(() -> string(R.string.mine_message_read).equals(row(0, R.id.tv_read_message_center)));
    }

    @Test
    public void underlineTakesTheFirstRunOfTenDigitsElseTheLastRun() {
        // Each text traces one case: the first yields the ten-digit run "1234567890", the second
        // has no ten-digit run and yields its last run "6", and the third has no digits, so its
        // single span covers empty text.
        message(0).addProperty("message", "Ref 12345678901, order 1234567890, 3 nights");
        message(1).addProperty("message", "Room 12 for order 345 and 6");
        message(2).addProperty("message", "No order number here");
        openMessages();
        String[] expected = {"1234567890", "6", ""};
        for (int i = 0; i < expected.length; i++) {
            openRow(i);
            assertEquals(expected[i], underlined());
            // Back to the list, so the next openRow finds it current.
            click(R.id.rl_title_left);
        }
    }

    @Test
    public void textOpensTheScreenPickedByTypeAndConfirmation() {
        openMessages();
        // Rows 0 to 4 each lead to a different order screen, chosen by the message's type and
        // confirmation state.
        Class<?>[] screens = {WaitConfirmHotelActivity.class, WaitConfirmSingleActivity.class,
                WaitReceiveHotelOrderActivity.class, WaitReceiveDiscountOrderActivity.class,
                WaitReceiveSingleOrderActivity.class};
        for (int i = 0; i < screens.length; i++) {
            openRow(i);
            click(R.id.tv_message);
            Activity order = current();
            assertEquals(screens[i], order.getClass());
            // The order screen gets order_id as the "id" extra and type_id as the "type" extra.
            assertEquals(message(i).get("order_id").getAsString(), order.getIntent().getStringExtra("id"));
            assertEquals(message(i).get("type_id").getAsString(), order.getIntent().getStringExtra("type"));
            String orderId = message(i).get("order_id").getAsString();
            // Waits until the order screen has loaded and shows the order id.
            host.until(() -> AppHost.screen(order).contains(orderId));
            // Two steps back: out of the order screen, then out of the message detail.
            click(R.id.rl_title_left);
            click(R.id.rl_title_left);
        }
    }

    @Test
    public void startedWithAPushedMessageOpensItsDetail() {
        // Message 1's JSON is the extra, and the app passes through the welcome and main screens
        // before opening its detail.
        AppHost pushed = push(message(1).toString());
        assertEquals(Arrays.asList("WelcomeActivity", "MainActivity", "ContainActivity"), pushed.started);
        TextView shown = (TextView) pushed.current().findViewById(R.id.tv_message);
        assertEquals(message(1).get("message").getAsString(), shown.getText().toString());
        pushed.until(() -> "1".equals(message(1).get("is_read").getAsString()));
    }

    @Test
    public void aPushedTextThatIsNotAMessageOpensNothingWhenTapped() {
        // Plain text that is not a message's JSON still opens the detail, but tapping its text
        // starts no other screen.
        AppHost pushed = push("Order 80001 was changed");
        Activity detail = pushed.current();
        detail.findViewById(R.id.tv_message).performClick();
        pushed.settle();
        assertSame(detail, pushed.current());
    }

    /** Logs in, then starts the app again as a push notification does, with this extra. */
    private AppHost push(String extra) {
        // Logs in first, so the relaunch finds a logged-in session and goes past the login screen.
        logIn();
        AppHost pushed = new AppHost();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Constants.EXTRA_BUNDLE, extra);
        RuntimeEnvironment.getApplication().startActivity(intent);
        pushed.until(() -> pushed.current() instanceof ContainActivity);
        return pushed;
    }

    private JsonObject message(int index) {
        return server.data().getAsJsonArray("messages").get(index).getAsJsonObject();
    }

    private void openMessages() {
        logIn();
        click(R.id.tv_tab_message);
        host.until(() -> rows() == 10);
    }

    private PullToRefreshListView ptr() {
        return (PullToRefreshListView) AppHost.shown(current().getWindow().getDecorView(), R.id.lv_message);
    }

    private ListView list() {
        return ptr().getRefreshableView();
    }

    /** Message rows, without the list's loading header and footer. */
    private int rows() {
        ListView lv = list();
        // The adapter's count includes the list's header and footer views, so both are subtracted;
        // for example 12 counted entries with one header and one footer give 10 rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private String row(int index, int id) {
        ListView lv = list();
        int position = index + lv.getHeaderViewsCount();
        // Passing null instead of a recycled view makes the adapter build a fresh row for this
        // position.
        View v = lv.getAdapter().getView(position, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void openRow(int index) {
        ListView lv = list();
        int position = index + lv.getHeaderViewsCount();
        // The id argument is the position, matching what the click listener is given.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        host.until(() -> current() instanceof ContainActivity);
    }

    /** The text of the message detail's underlined span. */
    private String underlined() {
        Spanned text = (Spanned) ((TextView) current().findViewById(R.id.tv_message)).getText();
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // Exactly one underline span is expected, even when it covers no text.
        assertEquals(1, spans.length);
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    /** Drags the list down from its top (pull down) or up at its end (pull up), as a finger does. */
    private void pull(boolean down) {
        ListView lv = list();
        // For a pull up this selects the last message row, skipping footers, so the list sits at
        // its end; the 100 ms idle lets that scroll settle before the drag.
        lv.setSelection(down ? 0 : lv.getCount() - 1 - lv.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A pull down drags from y 50 to y 330; a pull up drags the other way.
        drag(ptr(), down ? 50 : 330, down ? 330 : 50);
    }
}
