/*
 * Robolectric tests drive the home activity the way a user would: sign in, launch, then tap texts,
 * drag lists, press back and wait for pages to appear. The helpers build on each other. textView
 * finds a view by its exact text. tap either clicks that view's listener holder or touches it on
 * screen, scrolling a ListView to it first if needed. drag fakes a down, move and up gesture, and
 * settle steps scrollers, since nothing draws frames here. Tests change the base class's store
 * before launch or mid-test. They then check the fragment on top of the app's page stack, the
 * texts it shows, the intents it started and the store itself. The lastTap field is shared across
 * calls, so taps within one test are spaced out in real time.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.ModifyBoardActivity;
import com.mibedex.pento.app.settings.SettingsActivity;
import com.mibedex.pento.fragment.BoardDetailFragment;
import com.mibedex.pento.fragment.CategoryDetailFragment;
import com.mibedex.pento.fragment.CollectionFragment;
import com.mibedex.pento.fragment.DiscoveryFragment;
import com.mibedex.pento.fragment.InterestDetailFragment;
import com.mibedex.pento.fragment.PentoFragment;
import com.mibedex.pento.fragment.PentoInterestAddFragment;
import com.mibedex.pento.fragment.SubscriptionFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.fragment.CustomTopicFragment;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.SearchFragment;
import com.mibedex.pento.fragment.TopicBoardDetailsFragment;
import com.mibedex.pento.library.pulltoswitch.PullToSwitchScrollView;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.server.Store;
import com.mibedex.pento.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home, menus, feeds, search and discovery, and the home screen's own behaviour. */
public class HomeJobsTest extends PentoTestBase {

    /** Home with 林小夕 signed in, once its first page has loaded. */
    protected HomeActivity home() {
        // Delegates to the email overload, so every test that calls home() with no argument runs
        // as the same account.
        return home("xiaoxi@mail.example");
    }

    /**
     * Order matters: signing in comes before launch so the activity starts with a session, and the
     * fixed 1500 ms idle runs the first page's work before the caller looks at views.
     */
    protected HomeActivity home(String email) {
        signIn(email);
        HomeActivity home = launch(HomeActivity.class);
        idleFor(1500);
        return home;
    }

    /**
     * Reads the page stack kept by the activity's own navigation manager. Fragments pushed by taps
     * show up here, and everything named "top" in this class goes through this call.
     */
    protected static Fragment top(HomeActivity home) {
        return home.getFragmentNavManager().peekFromStack();
    }

    /**
     * Throws NullPointerException if the fragment has no view yet. The generic return lets callers
     * assign to the view type they expect, and a wrong type fails with ClassCastException at that
     * assignment.
     */
    protected static <T extends View> T find(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** A finger dragging over the view from (fx, fy) (fractions of its size) by (dx, dy) pixels. */
    protected void drag(View v, float fx, float fy, float dx, float dy) {
        // Every event shares the down time t. Moves come 10 ms apart, so the gesture is down at t,
        // moves from t+10 to t+200, and up at t+220.
        long t = SystemClock.uptimeMillis();
        // The start point comes from the fractions. On a 480x800 view, fx 0.5 and fy 0.6 give
        // (240, 480).
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty equal steps, with step i at i/20 of the offset. For example, dy 280 moves 14 px
        // per step and reaches the full 280 at i = 20, so the up event lands where the last move
        // did.
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx / 20, y + i * dy / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Settles after the release so any fling or spring-back the up event started has finished
        // before the caller reads state.
        settle(v.getRootView());
    }

    /** Lets scrolling animations run to their end: here nothing draws frames, which steps them on a device. */
    protected void settle(View root) {
        // Fifteen rounds of 100 ms each, 1.5 s in all. Each round steps every scroller in the tree
        // once.
        for (int i = 0; i < 15; i++) {
            idleFor(100);
            computeScroll(root);
        }
    }

    /**
     * Depth-first walk over the whole tree, with each view handled before its children. A view
     * driven by a Scroller advances one step per call.
     */
    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Pulls the list down to refresh it. */
    protected void pull(View list) {
        // Starts at 60% of the height and moves down 35%. On an 800 px list that is y 480 to 760,
        // so the finger stays inside the view.
        drag(list, 0.5f, 0.6f, 0, list.getHeight() * 0.35f);
    }

    /** Scrolls the list by a screen (towards its end when up). */
    protected void scroll(View list, boolean up) {
        // Going up, the finger starts 2% above the bottom and rises 96% of the height: on an 800
        // px list, from 784 to 16. Going down mirrors this, from 16 to 784.
        drag(list, 0.5f, up ? 0.98f : 0.02f, 0, (up ? -0.96f : 0.96f) * list.getHeight());
    }

    /**
     * Wall-clock time of the last tap in ms. It starts at 0, so the first tap in a test never
     * waits.
     */
    private long lastTap;

    /** The text view with exactly this text, on screen if one is, or null. */
    protected static TextView textView(View root, String text) {
        // Two passes, so a view that is really visible wins over an off-screen view with the same
        // text, such as a row scrolled out of sight.
        TextView onScreen = textView(root, text, true);
        return onScreen != null ? onScreen : textView(root, text, false);
    }

    private static TextView textView(View root, String text, boolean onScreen) {
        // isShown is false when this view or any ancestor is not VISIBLE or not attached, so the
        // whole subtree is skipped.
        if (!root.isShown()) {
            return null;
        }
        // Requires the full text to match exactly. getGlobalVisibleRect is false when no pixel of
        // the view is on screen, and it is only checked in the on-screen pass.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && (!onScreen || root.getGlobalVisibleRect(new Rect()))) {
            return (TextView) root;
        }
        // Children are searched in index order and the first match wins, so duplicate texts
        // resolve to the earliest one in tree order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the text: its clickable holder is clicked, or a finger taps it on screen (a list is scrolled to it first).
     *  Taps are a second apart in real time, as the app ignores faster repeats. */
    protected void tap(View root, String text) throws InterruptedException {
        // Sleeps for what is left of 1100 ms since the last tap. If that tap was 300 ms ago, it
        // sleeps 800 ms, and max clamps a past deadline to 0. This is real time, not scheduler
        // time.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        // Settles first so views moved by earlier gestures are at their final positions before the
        // search.
        settle(root.getRootView());
        View v = textView(root, text);
        // Scrolls when the text is missing, or when it has no clickable holder and is off screen.
        // A touch needs on-screen pixels, while performClick does not; note that && binds tighter
        // than ||.
        if (v == null || holder(v) == null && !v.getGlobalVisibleRect(new Rect())) {
            // Precondition: root holds a shown ListView, because scrollTo uses the first one it
            // finds without a null check.
            scrollTo(root, text);
            v = textView(root, text, true);
        }
        if (v == null) {
            // The message lists every text under root, so a failed lookup shows what was there
            // instead.
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // performClick calls the listener directly, whatever the view's position. Otherwise a
        // touch from the base class taps the view on screen and goes through the normal dispatch.
        if (holder(v) != null) {
            holder(v).performClick();
        } else {
            touch(v);
        }
        // Idles 600 ms after the tap so the click's effects, such as a page change, run before the
        // next step.
        idleFor(600);
    }

    /** The view itself or a parent up to its list row that has a click listener. */
    private static View holder(View v) {
        // Climbs through View parents and stops when a parent is not a View, as at the window's
        // root.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                return p;
            }
            // Stops at a list row, because clicks on rows go through the AdapterView. Returning
            // null makes tap touch the row on screen, so the list's own item click handling runs.
            if (p.getParent() instanceof AdapterView) {
                return null;
            }
        }
        return null;
    }

    /** Scrolls the first list under root by screens, down and then up, until the text shows. */
    protected void scrollTo(View root, String text) {
        ListView list = first(root, ListView.class);
        // Stops as soon as the text is on screen. The first 12 steps go forward and the next 12 go
        // back, each by 90% of the height: 720 px on an 800 px list. After 24 steps it returns
        // silently, leaving tap to fail with its own message.
        for (int i = 0; i < 24 && textView(root, text, true) == null; i++) {
            list.scrollListBy((i < 12 ? 9 : -9) * list.getHeight() / 10); // no fling: no row is skipped
            idleFor(100);
        }
    }

    /**
     * The node is checked before its children. A hidden view never matches, and neither do its
     * descendants, since isShown is false for them too.
     */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the page on top is of the type and shows the text. */
    protected Fragment shows(HomeActivity home, Class<? extends Fragment> page, String text) {
        // Re-reads the top page on each check, since the stack can change during the wait. Both
        // the page type and the text must hold at the same moment.
        try {
            idleUntil(() -> page.isInstance(top(home)) && textView(top(home).getView(), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("want " + page.getSimpleName() + " with " + text + ", have " + top(home)
                    + (top(home).getView() == null ? "" : " " + texts(top(home).getView())));
        }
        return top(home);
    }

    protected void back(HomeActivity home) {
        // Calls onKeyDown directly with a down event only, so the activity's own back handling
        // runs without any key-up.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Settles the decor view so a closing menu or a popped page finishes animating before the
        // next check.
        settle(home.getWindow().getDecorView());
    }

    @Test
    public void recommendedFeedShowsBannersRefreshesAndLoadsMore() throws Exception {
        // Fifteen pins are seeded before launch so the first page can include them. The last one's
        // text ends in 14, which the wait below looks for.
        for (int i = 0; i < 15; i++) {
            Store.Pin p = store.add(store.pins, new Store.Pin());
            p.board_id = 209;
            p.user_id = 6;
            p.text = "新推荐" + i;
            p.recommend_date = Store.now();
        }
        HomeActivity home = home();
        // The recommended feed lives in the first child fragment of the top page.
        Fragment recommend = top(home).getChildFragmentManager().getFragments().get(0);
        PullToRefreshListView feed = find(recommend, R.id.ptrlv_pento_recommend_item);
        idleUntil(() -> texts(feed).contains("本周最受欢迎的菜谱") && texts(feed).contains("新推荐14"));
        screenshot(home, "feed");
        // The adapter row count after the first page; the load-more check compares against it.
        int shown = feed.getRefreshableView().getAdapter().getCount();

        // Edits a stored pin's text, so only a refresh that re-reads the store can show the new
        // text.
        store.pins.values().stream().filter(p -> p.text.equals("新推荐14")).findFirst().get().text = "刚刚更新";
        pull(feed);
        idleUntil(() -> texts(feed).contains("刚刚更新"));

        // Scrolls up to five screens and stops once the row count grows; the assertion then proves
        // more rows were loaded at the end.
        for (int i = 0; i < 5 && feed.getRefreshableView().getAdapter().getCount() == shown; i++) {
            scroll(feed, true);
        }
        assertTrue(feed.getRefreshableView().getAdapter().getCount() > shown);
    }

    @Test
    public void feedItemBannerAndTopicOpenTheirPages() throws Exception {
        HomeActivity home = home();
        View feed = top(home).getView();
        idleUntil(() -> texts(feed).contains("本周最受欢迎的菜谱"));
        tap(feed, "本周最受欢迎的菜谱");
        shows(home, PinDetailFragment.class, "红烧肉的做法");
        // Each back returns to the home page before the next tap searches the same feed view.
        back(home);
        tap(feed, "坚持的意义");
        shows(home, PinDetailFragment.class, "坚持的意义");
        back(home);
        tap(feed, "专题：书房推荐");
        shows(home, BoardDetailFragment.class, "书房");
    }

    @Test
    public void topicBoardShowsTheBoardsPins() throws Exception {
        HomeActivity home = home();
        View feed = top(home).getView();
        idleUntil(() -> texts(feed).contains("编辑精选"));
        tap(feed, "编辑精选");
        shows(home, TopicBoardDetailsFragment.class, "一周读书计划");
        screenshot(home, "topic-board");
        tap(top(home).getView(), "一周读书计划");
        shows(home, PinDetailFragment.class, "一周读书计划");
    }

    @Test
    public void customTopicListsTheEditorsPins() throws Exception {
        HomeActivity home = home();
        View feed = top(home).getView();
        idleUntil(() -> texts(feed).contains("专题：编辑热门"));
        tap(feed, "专题：编辑热门");
        shows(home, CustomTopicFragment.class, "红烧肉的做法");
        screenshot(home, "custom-topic");
        tap(top(home).getView(), "红烧肉的做法");
        shows(home, PinDetailFragment.class, "《私房菜谱》");
    }

    /** The left menu's own view, opened from the page's menu button. */
    protected View leftMenu(HomeActivity home) throws Exception {
        // Taps only while the menu is closed, so repeated calls reuse an open menu instead of
        // pressing the button again.
        if (!home.getSlidingMenu().isMenuShowing()) {
            tap(top(home).getView(), "菜单");
        }
        assertTrue(home.getSlidingMenu().isMenuShowing());
        // The menu's view comes from the support FragmentManager's left frame, not from the page
        // stack.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_menu_left).getView();
    }

    @Test
    public void leftMenuShowsTheUserAndOpensEachPage() throws Exception {
        HomeActivity home = home();
        View menu = leftMenu(home);
        // The unread indicator turns visible only later, so the wait comes before the text checks.
        idleUntil(() -> menu.findViewById(R.id.iv_left_menu_unread).getVisibility() == View.VISIBLE);
        assertTrue(texts(menu).containsAll(Arrays.asList("林小夕", "首页", "发现", "订阅", "珍藏", "设置")));
        screenshot(home, "menu-left");
        tap(menu, "发现");
        // Choosing an entry closes the menu before the page opens.
        assertFalse(home.getSlidingMenu().isMenuShowing());
        shows(home, DiscoveryFragment.class, "推荐达人");
        tap(leftMenu(home), "订阅");
        shows(home, SubscriptionFragment.class, "胶片里的海");
        tap(leftMenu(home), "珍藏");
        shows(home, CollectionFragment.class, "给自己的信");
        tap(leftMenu(home), "首页");
        shows(home, PentoFragment.class, "推荐");
        tap(leftMenu(home), "林小夕");
        shows(home, UserCenterFragment.class, "林小夕");
        tap(leftMenu(home), "设置");
        // Settings is its own activity. Robolectric records it as the next started activity
        // instead of showing it.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionStreamShowsAllOrOnlyUnread() throws Exception {
        // Marks a pin as read before launch so the unread filter has something to hide.
        store.users.get(1L).read.add("pin:319");
        HomeActivity home = home();
        tap(leftMenu(home), "订阅");
        View page = shows(home, SubscriptionFragment.class, "胶片里的海").getView();
        screenshot(home, "subscription");
        // the stream's copy is kept in the app's own files, not on shared storage
        assertTrue(new File(home.getFilesDir(), "Subscription.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Subscription.txt").exists());
        tap(page, "全部");
        // The filter choices sit in a popup window outside the page's view tree, so the tap
        // searches the latest popup's content view.
        tap(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), "未读订阅");
        idleUntil(() -> textView(page, "未读") != null && textView(page, "老城区的清晨") == null
                && textView(page, "胶片里的海") != null);
    }

    @Test
    public void aSubscribedBoardWithOnePinShowsAndPagesOn() throws Exception {
        // Fields are set on the object add returns, and board.id is read from it to link the pin.
        Store.Board board = store.add(store.boards, new Store.Board());
        board.user_id = 2;
        board.name = "单页本";
        board.subscribers.add(1L);
        Store.Pin pin = store.add(store.pins, new Store.Pin());
        pin.user_id = 2;
        pin.board_id = board.id;
        pin.text = "唯一的一页";
        HomeActivity home = home();
        tap(leftMenu(home), "订阅");
        View page = shows(home, SubscriptionFragment.class, "单页本").getView();
        View boardRow = textView(page, "单页本");
        // Climbs to the list row so the tap below looks only inside that board's row.
        while (!(boardRow.getParent() instanceof ListView)) {
            boardRow = (View) boardRow.getParent();
        }
        tap(boardRow, "唯一的一页");
        View pinPage = shows(home, PinDetailFragment.class, "唯一的一页").getView();
        // The WebView does not load anything here. Firing the success callbacks runs the
        // page-finished handling the detail page waits for.
        shadowOf((WebView) pinPage.findViewById(R.id.html_content)).performSuccessfulPageLoadClientCallbacks();
        idleFor(500);
        // the board has no second cover pin: pulling up goes on to the next item of the stream
        PullToSwitchScrollView content = (PullToSwitchScrollView) pinPage.findViewById(R.id.pin_content);
        // The large y moves the content to its end, past which the pull-up acts.
        content.getSwitchableView().scrollTo(0, 100000);
        PinJobsTest.pull(content, -400);
        // A changed title shows the page switched to another item.
        idleUntil(() -> !"唯一的一页".equals(((TextView) pinPage.findViewById(R.id.pin_title)).getText().toString()));
    }

    @Test
    public void collectionListsOwnPinsAndOpensThem() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "珍藏");
        tap(shows(home, CollectionFragment.class, "给自己的信").getView(), "给自己的信");
        shows(home, PinDetailFragment.class, "《私藏》");
    }

    /** The right drawer's own view, opened by the page's 本子 button. */
    protected View rightMenu(HomeActivity home) throws Exception {
        tap(top(home).getView(), "本子");
        // The secondary menu is the right drawer.
        assertTrue(home.getSlidingMenu().isSecondaryMenuShowing());
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_menu_right).getView();
    }

    /** Swipes the drawer row holding the text open to its action, and gives the row. */
    protected View swipeOpen(View menu, String text) {
        // Precondition: the text sits inside a SwipeLayout; otherwise the climb reaches a non-View
        // parent and fails.
        View row = textView(menu, text);
        while (!(row instanceof SwipeLayout)) {
            row = (View) row.getParent();
        }
        // Starts at 90% of the width and drags left by half the row. On a 480 px row that is x 432
        // to 192.
        drag(row, 0.9f, 0.5f, -row.getWidth() * 0.5f, 0);
        return row;
    }

    @Test
    public void rightDrawerUnsubscribesABoardBySwipe() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "订阅");
        shows(home, SubscriptionFragment.class, "胶片里的海");
        View menu = rightMenu(home);
        idleUntil(() -> textView(menu, "胶片时光") != null);
        screenshot(home, "right-subscribed");
        // Tapping inside the swiped row finds only that row's action.
        tap(swipeOpen(menu, "胶片时光"), "退订");
        idleUntil(() -> textView(menu, "胶片时光") == null);
        // The store confirms the unsubscribe reached the server side, not just the drawer.
        assertFalse(store.boards.get(207L).subscribers.contains(1L));
        tap(menu, "书房");
        shows(home, BoardDetailFragment.class, "书房");
    }

    @Test
    public void rightDrawerOfTheCollectionCreatesOrEditsOwnBoards() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "珍藏");
        shows(home, CollectionFragment.class, "给自己的信");
        View menu = rightMenu(home);
        idleUntil(() -> texts(menu).containsAll(Arrays.asList("收集列表", "创建新本子", "私藏", "城市漫游")));
        tap(menu, "创建新本子");
        // getNextStartedActivity removes the intent it returns, so the next call below sees the
        // edit intent and not this one.
        assertEquals(ModifyBoardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(swipeOpen(menu, "城市漫游"), "修改");
        Intent modify = shadowOf(home).getNextStartedActivity();
        // The edit intent carries a true ModifyStatus flag and the serialized board with the
        // swiped row's name.
        assertTrue(modify.getBooleanExtra("ModifyStatus", false));
        assertEquals("城市漫游", ((BoardModel) modify.getSerializableExtra("ModifyBoard")).name);
    }

    @Test
    public void discoveryShowsTodaysBoardsCategoriesUsersAndColumns() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "发现");
        View page = shows(home, DiscoveryFragment.class, "阿木").getView();
        assertTrue(texts(page).containsAll(Arrays.asList("编辑精选", "生活派", "文艺族", "阿木", "白桃")));
        screenshot(home, "discovery");
        // The discovery cache, like the subscription one, is written to the app's private files
        // and not to shared storage.
        assertTrue(new File(home.getFilesDir(), "Boards.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Boards.txt").exists());
        tap(page, "阿木");
        shows(home, UserCenterFragment.class, "阿木");
        back(home);
        tap(page, "生活派");
        shows(home, CategoryDetailFragment.class, "美食");
        back(home);
        // The first tap opens the column, and the second picks a board listed under it.
        tap(page, "生活方式");
        tap(page, "穿搭笔记");
        shows(home, BoardDetailFragment.class, "穿搭笔记");
    }

    @Test
    public void aDiscoveryColumnOpensItsBoardsAsRefreshed() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "发现");
        View page = shows(home, DiscoveryFragment.class, "推荐达人").getView();
        scrollTo(page, "私房菜谱");
        // the editors put 数码控 at the head of 生活方式
        store.columns.get(1).boards.add(0, 204L);
        PullToRefreshListView list = find(top(home), R.id.ptrlv_discovery_view);
        // Jumps back to the top first, because the pull must start at the head of the list.
        list.getRefreshableView().setSelection(0);
        idleFor(300);
        pull(list);
        idleFor(1000);
        // A fixed idle, then a wait for the refresh to end, before the new board is tapped.
        idleUntil(() -> !list.isRefreshing());
        tap(page, "数码控");
        shows(home, BoardDetailFragment.class, "数码控");
    }

    /** Types the words into the page's search box and presses the keyboard's search key. */
    protected void search(Fragment page, String words) {
        EditText box = find(page, R.id.et_search_v2_inputbox);
        // Sets the text and then fires the editor action a keyboard's search key would send. The
        // 500 ms idle lets the results arrive.
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleFor(500);
    }

    @Test
    public void searchFindsPinsAndBoardsOrSaysNothingMatched() throws Exception {
        HomeActivity home = home();
        // The search entry is clicked by its id rather than by a text.
        find(top(home), R.id.ll_fragment_pento_search).performClick();
        Fragment page = shows(home, SearchFragment.class, "文艺族");
        search(page, "书");
        shows(home, SearchFragment.class, "夏日书单");
        // The store recorded the query, so the search went through the server side.
        assertTrue(store.searches.contains("书"));
        // Switches the results from pins to boards; the same tab is reused for the no-match case.
        tap(page.getView(), "本子");
        shows(home, SearchFragment.class, "书房");
        screenshot(home, "search");
        search(page, "潜水艇");
        shows(home, SearchFragment.class, "没有找到与“潜水艇”相关的收集");
        tap(page.getView(), "本子");
        shows(home, SearchFragment.class, "没有找到与“潜水艇”相关的本子");
        // Searches again with a query that has results before opening a pin from them.
        search(page, "书");
        tap(page.getView(), "一本关于时间的书");
        shows(home, PinDetailFragment.class, "《书房》");
    }

    @Test
    public void categoryDetailListsBoardsPerInterestAndSubscribesOne() throws Exception {
        // A different account, whose id 2 the subscribe check below expects.
        HomeActivity home = home("amu@mail.example");
        find(top(home), R.id.ll_fragment_pento_search).performClick();
        tap(shows(home, SearchFragment.class, "文艺族").getView(), "文艺族");
        View page = shows(home, CategoryDetailFragment.class, "书房").getView();
        assertTrue(texts(page).containsAll(Arrays.asList("文艺族", "读书", "摄影", "取消订阅")));
        tap(page, "摄影");
        shows(home, CategoryDetailFragment.class, "胶片时光");
        screenshot(home, "category");
        tap(page, "订阅");
        // Waits until both the store and the button label reflect the subscription.
        idleUntil(() -> store.boards.get(207L).subscribers.contains(2L) && textView(page, "取消订阅") != null);
        tap(page, "胶片时光");
        shows(home, BoardDetailFragment.class, "胶片时光");
    }

    @Test
    public void interestDetailShowsAnInterestsPinsAndBoards() throws Exception {
        HomeActivity home = home();
        tap(top(home).getView(), "兴趣");
        tap(top(home).getView(), "读书");
        View page = shows(home, InterestDetailFragment.class, "夏日书单").getView();
        assertTrue(texts(page).containsAll(Arrays.asList("读书", "内容", "本子")));
        tap(page, "本子");
        shows(home, InterestDetailFragment.class, "书房");
        screenshot(home, "interest-boards");
        tap(page, "书房");
        shows(home, BoardDetailFragment.class, "读过和想读的书");
    }

    /** The list row (or grid cell) that shows the text. */
    protected static View row(View root, String text) {
        View v = textView(root, text);
        // Climbs until the parent is an AdapterView, which makes v the row or grid cell itself.
        // Throws if the text is missing.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger pressing on one text long enough to pick it up, then moving onto another and letting go. */
    protected void pressAndDrag(View root, String from, String to) {
        Rect a = new Rect(), b = new Rect();
        // Screen rectangles of both texts; their centres are the press and release points.
        textView(root, from).getGlobalVisibleRect(a);
        textView(root, to).getGlobalVisibleRect(b);
        View window = root.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.exactCenterX(), a.exactCenterY(), 0));
        // Holds the finger still for 1000 ms, longer than a long-press timeout, so the item is
        // picked up before it moves.
        idleFor(1000);
        // Ten moves 20 ms apart, from t+1020 to t+1200, each a tenth of the way. From (100, 200)
        // to (300, 200) that is 20 px per step.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 20, MotionEvent.ACTION_MOVE,
                    a.exactCenterX() + i * (b.exactCenterX() - a.exactCenterX()) / 10, a.exactCenterY() + i * (b.exactCenterY() - a.exactCenterY()) / 10, 0));
        }
        // Dispatched to the window's root so the drag handler sees the whole gesture, with the
        // release at t+1300 over the target.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, b.exactCenterX(), b.exactCenterY(), 0));
        idleFor(500);
    }

    @Test
    public void myInterestsAreAddedRemovedAndReordered() throws Exception {
        HomeActivity home = home();
        tap(top(home).getView(), "兴趣");
        View grid = top(home).getView();
        idleUntil(() -> textView(grid, "读书") != null);
        screenshot(home, "interests");
        tap(grid, "+ 添加兴趣");
        View add = shows(home, PentoInterestAddFragment.class, "摄影").getView();
        tap(add, "摄影");
        tap(add, "完成");
        idleUntil(() -> top(home) instanceof PentoFragment && textView(grid, "摄影") != null);
        // After adding, the store holds the user's interests as five ids in this exact order.
        assertEquals(Arrays.asList(101L, 107L, 108L, 113L, 114L), store.users.get(1L).interests);

        // The delete action is looked up inside the one row, so no other row's button is hit.
        tap(row(grid, "美食"), "删除");
        idleUntil(() -> store.users.get(1L).interests.equals(Arrays.asList(101L, 108L, 113L, 114L)));
        assertEquals(null, textView(grid, "美食"));

        // Drops one tile onto another; the new order is saved in preferences as a comma-separated
        // string.
        pressAndDrag(grid, "科技", "摄影");
        assertEquals("旅行,读书,摄影,科技", PreferenceHelper.readInterestsOrderStr(home));
        // Switching tabs away and back rebuilds the grid, so the saved order is what gets shown.
        tap(top(home).getView(), "推荐");
        tap(top(home).getView(), "兴趣");
        View again = top(home).getView();
        idleUntil(() -> textView(again, "科技") != null);
        List<String> shown = texts(again);
        assertTrue(shown.indexOf("科技") > shown.indexOf("摄影"));
    }

    @Test
    public void relaunchRestoresTheLastPageAndPin() throws Exception {
        HomeActivity home = home();
        tap(leftMenu(home), "珍藏");
        tap(shows(home, CollectionFragment.class, "给自己的信").getView(), "给自己的信");
        shows(home, PinDetailFragment.class, "《私藏》");
        // A second launch of the same activity class must bring back the pin page and, under it,
        // the collection page.
        HomeActivity again = launch(HomeActivity.class);
        shows(again, PinDetailFragment.class, "《私藏》");
        back(again);
        shows(again, CollectionFragment.class, "给自己的信");
        View menu = rightMenu(again);
        idleUntil(() -> textView(menu, "收集列表") != null && textView(menu, "私藏") != null);
    }

    @Test
    public void backClosesTheMenuPopsThePageAndExitsOnTheSecondPress() throws Exception {
        HomeActivity home = home();
        idleUntil(() -> texts(top(home).getView()).contains("编辑精选"));
        leftMenu(home);
        back(home);
        assertFalse(home.getSlidingMenu().isMenuShowing());
        tap(top(home).getView(), "编辑精选");
        shows(home, TopicBoardDetailsFragment.class, "一周读书计划");
        back(home);
        shows(home, PentoFragment.class, "推荐");
        back(home);
        // At the root page, the first back only shows a toast and keeps the activity alive.
        assertEquals("再按一次退出品读!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, so the app's System.exit does not end the JVM. The empty
        // checkPermission lets every other check pass, including restoring the old manager in
        // finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // If the press returns without calling exit, the catch is skipped, and finishing is
            // still asserted below.
            back(home);
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Shows that finish() was called before the exit attempt.
        assertTrue(home.isFinishing());
    }

    @Test
    public void anEmptyFeedRetriesWhenItsHintIsTapped() throws Exception {
        signIn("xiaoxi@mail.example");
        // A copy of the sessions is kept, and the map is then cleared so the first feed request
        // fails. Putting them back lets the retry succeed.
        Map<String, Long> sessions = new HashMap<>(store.sessions);
        store.sessions.clear();
        HomeActivity home = launch(HomeActivity.class);
        View root = home.getWindow().getDecorView();
        idleUntil(() -> textView(root, "获取数据失败,点击重试") != null);
        screenshot(home, "e-retry");
        store.sessions.putAll(sessions);
        tap(root, "获取数据失败,点击重试");
        // Success means the content shows and the retry hint is gone.
        idleUntil(() -> texts(root).contains("本周最受欢迎的菜谱") && textView(root, "获取数据失败,点击重试") == null);
    }
}
