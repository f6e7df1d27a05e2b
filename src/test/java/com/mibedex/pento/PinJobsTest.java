/*
 * Robolectric tests of a pin's page, reached by tapping a pin in Home's recommended feed and
 * checked against the server replacement's store. Each test first calls home(), which fills the
 * shared home field that feed(), page() and the other helpers read. openPin finds the pin in the
 * feed adapter, and shownPage waits until the pin page is on top of Home's fragment stack, its
 * title matches the stored pin, and its WebView has been handed the content. From there, tests
 * open the collect, move, comment and write screens with follow and the menu helpers, drive them,
 * and compare both the page's counters and the store.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.fragment.PinCommentFragment;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.library.pulltoswitch.PullToSwitchScrollView;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Set;

/** Jobs on a pin's page. */
public class PinJobsTest extends PentoTestBase {

    /**
     * Set by home(); every helper that finds views goes through it.
     */
    HomeActivity home;

    /** Home with the recommended feed loaded, for the given user. */
    HomeActivity home(String email) {
        signIn(email);
        home = launch(HomeActivity.class);
        ListView list = feed();
        // More than 3 adapter rows is taken as the feed having loaded from the server.
        idleUntil(() -> list.getAdapter().getCount() > 3);
        return home;
    }

    ListView feed() {
        return ((PullToRefreshListView) home.findViewById(R.id.ptrlv_pento_recommend_item)).getRefreshableView();
    }

    /** Taps the given pin in the recommended feed and waits for its page. */
    View openPin(long pinId) {
        ListView list = feed();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Feed rows are MixBaseModel wrappers; null rows and rows whose model is not a
            // RecommendModel holding a PinModel are skipped.
            Object item = row == null ? null : ((MixBaseModel) row).model;
            if (item instanceof RecommendModel && ((RecommendModel<?>) item).getData() instanceof PinModel
                    && ((PinModel) ((RecommendModel<?>) item).getData()).id == pinId) {
                // The click needs no view, only the adapter position; id 0 is passed as the row
                // id.
                list.performItemClick(null, i, 0);
                // The page counts as shown once its title equals the pin's text in the store.
                return shownPage(store.pins.get(pinId).text);
            }
        }
        throw new AssertionError("pin " + pinId + " not in the feed");
    }

    /** The pin page on top, once it shows the title and the content page has loaded. */
    View shownPage(String title) {
        // The fragment must be on top and already have its view, otherwise page() would return
        // null.
        idleUntil(() -> home.getFragmentNavManager().peekFromStack() instanceof PinDetailFragment
                && page() != null);
        // as a WebView engine would, it reports each page it is handed as loaded
        shadowOf(webView()).performSuccessfulPageLoadClientCallbacks();
        // The title and content arrive after the load callbacks, so both are waited for.
        idleUntil(() -> title.equals(text(page(), R.id.pin_title)) && content() != null);
        idleFor(500);
        return page();
    }

    View page() {
        // Whatever fragment is on top at the moment, so after navigation this can be the comment
        // or user page.
        return home.getFragmentNavManager().peekFromStack().getView();
    }

    WebView webView() {
        return (WebView) page().findViewById(R.id.html_content);
    }

    /** What the page handed its WebView, once it is the pin's content (not the blank page). */
    String content() {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView()).getLastLoadDataWithBaseURL();
        // An empty data string is the blank page, reported as null so waits keep going.
        return load == null || load.data.isEmpty() ? null : load.data;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A further tap on the pin page's buttons, which take one tap a second. */
    static void tapAgain(View button) throws InterruptedException {
        Thread.sleep(1100);
        button.performClick();
    }

    /** A finger pulling the view by dy pixels (positive: down) and letting go. */
    static void pull(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at the view's centre; only y changes.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events 10 ms apart, each a tenth further; for dy = -400 the finger goes up 40
        // px per step to y - 400, and UP follows at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void pinPageShowsContentRelatedAndCollectorsSwitchesAndMarksRead() throws Exception {
        home("amu@mail.example");
        View page = openPin(303);
        List<String> shown = texts(page);
        // These texts are the collector, board, title, source site and the view-original button.
        assertTrue(shown.containsAll(List.of("林小夕", "《私房菜谱》", "红烧肉的做法", "food.example", "查看原文")));
        assertTrue(content().contains("小火慢炖一小时") && content().contains(".text{font-size:16px")
                && content().contains("webviewListener.onResult(urls)"));
        // related pins and who collected it (白桃 into 书房); counts: 1 collected, 3 likes, 2 comments
        assertTrue(shown.containsAll(List.of("三分钟早餐", "白桃", "收录在 书房")));
        // Read in the order collect, like, comment.
        assertEquals(List.of("1", "3", "2"), List.of(text(page, R.id.collect_count),
                text(page, R.id.like_count), text(page, R.id.comment_count)));
        screenshot(home, "pin");
        // The view-original button starts a VIEW intent for the pin's source URL.
        page.findViewById(R.id.show_original).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_VIEW, "http://food.example/article/303"),
                List.of(browser.getAction(), browser.getDataString()));
        // at the end of the content, pulling up switches to the next pin of the feed; at its top,
        // pulling down goes back
        PullToSwitchScrollView content = (PullToSwitchScrollView) page.findViewById(R.id.pin_content);
        // A far-off Y scrolls to the end of the content, where an upward pull switches pins.
        content.getSwitchableView().scrollTo(0, 100000);
        pull(content, -400);
        // Pulling up leads to pin 301, titled 老城区的清晨, on the board 城市漫游.
        assertTrue(texts(shownPage("老城区的清晨")).contains("《城市漫游》"));
        // User 2 (amu) now has both pages they saw marked read on the server: 303 and then 301.
        assertEquals(Set.of("pin:303", "pin:301"), store.users.get(2L).read);
        // The switched-to page starts at the top, so the next downward pull is at its top.
        assertEquals(0, content.getSwitchableView().getScrollY());
        pull(content, 400);
        shownPage("红烧肉的做法");
    }

    /** Opens the collect screen from the pin page and waits for my boards. */
    Activity collect(View page) throws InterruptedException {
        // Sleeps before tapping, so repeated calls stay a second apart from the previous tap.
        tapAgain(page.findViewById(R.id.collect));
        // Home, not the page, starts the repin screen, so it is followed from home.
        Activity repin = follow(home);
        GridView grid = (GridView) repin.findViewById(R.id.board_grid);
        idleUntil(() -> grid.getCount() > 1);
        return repin;
    }

    @Test
    public void collectToMyBoardAndToANewBoard() throws Exception {
        home("amu@mail.example");
        View page = openPin(303);
        Activity repin = collect(page);
        // Cell 0 is the new-board cell, then amu's boards.
        assertEquals(List.of("+ 新建本子", "旅行收集", "每日一笑", "数码控"), texts(repin.findViewById(R.id.board_grid)));
        GridView grid = (GridView) repin.findViewById(R.id.board_grid);
        // Position 3 is 数码控, the board whose id 204 is checked below.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ((EditText) repin.findViewById(R.id.comment_edit)).setText("周末做");
        repin.findViewById(R.id.ok_btn).performClick();
        idleUntil(repin::isFinishing);
        // The collected copy is a new pin of user 2 whose root_id points at pin 303.
        Store.Pin mine = store.pins.values().stream().filter(p -> p.user_id == 2 && p.root_id == 303).findFirst().get();
        assertEquals(List.of(204L, "周末做"), List.of(mine.board_id, mine.text));
        // The open pin page's collect count goes from 1 to 2 without a reload in the test.
        assertEquals("2", text(page, R.id.collect_count));

        // again, to a board made from the collect screen
        repin = collect(page);
        ((GridView) repin.findViewById(R.id.board_grid)).getChildAt(0).findViewById(R.id.add_board).performClick();
        Activity create = follow(repin);
        ((EditText) create.findViewById(R.id.board_name_edit)).setText("下厨房");
        create.findViewById(R.id.right_btn).performClick();
        idleUntil(create::isFinishing);
        // The new board appears at position 1; OK is pressed without picking a cell, and the store
        // check below shows the pin landed on it.
        assertEquals("下厨房", texts(repin.findViewById(R.id.board_grid)).get(1));
        repin.findViewById(R.id.ok_btn).performClick();
        idleUntil(repin::isFinishing);
        Store.Board made = store.boards.values().stream().filter(b -> b.name.equals("下厨房")).findFirst().get();
        assertEquals(2, made.user_id);
        assertEquals(1, store.boardPins(made.id).size());
        // A second collect brings the count from 2 to 3.
        assertEquals("3", text(page, R.id.collect_count));
    }

    /** Taps the given row of the bottom menu that the last tap popped up. */
    void menu(int row) {
        idleFor(300);
        // The bottom menu is a popup window, found through the application's shadow.
        View menu = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.bottom_menu_list)).getChildAt(row).findViewById(R.id.item_btn).performClick();
    }

    @Test
    public void moveAndDeleteMyPin() throws Exception {
        // Signed in as xiaoxi, whose page for pin 303 offers move in row 0 and delete in row 1.
        home("xiaoxi@mail.example");
        View page = openPin(303);
        page.findViewById(R.id.more).performClick();
        menu(0);
        Activity move = follow(home);
        GridView grid = (GridView) move.findViewById(R.id.board_grid);
        idleUntil(() -> grid.getCount() > 1);
        // the pin's own board comes first
        assertEquals(List.of("+ 新建本子", "私房菜谱", "私藏", "城市漫游"), texts(grid));
        // Position 3 is 城市漫游, board 201.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        move.findViewById(R.id.ok_btn).performClick();
        idleUntil(move::isFinishing);
        assertEquals(201, store.pins.get(303L).board_id);
        // The page's board label follows the move.
        assertEquals("《城市漫游》", text(page, R.id.board_name));

        tapAgain(page.findViewById(R.id.more));
        menu(1);
        idleFor(300);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除这条收集吗？"));
        // Confirming closes the pin page; the pin stays in the store with visible set to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        idleUntil(() -> !(home.getFragmentNavManager().peekFromStack() instanceof PinDetailFragment));
        assertEquals(2, store.pins.get(303L).visible);
    }

    @Test
    public void likeAndUnlikeFollowTheServer() throws Exception {
        home("amu@mail.example");
        View page = openPin(303);
        // amu (user 2) is already among the likers, so the first tap unlikes: 3 becomes 2 and the
        // likers become {3, 5}.
        assertEquals("3", text(page, R.id.like_count));
        page.findViewById(R.id.like).performClick();
        idleUntil(() -> "2".equals(text(page, R.id.like_count)));
        assertEquals(Set.of(3L, 5L), store.pins.get(303L).likers);
        // someone else likes it meanwhile; the page shows the server's count
        store.pins.get(303L).likers.add(4L);
        // After user 4 is added on the server, liking again shows 4, the server's count, not 3
        // from adding to the old value.
        tapAgain(page.findViewById(R.id.like));
        idleUntil(() -> "4".equals(text(page, R.id.like_count)));
        assertEquals(Set.of(3L, 5L, 4L, 2L), store.pins.get(303L).likers);
    }

    /** The shown comment row with the given text. */
    static View row(ListView list, String comment) {
        // Only rows the list has laid out are searched, so the comment must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.comment_text);
            // contentEquals compares the text's characters, whether it is a String or a styled
            // CharSequence.
            if (text != null && text.isShown() && comment.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    /** Writes and sends a comment on the screen the last tap opened. */
    void write(String text) {
        Activity write = follow(home);
        ((EditText) write.findViewById(R.id.reply_content_edit_text)).setText(text);
        // The test waits for the write screen to finish, which marks the send as done.
        write.findViewById(R.id.comments_reply_ok_btn).performClick();
        idleUntil(write::isFinishing);
    }

    @Test
    public void commentsReadWriteReplyLikeAndOpenMention() throws Exception {
        home("amu@mail.example");
        View page = openPin(301);
        // The comment button replaces the pin page on top with the comment fragment.
        page.findViewById(R.id.comment).performClick();
        idleUntil(() -> home.getFragmentNavManager().peekFromStack() instanceof PinCommentFragment);
        ListView list = (ListView) page().findViewById(R.id.comment_content);
        // classic and latest comments come from two requests
        idleUntil(() -> list.getChildCount() > 3 && texts(list).contains("精彩评论"));
        // The first six texts are the section header, a reply button, a like count, the author,
        // the time and the comment.
        assertEquals(List.of("精彩评论", "回复", "2", "阿木", "昨天", "好美的光线"), texts(list).subList(0, 6));
        assertTrue(texts(list).containsAll(List.of("最新评论", "在老城区东边", "@白桃:这是哪里？", "这是哪里？")));

        TextView likes = (TextView) row(list, "这是哪里？").findViewById(R.id.comment_user_like);
        likes.performClick();
        // Comment 402 is 这是哪里？; user 2 (amu) is added to its likers, and the row shows 1.
        idleUntil(() -> store.comments.get(402L).likers.contains(2L));
        assertEquals("1", likes.getText().toString());

        // Reply on a comment opens the write screen as a reply to 402; the reply button below
        // writes a plain comment.
        row(list, "这是哪里？").findViewById(R.id.comment_reply_text).performClick();
        write("在东门附近");
        page().findViewById(R.id.reply_btn).performClick();
        write("想去看看");
        idleUntil(() -> texts(list).contains("想去看看"));
        assertTrue(texts(list).contains("@白桃:这是哪里？"));
        // The new comments are those with ids above 408, in the order sent.
        List<Store.Comment> mine = store.comments.values().stream().filter(c -> c.id > 408).toList();
        // The reply keeps 402 as reply_id; the plain comment has 0.
        assertEquals(List.of("在东门附近", 402L, "想去看看", 0L),
                List.of(mine.get(0).text, mine.get(0).reply_id, mine.get(1).text, mine.get(1).reply_id));
        // The count on the pin page behind the comment list shows 5.
        assertEquals("5", text(page, R.id.comment_count));

        // the @nick in a reply opens that user
        TextView mention = (TextView) row(list, "在老城区东边").findViewById(R.id.comment_reply_content);
        ((Spanned) mention.getText()).getSpans(0, mention.length(), ClickableSpan.class)[0].onClick(mention);
        idleUntil(() -> home.getFragmentNavManager().peekFromStack() instanceof UserCenterFragment);
        // The user page shows the nick and two of that user's boards.
        idleUntil(() -> texts(page()).containsAll(List.of("白桃", "胶片时光", "书房")));
    }

    @Test
    public void pinActionsShowWhatFails() throws Exception {
        home("xiaoxi@mail.example");
        View page = openPin(301);
        // moving to the board it is on already
        page.findViewById(R.id.more).performClick();
        menu(0);
        Activity move = follow(home);
        // The move screen starts on the pin's current board, so pressing OK at once asks to move
        // it where it already is.
        idleUntil(() -> ((GridView) move.findViewById(R.id.board_grid)).getCount() > 1);
        move.findViewById(R.id.ok_btn).performClick();
        dialogSays("卡片已保存在此本子中!");
        move.finish();
        // deleted meanwhile (from another device): collecting and liking fail
        store.pins.get(301L).visible = 2;
        // Counted before collecting so the failed collect can be shown to add no pin.
        int pins = store.pins.size();
        Activity repin = collect(page);
        repin.findViewById(R.id.ok_btn).performClick();
        dialogSays("收集失败");
        assertEquals(pins, store.pins.size());
        repin.finish();
        tapAgain(page.findViewById(R.id.like));
        dialogSays("评价内容失败");
        // The like count stays 2 after the failed like.
        assertEquals("2", text(page, R.id.like_count));
        // an empty comment is not sent; a renamed @user is not found
        tapAgain(page.findViewById(R.id.comment));
        idleUntil(() -> home.getFragmentNavManager().peekFromStack() instanceof PinCommentFragment);
        ListView list = (ListView) page().findViewById(R.id.comment_content);
        idleUntil(() -> list.getChildCount() > 3);
        // The reply button opens the write screen, and OK is pressed with nothing typed.
        page().findViewById(R.id.reply_btn).performClick();
        Activity write = follow(home);
        write.findViewById(R.id.comments_reply_ok_btn).performClick();
        dialogSays("评论不能为空！");
        write.finish();
        // Still the 8 comments, so the empty comment was not sent.
        assertEquals(8, store.comments.size());
        // Renaming user 3 means the mention 白桃 no longer matches any nick.
        store.users.get(3L).nick = "白桃子";
        TextView mention = (TextView) row(list, "在老城区东边").findViewById(R.id.comment_reply_content);
        ((Spanned) mention.getText()).getSpans(0, mention.length(), ClickableSpan.class)[0].onClick(mention);
        dialogSays("找不到用户白桃");
        // The lookup fails with a dialog, and the comment page stays on top.
        assertTrue(home.getFragmentNavManager().peekFromStack() instanceof PinCommentFragment);
    }
}
