/*
 * Tests for a pin's page reached from Home's recommend feed. home signs in, launches Home into the
 * home field and waits for more than three feed rows; openPin finds a pin by id among the feed's
 * RecommendModel rows, taps it and waits for its detail fragment to show the stored title. shows,
 * tapInPopup and find locate fragments and views by their text, while started takes the next
 * activity start recorded on Home. Share outcomes come from ShareSDK's action result, which is
 * reset to complete after each test, and pause spaces out repeated taps past the listeners'
 * one-second guard.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.CheckPictureActivity;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.ShareActivity;
import com.mibedex.pento.constants.Constants;
import com.mibedex.pento.fragment.DomainFragment;
import com.mibedex.pento.fragment.MasterListFragment;
import com.mibedex.pento.fragment.MasterRecFragment;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.TopicBoardDetailsFragment;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendModel;
import com.mibedex.pento.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** A domain's pins, expert recommendations, reporting, sharing and pictures. */
public class ShareJobsTest extends PentoTestBase {

    /**
     * Set by home(); every other helper reads it, so home() must run first in each test.
     */
    HomeActivity home;

    @After
    public void shareCompletes() {
        // Runs after every test, so a test that sets an error result does not leave later shares
        // failing.
        ShareSDK.setActionResult(ShareSDK.RESULT_COMPLETE);
    }

    HomeActivity home(String email) {
        signIn(email);
        home = launch(HomeActivity.class);
        // Waits for more than three rows before any test looks up a pin in the feed.
        idleUntil(() -> feed().getAdapter() != null && feed().getAdapter().getCount() > 3);
        return home;
    }

    ListView feed() {
        // The feed is the ListView inside the pull-to-refresh wrapper; its adapter positions are
        // what performItemClick takes.
        return ((PullToRefreshListView) home.findViewById(R.id.ptrlv_pento_recommend_item)).getRefreshableView();
    }

    /** Taps the pin in the home feed and waits for its page. */
    View openPin(long pinId) {
        for (int i = 0; i < feed().getAdapter().getCount(); i++) {
            Object row = feed().getAdapter().getItem(i);
            // Feed rows wrap their model in MixBaseModel; only recommend rows whose data is a
            // PinModel with the given id match.
            Object item = row == null ? null : ((MixBaseModel) row).model;
            if (item instanceof RecommendModel && ((RecommendModel<?>) item).getData() instanceof PinModel
                    && ((PinModel) ((RecommendModel<?>) item).getData()).id == pinId) {
                // The view argument is null; the position alone selects the row.
                feed().performItemClick(null, i, 0);
                String title = store.pins.get(pinId).text;
                // Waits for both the fragment type and its title, e.g. pin 306's stored text, so a
                // previous pin page still on top cannot satisfy the wait.
                idleUntil(() -> top() instanceof PinDetailFragment
                        && title.equals(((TextView) top().getView().findViewById(R.id.pin_title)).getText().toString()));
                return top().getView();
            }
        }
        throw new AssertionError("pin " + pinId + " not in the feed");
    }

    Fragment top() {
        return home.getFragmentNavManager().peekFromStack();
    }

    /** Waits for the top fragment of the given type to show the text. */
    View shows(Class<? extends Fragment> type, String text) {
        // Checks both the fragment type and the text, because the previous fragment can still be
        // on top while the new one loads.
        idleUntil(() -> type.isInstance(top()) && texts(top().getView()).contains(text));
        return top().getView();
    }

    /** Taps the row (or share target) of the shown bottom popup that has the text. */
    static void tapInPopup(String text) {
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Depth-first search of the popup for the first TextView with exactly this text.
        View hit = find(root, text);
        if (hit == null) throw new AssertionError("no " + text + " in " + texts(root));
        // A share target has an icon sibling that carries the click; a plain row is clicked on its
        // text itself.
        View icon = ((View) hit.getParent()).findViewById(R.id.icon);
        (icon != null ? icon : hit).performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // Children are searched in order, so the first match in layout order wins; for a view that
        // is not a group the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The app's click listeners ignore a second tap within a second. */
    static void pause() throws InterruptedException {
        // Real time passes because Thread.sleep is used; 1100 ms clears the one-second window by
        // 100 ms.
        Thread.sleep(1100);
    }

    Intent started() {
        // Takes and removes the recorded start, so two calls see two different starts.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started");
        return next;
    }

    @Test
    public void domainLabelListsThePinsFromThatSite() throws Exception {
        home("xiaoxi@mail.example");
        // a pin from a web page: no user, no board, so its page shows the site
        TextView domain = openPin(322).findViewById(R.id.domain);
        assertTrue(domain.isShown());
        assertEquals("food.example", domain.getText().toString());
        domain.performClick();
        View page = shows(DomainFragment.class, "三分钟早餐");
        List<String> texts = texts(page);
        assertTrue(texts.contains("food.example") && texts.contains("红烧肉的做法") && texts.contains("家常豆腐"));
        assertFalse(texts.contains("新出的机械键盘"));
        View row = find(page, "三分钟早餐");
        while (row.getId() != R.id.pin_clickable_view) row = (View) row.getParent();
        row.performClick();
        idleUntil(() -> top() instanceof PinDetailFragment);
        idleUntil(() -> "三分钟早餐".equals(((TextView) top().getView().findViewById(R.id.pin_title)).getText().toString()));
    }

    @Test
    public void masterRecommendsAPin() throws Exception {
        home("xiaoxi@mail.example");
        View page = openPin(306);
        // The master button reveals an inline form; confirming stores a rec by user 1 for pin 306
        // with the entered title.
        page.findViewById(R.id.master_recommend_btn).performClick();
        idleUntil(() -> page.findViewById(R.id.master_rec_layout).isShown());
        ((EditText) page.findViewById(R.id.title_edit)).setText("键盘党必看");
        page.findViewById(R.id.master_recommend_confirm_btn).performClick();
        dialogSays("推荐成功!");
        assertTrue(store.recs.values().stream().anyMatch(r -> r.user_id == 1 && r.pin_id == 306 && r.title.equals("键盘党必看")));
    }

    @Test
    public void recommendLimitLeadsToTheListToPraiseAndItsMasters() throws Exception {
        // Three recs by user 1 are stored first, and the test expects them to use up the day's
        // quota.
        for (int i = 0; i < 3; i++) {
            Store.Rec rec = new Store.Rec();
            rec.user_id = 1;
            rec.pin_id = 310;
            rec.title = "今天推荐" + i;
            store.add(store.recs, rec);
        }
        home("xiaoxi@mail.example");
        openPin(306).findViewById(R.id.master_recommend_btn).performClick();
        dialogSays("今天的推荐次数已用完");
        // Confirming the limit dialog opens the recommend list, which must show the recs added
        // above.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        View list = shows(MasterRecFragment.class, "今天推荐2");
        assertTrue(texts(list).contains("品鉴录"));
        // scrolled down and back, so rows are reused
        ListView recs = ((PullToRefreshListView) list.findViewById(R.id.ptrlv_master_rec_view)).getRefreshableView();
        // Scrolling to the end and back makes the list reuse row views, so the praise tap must
        // still reach the right item.
        recs.setSelection(recs.getCount() - 1);
        idleFor(300);
        recs.setSelection(0);
        idleFor(300);
        View row = find(list, "今天推荐2");
        while (row.getId() != R.id.master_rec_list_root) row = (View) row.getParent();
        ViewGroup item = (ViewGroup) row.getParent();
        item.findViewById(R.id.praise_btn).performClick();
        // After the tap the count reads 1 and the store lists user 1 among that rec's likers.
        idleUntil(() -> "1".equals(((TextView) item.findViewById(R.id.praise_count)).getText().toString()));
        assertTrue(store.recs.values().stream().anyMatch(r -> r.title.equals("今天推荐2") && r.likers.contains(1L)));
        // The masters list must show two users and leave out the one who is not a master.
        list.findViewById(R.id.btn_master_rec_users).performClick();
        View masters = shows(MasterListFragment.class, "白桃");
        assertTrue(texts(masters).contains("林小夕"));
        assertFalse(texts(masters).contains("阿木"));
    }

    @Test
    public void reportAPin() throws Exception {
        home("amu@mail.example");
        View page = openPin(303);
        // only masters may recommend
        assertFalse(page.findViewById(R.id.master_recommend_btn).isShown());
        // Reporting opens a bottom popup; the fraud choice is stored as issue_type 2, with pin and
        // user ids as strings.
        page.findViewById(R.id.report).performClick();
        idleFor(300);
        tapInPopup("欺诈");
        dialogSays("举报成功");
        Store.User amu = store.userByEmail("amu@mail.example");
        assertEquals("2", store.reports.get(0).get("issue_type"));
        assertEquals("303", store.reports.get(0).get("pin_id"));
        assertEquals(String.valueOf(amu.id), store.reports.get(0).get("user_id"));
    }

    @Test
    public void shareAPinThroughEachTarget() throws Exception {
        home("xiaoxi@mail.example");
        View page = openPin(306);
        // These targets answer with the action result at once; the pause between rounds lets the
        // share button's guard accept the next tap.
        for (String target : new String[] {"微信好友", "朋友圈", "QQ", "QQ空间"}) {
            page.findViewById(R.id.share).performClick();
            idleFor(300);
            tapInPopup(target);
            dialogSays("分享成功");
            pause();
        }
        // Weibo and Douban sign in first, then open the share screen
        for (String target : new String[] {"微博", "豆瓣"}) {
            // Removing both accounts at the start of every round keeps an account from the
            // previous round from skipping the sign-in step.
            ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
            ShareSDK.getPlatform(Douban.NAME).removeAccount();
            page.findViewById(R.id.share).performClick();
            idleFor(300);
            tapInPopup(target);
            idleFor(500);
            // The share screen is started from Home, so it is followed there.
            Activity share = follow(home);
            assertTrue(share instanceof ShareActivity);
            assertTrue(texts(share).contains("卡片分享") && texts(share).contains("新出的机械键盘"));
            ((EditText) share.findViewById(R.id.comment_edit)).setText("好键盘");
            share.findViewById(R.id.ok_btn).performClick();
            dialogSays("分享成功");
            idleUntil(share::isFinishing);
            pause();
        }
        page.findViewById(R.id.share).performClick();
        idleFor(300);
        tapInPopup("邮件");
        idleFor(1000);
        // Mail sharing uses ACTION_SEND, with the pin title as subject and its source and text in
        // the body.
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("新出的机械键盘", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("http://tech.example") && body.contains("茶轴，手感介于青轴和红轴之间。"));
        pause();
        page.findViewById(R.id.share).performClick();
        idleFor(300);
        tapInPopup("短信");
        // The SMS body is built from the pin title and its share link.
        assertEquals("「新出的机械键盘」全文 : http://www.share-site.example/pin/306 @品读",
                started().getStringExtra("sms_body"));
        // a share the platform refuses
        pause();
        // With an error result the same QQ target reports failure; the @After method restores
        // completion.
        ShareSDK.setActionResult(ShareSDK.RESULT_ERROR);
        page.findViewById(R.id.share).performClick();
        idleFor(300);
        tapInPopup("QQ");
        dialogSays("分享失败");
    }

    @Test
    public void shareATopicAndABoard() throws Exception {
        home("xiaoxi@mail.example");
        // the 编辑精选 banner opens its topic board
        SliderLayout banner = (SliderLayout) home.findViewById(R.id.sl_pento_recommend_head_banner_v2_view);
        // Advances the banner at most three times looking for the slide with that description; if
        // it is not found, the current slide is clicked and the later wait fails.
        for (int i = 0; i < 3 && !"编辑精选".equals(banner.getCurrentSlider().getDescription()); i++) {
            banner.moveNextPosition(false);
            idleFor(300);
        }
        banner.getCurrentSlider().getView().performClick();
        View topic = shows(TopicBoardDetailsFragment.class, "坚持的意义");
        topic.findViewById(R.id.btn_topic_board_details_share).performClick();
        idleFor(300);
        tapInPopup("邮件");
        Intent mail = started();
        assertEquals("我在品读发现一个有趣的专题《编辑精选》!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://www.share-site.example/banner/702"));
        // Pops the topic page so the left menu's choice lands on Home's stack next.
        home.getFragmentNavManager().removeFragment();
        // a board of my subscriptions, long pressed
        home.getSlidingMenu().showMenu(false);
        idleFor(300);
        ListView menu = (ListView) home.findViewById(R.id.lv_left_menu_list);
        // Item 2 of the left menu opens the subscriptions list.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        idleFor(2000);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pin_list_view)).getRefreshableView();
        idleUntil(() -> list.getCount() > 3);
        // Positions 1 through count minus 2 are scanned, and the first row whose board area is
        // visible gets the long press.
        for (int i = 1; i < list.getCount() - 1; i++) {
            View board = list.getAdapter().getView(i, null, list).findViewById(R.id.board_click);
            if (board != null && board.getVisibility() == View.VISIBLE) {
                board.performLongClick();
                break;
            }
        }
        idleFor(300);
        // The long-press menu's share item opens the popup of share targets.
        tapInPopup("分享");
        idleFor(500);
        tapInPopup("短信");
        assertEquals("我在品读《旅行收集》发现很多有趣内容! 详情点击:http://www.share-site.example/board/210 @品读",
                started().getStringExtra("sms_body"));
    }

    @Test
    public void viewPicturesFullScreenAndSaveOne() throws Exception {
        home("xiaoxi@mail.example");
        View page = openPin(306);
        // what the page's script reports to the bridge: its pictures, then the one tapped
        PinDetailFragment.JsInterface bridge = (PinDetailFragment.JsInterface)
                shadowOf((WebView) page.findViewById(R.id.html_content)).getJavascriptInterface("webviewListener");
        bridge.onResult(new String[] {"http://cdn.corkboard.example/img/pin-306-body.png",
                "http://cdn.corkboard.example/img/pin-306.png"});
        // Index 1 is the second of two pictures, so the counter reads 2/2.
        bridge.onClick(1);
        Activity pictures = follow(home);
        assertTrue(pictures instanceof CheckPictureActivity);
        idleFor(2000);
        assertEquals("2/2", ((TextView) pictures.findViewById(R.id.tv_check_picture_number)).getText().toString());
        screenshot(pictures, "pictures");
        // no storage mounted: nothing is saved
        pictures.findViewById(R.id.iv_check_picture_save).performClick();
        dialogSays("保存失败");
        // With storage mounted the save succeeds, and exactly one file lands in the image
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pictures.findViewById(R.id.iv_check_picture_save).performClick();
        dialogSays("图片已保存到相册！");
        assertEquals(1, new File(Constants.IMAGE_DIR).list().length);
        // a tap on the picture closes the screen
        View picture = pictures.findViewById(R.id.hvp_check_picture_pager).findViewById(1);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point read as a tap, which finishes the
        // screen.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idleUntil(pictures::isFinishing);
    }
}
