/*
 * Robolectric tests that drive Home and the collect (repin) screen against the per-test server
 * replacement, then read its store to check what was saved. A shared or browser-opened link
 * reaches Home as an intent, and Home starts the repin screen; the test launches that screen
 * itself, picks a board and confirms. A link on the clipboard instead shows a hint popup on Home
 * that leads to the same screen. The read-log tests scroll the subscriptions list, count rows in
 * the local read-log table, then reopen the list and expect those rows sent to the server and the
 * table emptied.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.server.Store;
import com.mibedex.pento.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Collecting a web link and the read log of my subscriptions. */
public class CollectJobsTest extends PentoTestBase {

    /**
     * Set by each test or by repinScreenFor before subscriptions() runs, since that helper reads
     * it.
     */
    HomeActivity home;

    /** Home as another app or the browser hands it the intent, then the repin screen it opens. */
    Activity repinScreenFor(Intent intent) {
        signIn("xiaoxi@mail.example");
        home = launch(HomeActivity.class, intent);
        idleFor(1500);
        // Robolectric only records activities that Home starts, so the recorded intent is launched
        // by hand below.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RepinActivity.class.getName(), next.getComponent().getClassName());
        return launch(RepinActivity.class, next);
    }

    @Test
    public void collectALinkSharedFromAnotherApp() {
        Activity repin = repinScreenFor(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "这篇不错 http://news.example/a/1?x=2 来自某应用"));
        // the share is handled once: coming back to Home does not open it again
        assertNull(home.getIntent().getAction());
        GridView boards = (GridView) repin.findViewById(R.id.board_grid);
        // The grid fills from the server; cell 0 is not a board, so a count above 1 means the
        // boards have arrived.
        idleUntil(() -> boards.getCount() > 1);
        assertEquals("私藏", texts(boards).get(1));
        boards.performItemClick(boards.getChildAt(1), 1, 1);
        ((EditText) repin.findViewById(R.id.comment_edit)).setText("好文");
        repin.findViewById(R.id.ok_btn).performClick();
        // Waits for the success dialog first, then separately for the screen to finish, so both
        // steps are checked.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && texts(d.getWindow().getDecorView()).contains("收集成功");
        });
        idleUntil(repin::isFinishing);
        Store.Pin pin = store.pins.values().stream().filter(p -> p.source.equals("http://news.example/a/1?x=2"))
                .findFirst().get();
        assertEquals(203, pin.board_id);
        assertEquals("好文", pin.text);
    }

    @Test
    public void collectALinkOpenedFromTheBrowser() {
        Activity repin = repinScreenFor(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("http://blog.example/post/7"), "text/html"));
        // The VIEW intent's data URI is passed on as the RepinUrl extra.
        assertEquals("http://blog.example/post/7", repin.getIntent().getStringExtra("RepinUrl"));
    }

    @Test
    public void collectALinkFromTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "看这个 http://blog.example/post/9"));
        signIn("xiaoxi@mail.example");
        home = launch(HomeActivity.class);
        idleFor(1500);
        // The hint is a popup window, so it is found through the application's shadow, not through
        // Home's views.
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertTrue(texts(hint.getContentView()).contains("http://blog.example/post/9"));
        // read once: the clipboard is emptied
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        hint.getContentView().findViewById(R.id.iv_clipboard_himt_confirm).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The type travels as an int extra holding the enum's ordinal; -1 would mean it was
        // missing.
        assertEquals(RepinActivity.RepinActivityType.URL_REPIN.ordinal(), next.getIntExtra("RepinActivityType", -1));
        assertEquals("http://blog.example/post/9", next.getStringExtra("RepinUrl"));
    }

    /** Opens my subscriptions from the left menu (again). */
    PullToRefreshListView subscriptions() throws InterruptedException {
        Thread.sleep(1100); // the menu ignores a second tap within a second
        home.getSlidingMenu().showMenu(false);
        idleFor(300);
        ListView menu = (ListView) home.findViewById(R.id.lv_left_menu_list);
        // Position 2 of the left menu opens the subscriptions list.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        idleFor(2000);
        PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.pin_list_view);
        // More than 12 rows gives the scroll below enough rows to pass over.
        idleUntil(() -> list.getRefreshableView().getCount() > 12);
        return list;
    }

    int scrollAndCountLogs() throws Exception {
        // Scrolls 1200 px over 200 ms; the next idleFor lets the scroll run to its end.
        subscriptions().getRefreshableView().smoothScrollBy(1200, 200);
        idleFor(1000);
        Thread.sleep(300); // rows are saved on a worker thread
        return new ReadLogDao().getAll().size();
    }

    @Test
    public void readLogIsWrittenWhileScrollingThenSentAndCleared() throws Exception {
        Store.User me = signIn("xiaoxi@mail.example");
        // Page marking is switched on here; nothingIsLoggedWithPageMarkingOff leaves it off and
        // expects 0 rows.
        PreferenceHelper.writePageReadMark(context(), true);
        home = launch(HomeActivity.class);
        int logged = scrollAndCountLogs();
        // How many rows a 1200 px scroll passes depends on row heights, so only a lower bound is
        // checked.
        assertTrue("rows " + logged, logged >= 5);
        // Scrolling only writes locally; nothing reaches the server yet.
        assertTrue(me.read.isEmpty());
        // Reopening the subscriptions sends the logged rows.
        subscriptions();
        assertEquals(0, new ReadLogDao().getAll().size());
        // the newest pins of my subscriptions, now read on the server
        assertEquals(logged, me.read.size());
        assertTrue(me.read.containsAll(Set.of("pin:320", "pin:319", "pin:318")));
    }

    @Test
    public void nothingIsLoggedWithPageMarkingOff() throws Exception {
        signIn("xiaoxi@mail.example");
        home = launch(HomeActivity.class);
        assertEquals(0, scrollAndCountLogs());
    }
}
