/*
 * Exercises a signed-in user's centre fragment, reached from Home's left menu, and the fragments
 * it opens: notifications and their targets, the reader and board tabs, another user's centre and
 * private conversations. openMyCentre() sets the shared home field that every other helper reads,
 * so it must run first in each test. Navigation is observed through the top of Home's fragment
 * stack; tap() and back() idle after acting, and each test compares top() with the fragment it
 * expects. Lists are reached through their pull-to-refresh wrappers, searched row by row for text,
 * and refreshed by a simulated finger drag.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.fragment.BoardDetailFragment;
import com.mibedex.pento.fragment.MasterRecFragment;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.PrivateMessageFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.server.Store;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** User centres, notifications and private messages, from Home's left menu. */
public class UserCenterJobsTest extends PentoTestBase {

    /**
     * Set by openMyCentre(); top(), back() and the popup lookups read it.
     */
    private HomeActivity home;

    /** Home with the user signed in; the left menu opened and its header tapped. */
    private Fragment openMyCentre(String email) {
        signIn(email);
        home = launch(HomeActivity.class);
        idleFor(1500);
        // Opens the menu without animation, then idles so its header is ready to tap.
        home.getSlidingMenu().showMenu(false);
        idleFor(500);
        home.findViewById(R.id.ll_left_menu_user).performClick();
        idleFor(2000);
        // The header tap pushes the user's centre onto Home's fragment stack, which top() returns.
        return top();
    }

    private Fragment top() {
        // The fragment most recently pushed on Home's own navigation stack.
        return home.getFragmentNavManager().peekFromStack();
    }

    private Fragment tap(Fragment f, int id) {
        // Clicks a view inside the fragment and idles two seconds; the returned top is the same
        // fragment when the tap only switches a tab.
        f.getView().findViewById(id).performClick();
        idleFor(2000);
        return top();
    }

    private void back() {
        // Sends only the key-down event to Home, whose handling pops the top fragment; tests then
        // check that the centre is on top again.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(1500);
    }

    private static <T extends AbsListView> T list(Fragment f, int id) {
        // The id names a PullToRefreshBase wrapper whose refreshable view is the real list; T
        // comes from the caller's variable, so a wrong type fails at the caller's assignment, not
        // here.
        @SuppressWarnings("unchecked")
        T view = (T) ((PullToRefreshBase<?>) f.getView().findViewById(id)).getRefreshableView();
        return view;
    }

    /** The row of the list (or grid) with a text that holds the given one. */
    private static View row(AbsListView list, String text) {
        // Only rows currently laid out are children, so a row scrolled off screen is not found;
        // eachNotificationOpensItsTarget runs on a 1400dp-tall screen so that all its rows fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return list.getChildAt(i);
            }
        }
        // The error lists every visible text, showing what was on screen instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** A finger drawing the list down from its top and letting go. */
    private void pullDown(Fragment f, int id) {
        // Scrolls to the first row so the wrapper takes the drag as a pull to refresh.
        list(f, id).setSelection(0);
        idleFor(300);
        View pull = f.getView().findViewById(id);
        // Down at y = 10, then twenty moves from 30 to 410 in 20px steps, then up at 410: a 400px
        // drag at x = 100, all stamped with time 0.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 410, 0));
        idleFor(2000);
    }

    /**
     * Unlike SignInJobsTest.dialogText(), this reads the latest dialog whether or not it still
     * shows, and throws if none was created.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void myCentreOpensOnUnreadNotificationsThenReadersAndMessages() {
        Fragment centre = openMyCentre("xiaoxi@mail.example");
        assertTrue(centre instanceof UserCenterFragment);
        List<String> shown = texts(centre.getView());
        // The newest notification shows on opening, and opening marks every notice of user 1 as
        // read on the server.
        assertTrue(shown.toString(), shown.contains("你的单品「红烧肉的做法」被编辑推荐了"));
        assertTrue(store.notices.values().stream().allMatch(n -> n.user_id != 1 || n.read));
        pullDown(centre, R.id.pin_list_view); // rows are bound again into the recycled views
        assertTrue(texts(centre.getView()).contains("你的单品「红烧肉的做法」被编辑推荐了"));

        // The first menu tab lists readers, and the third lists conversations with their last
        // message.
        tap(centre, R.id.user_menu_first);
        shown = texts(centre.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("读者", "白桃", "阿木")));

        tap(centre, R.id.user_menu_three);
        shown = texts(centre.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("山风", "你好", "周末一起去拍照吗？")));
    }

    @Test
    @Config(qualifiers = "h1400dp")
    public void eachNotificationOpensItsTarget() {
        store.pins.get(319L).visible = 2; // the collected copy in the repin notice was deleted since
        Fragment centre = openMyCentre("xiaoxi@mail.example");
        ListView list = list(centre, R.id.pin_list_view);
        // row text -> what tapping the row opens (pin id, board id or user nick)
        Object[][] expected = {
            {"被编辑推荐了", 303L}, {"开始关注你了", "白桃"}, {"中的评论：", 301L}, {"中回复了你：", 306L},
            {"赞了你的收集", 301L}, {"评论了你的收集", 301L}, {"订阅了你的本子", 201L},
            {"欢迎来到这里", 317L}};
        // A String target is checked against the opened user centre's nick, and a number against
        // the opened board's or pin's id, read from the opened fragment's arguments.
        for (Object[] e : expected) {
            row(list, (String) e[0]).findViewById(R.id.click_layout).performClick();
            idleFor(1500);
            Fragment opened = top();
            if (e[1] instanceof String) {
                assertEquals(e[1], ((UserModel) opened.getArguments().getSerializable("User")).nick);
            } else if (opened instanceof BoardDetailFragment) {
                assertEquals(e[1], ((BoardModel) opened.getArguments().getSerializable("board")).id);
            } else {
                assertTrue(e[0] + " opened " + opened, opened instanceof PinDetailFragment);
                assertEquals(e[1], ((PinModel) opened.getArguments().getSerializable("pin")).id);
            }
            // Each target must pop back to the same centre fragment so the next row is looked up
            // in the same list.
            back();
            assertTrue(top() == centre);
        }
        // The repin notice whose pin was hidden above opens nothing and shows a dialog instead,
        // leaving the centre on top.
        row(list, "收集了你的「收集已删除」").findViewById(R.id.click_layout).performClick();
        idleFor(300);
        assertEquals("该收集已被删除", dialogText());
        assertTrue(top() == centre);
        // the @nick in a quoted comment opens that user's centre
        TextView quote = row(list, "@白桃").findViewById(R.id.reply_content);
        ((Spanned) quote.getText()).getSpans(0, quote.length(), ClickableSpan.class)[0].onClick(quote);
        // The quoted @nick span opens that user's centre.
        idleFor(1500);
        assertEquals("白桃", ((UserModel) top().getArguments().getSerializable("User")).nick);
        back();
        // a liked expert recommendation opens the experts' page from its text
        row(list, "赞了你的推荐").findViewById(R.id.notify_content).performClick();
        // Clicking this row's text, not its click layout, opens the experts' recommendation page.
        idleFor(1500);
        assertTrue(top() instanceof MasterRecFragment);
    }

    @Test
    public void anotherUsersCentreSubscribesToABoardFromALongPress() {
        Fragment mine = openMyCentre("amu@mail.example");
        tap(mine, R.id.user_menu_first);
        // A reader's row in the first tab opens that user's centre, whose boards tab shows board
        // names.
        row(list(mine, R.id.pin_list_view), "白桃").findViewById(R.id.click_layout).performClick();
        idleFor(2500);
        Fragment hers = top();
        assertTrue(texts(hers.getView()).containsAll(List.of("白桃", "本子", "书房", "胶片时光")));

        // A long press on a board cell opens the bottom popup menu, found through the
        // application's latest popup window.
        row(list(hers, R.id.board_grid_view), "胶片时光").findViewById(R.id.board_click).performLongClick();
        idleFor(300);
        View menu = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        row((ListView) menu.findViewById(R.id.bottom_menu_list), "订阅").findViewById(R.id.item_btn).performClick();
        idleFor(1500);
        assertEquals("订阅成功", dialogText());
        // Subscribing adds user 2, the signed-in account, to board 207's subscribers.
        assertTrue(store.boards.get(207L).subscribers.contains(2L));

        // The other two tabs of her centre show the expected names and text.
        tap(hers, R.id.user_menu_two);
        assertTrue(texts(hers.getView()).containsAll(List.of("林小夕", "阿木")));
        tap(hers, R.id.user_menu_three);
        assertTrue(texts(hers.getView()).contains("编辑精选"));

        // The message icon opens a conversation with this user.
        Fragment talk = tap(hers, R.id.iv_fragment_user_center_meg);
        assertTrue(talk instanceof PrivateMessageFragment);
        assertTrue(texts(talk.getView()).contains("白桃"));
    }

    @Test
    public void conversationLoadsOlderMessagesSendsAndIsDeleted() {
        // Seeds twenty messages from user 2 to user 1 before opening, so that older ones arrive
        // only on a pull.
        for (int i = 1; i <= 20; i++) {
            Store.Message m = new Store.Message();
            m.from_id = 2;
            m.to_id = 1;
            m.content = "第" + i + "条";
            store.add(store.messages, m);
        }
        Fragment centre = openMyCentre("xiaoxi@mail.example");
        tap(centre, R.id.user_menu_three);
        ListView rows = list(centre, R.id.pin_list_view);
        View amu = row(rows, "阿木");
        // Clicks through the list's item-click path with the row's position, the way a tap on a
        // list row reaches its listener.
        rows.performItemClick(amu, rows.getPositionForView(amu), 0);
        idleFor(2000);
        Fragment talk = top();
        assertTrue(talk instanceof PrivateMessageFragment);
        // The newest seeded message shows first.
        assertTrue(texts(talk.getView()).contains("第20条"));

        // pulling the list down loads the older page
        pullDown(talk, R.id.prlv_private_message_fragment_view);
        ListView messages = list(talk, R.id.prlv_private_message_fragment_view);
        // the list stays where the reader was: the older page ends just above it
        assertTrue(texts(messages).toString(), texts(messages).containsAll(List.of("周末一起去拍照吗？", "第1条")));
        // Scrolling to the top reveals the oldest message of the earlier exchange.
        messages.setSelection(0);
        idleFor(300);
        assertTrue(texts(messages).toString(), texts(messages).contains("你好，喜欢你的城市漫游"));

        ((EditText) talk.getView().findViewById(R.id.et_private_message_fragment_content)).setText("好呀，周六见");
        tap(talk, R.id.btn_private_message_fragment_send);
        // The sent text is stored on the server from user 1 to user 2 and added to the open list.
        assertTrue(store.messages.values().stream().anyMatch(m -> m.from_id == 1 && m.to_id == 2 && m.content.equals("好呀，周六见")));
        assertTrue(texts(messages).contains("好呀，周六见"));

        tap(talk, R.id.iv_private_message_fragment_back);
        assertTrue(top() == centre);
        // Looked up again because the rows were bound afresh after going back, now ending with the
        // sent text.
        amu = row(rows, "阿木");
        assertTrue(texts(amu).contains("好呀，周六见"));
        ((SwipeLayout) amu.findViewById(R.id.sl_private_message_item_root)).open(false);
        // The delete button sits behind the swipe layout, which is opened without animation first;
        // deleting hides each message from user 2 on user 1's side and removes the row.
        amu.findViewById(R.id.ll_private_message_item_click_layout).performClick();
        idleFor(2000);
        assertEquals("删除成功", dialogText());
        assertTrue(store.messages.values().stream().filter(m -> m.from_id == 2 && m.to_id == 1).allMatch(m -> m.hidden_to));
        assertFalse(texts(rows).contains("阿木"));
    }

    @Test
    public void sendingIsRefusedForEmptyTextAndByAUserWhoTakesNoMessages() throws Exception {
        Fragment centre = openMyCentre("xiaoxi@mail.example");
        tap(centre, R.id.user_menu_three);
        ListView rows = list(centre, R.id.pin_list_view);
        View baitao = row(rows, "白桃");
        rows.performItemClick(baitao, rows.getPositionForView(baitao), 0);
        idleFor(2000);
        Fragment talk = top();
        int before = store.messages.size();

        ((EditText) talk.getView().findViewById(R.id.et_private_message_fragment_content)).setText("  ");
        tap(talk, R.id.btn_private_message_fragment_send);
        // Whitespace-only text is refused with this dialog.
        assertEquals("发送信息不能为空！", dialogText());

        ((EditText) talk.getView().findViewById(R.id.et_private_message_fragment_content)).setText("在吗");
        Thread.sleep(1100); // the send button drops a tap within a second (wall clock) of the last
        tap(talk, R.id.btn_private_message_fragment_send);
        // The second send is refused because this recipient takes no messages, and neither attempt
        // adds a message to the store.
        assertEquals("该用户已设置了发信人的权限，您无法给他发私信！", dialogText());
        assertEquals(before, store.messages.size());
    }
}
