/*
 * Settings tests: each test opens SettingsActivity from Home's left menu through openSettings,
 * keeps it in the settings field, and walks to sub-screens with tapRow and tap, which follow an
 * activity start only when one was recorded. A finished sub-screen's result is passed back to its
 * parent with giveBack. Assertions check both the views and the test store, covering profile
 * edits, bound emails, push settings, the page mark and cache, the update check, feedback, the
 * about page and recommended apps.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedex.pento.app.CropActivity;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.settings.SettingsActivity;
import com.mibedex.pento.app.settings.SettingsSubAccountProfileActivity;
import com.mibedex.pento.server.Store;
import com.mibedex.pento.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Settings jobs, reached from Home's left menu. */
public class SettingsJobsTest extends PentoTestBase {

    /**
     * The settings screen the one-argument tapRow acts on; openSettings sets it and
     * pageMarkToggleAndClearCache replaces it with freshly launched ones.
     */
    private Activity settings;

    /** Home with the user signed in, left menu open, the settings button tapped. */
    private Store.User openSettings(String email) {
        // Returns the store's user record, so tests can later check the fields that the screens
        // change.
        Store.User user = signIn(email);
        HomeActivity home = launch(HomeActivity.class);
        idleFor(1000);
        // showMenu(false) opens the left menu without animation, so the settings button can be
        // clicked right away.
        home.getSlidingMenu().showMenu(false);
        home.findViewById(R.id.btn_left_menu_settings).performClick();
        settings = follow(home);
        assertTrue(settings instanceof SettingsActivity);
        return user;
    }

    /** The row with the given title in a settings-style list. */
    private static View row(Activity on, int listId, String title) {
        ListView list = (ListView) on.findViewById(listId);
        // Rows are built from the adapter rather than read from the list's children, so a row
        // scrolled out of view is still found by its title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) {
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                // Selection scrolled the row into view, so its attached child is returned where
                // one exists and the detached adapter view only otherwise; e.g. with first visible
                // position 3 and a match at 5, the child at index 2 is returned.
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                return shown != null ? shown : row;
            }
        }
        // Reached only when no row's title matches, so a renamed or missing row fails here with
        // its title.
        throw new AssertionError("no row " + title);
    }

    /** Taps a row; returns the screen it starts, if any. */
    private Activity tapRow(Activity on, int listId, String title) {
        row(on, listId, title).performClick();
        // peekNextStartedActivity leaves the start recorded for follow to take; null means the tap
        // stayed on this screen, as the update check expects.
        return shadowOf(on).peekNextStartedActivity() == null ? null : follow(on);
    }

    private Activity tapRow(String title) {
        return tapRow(settings, R.id.settings_list, title);
    }

    private Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        return shadowOf(on).peekNextStartedActivity() == null ? null : follow(on);
    }

    /** Hands what a finished screen set as result to the one that started it, as Android does. */
    private void giveBack(Activity parent, Activity child) {
        // The child must already have called finish; its recorded result code and intent are
        // delivered with its own start intent as the request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The message of the last loading/info dialog shown, waited for. */
    private static String text(Activity a, int id) {
        // Reads the current text of the TextView with the given id; the cast fails for any other
        // view type.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editProfileAvatarNickGender() throws Exception {
        Store.User me = openSettings("xiaoxi@mail.example");
        // Account management, then its nickname row, leads to the profile screen.
        Activity manage = tapRow("账号管理");
        Activity profile = tap(manage, R.id.nick_layout);
        assertTrue(profile instanceof SettingsSubAccountProfileActivity);

        // avatar: album -> crop -> upload -> icon
        profile.findViewById(R.id.avatar_layout).performClick();
        idleFor(500);
        View menu = shadowOf(profile.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) menu.findViewById(R.id.bottom_menu_list);
        // The second row of the bottom menu starts the picker, which must use ACTION_GET_CONTENT.
        items.getChildAt(1).findViewById(R.id.item_btn).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 120x80 PNG is written to the cache directory so the crop screen has a decodable
        // picture at the returned file Uri.
        File png = new File(context().getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is delivered by hand, which is what starts the crop screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Activity crop = follow(profile);
        assertTrue(crop instanceof CropActivity);
        idleFor(300);
        screenshot(crop, "crop");
        crop.findViewById(R.id.use_image).performClick();
        // The crop result goes back to the profile, which then uploads; the stored icon url and
        // the copy kept in preferences must agree.
        giveBack(profile, crop);
        dialogSays("更新成功");
        assertTrue(me.icon_url.contains("/uploads/"));
        assertEquals(me.icon_url, PreferenceHelper.readUser(profile).icon_url);

        // nickname: empty refused, taken shown, free saved
        Activity nickScreen = tap(profile, R.id.nick_layout);
        EditText edit = (EditText) nickScreen.findViewById(R.id.nick_edit);
        // Empty input is refused by the format check, a taken nickname by the name-exists answer,
        // and only then does a free one save and finish the screen.
        edit.setText("");
        nickScreen.findViewById(R.id.right_btn).performClick();
        dialogSays("昵称格式不正确，请重新输入（1-30个字符，支持中英文、数字、“_\"或减号）！");
        edit.setText("阿木");
        nickScreen.findViewById(R.id.right_btn).performClick();
        dialogSays("阿木昵称已存在!");
        edit.setText("夕夕");
        nickScreen.findViewById(R.id.right_btn).performClick();
        // Saving completes asynchronously, so the test waits for the screen to finish before
        // handing back its result.
        idleUntil(nickScreen::isFinishing);
        giveBack(profile, nickScreen);
        assertEquals("夕夕", me.nick);
        assertEquals("夕夕", text(profile, R.id.nick_text));

        // gender
        Activity genderScreen = tap(profile, R.id.gender_layout);
        // Choosing the male row and confirming stores gender 1, and the profile then shows its
        // label.
        genderScreen.findViewById(R.id.male_layout).performClick();
        genderScreen.findViewById(R.id.right_btn).performClick();
        idleUntil(genderScreen::isFinishing);
        giveBack(profile, genderScreen);
        assertEquals(1, me.gender);
        assertEquals("男", text(profile, R.id.gender_text));
        screenshot(profile, "profile");

        // Back finishes the profile; its result refreshes the nickname shown on account
        // management.
        profile.findViewById(R.id.back_btn).performClick();
        giveBack(manage, profile);
        assertEquals("夕夕", text(manage, R.id.nick));
    }

    @Test
    public void bindEmailListAddResendUnbind() throws Exception {
        long me = openSettings("xiaoxi@mail.example").id;
        Activity binding = tapRow("邮箱绑定");
        // The bound list loads asynchronously, so the test waits for the address that is already
        // bound.
        idleUntil(() -> titles(binding).contains("xiaoxi.work@mail.example"));

        binding.findViewById(R.id.add_email_text).performClick();
        EditText edit = (EditText) binding.findViewById(R.id.add_email_edit);
        edit.setText("xiaoxi.home@mail.example");
        // IME_ACTION_DONE on the field submits the address; no separate button is pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialogSays("添加成功,绑定确认邮件已发送，请尽快查看邮件!");
        assertEquals(Arrays.asList("xiaoxi.work@mail.example", "xiaoxi.home@mail.example"), titles(binding));
        // The new binding must be stored unverified, verified 0, under this user's id.
        Store.BindEmail added = store.emails.values().stream()
                .filter(e -> e.email.equals("xiaoxi.home@mail.example") && e.user_id == me).findFirst().get();
        assertEquals(0, added.verified);
        // the same address again: the server's EMAIL_EXISTS is shown
        binding.findViewById(R.id.add_email_text).performClick();
        edit.setText("xiaoxi.home@mail.example");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialogSays("此邮箱已绑定，请输入其他邮箱!");
        screenshot(binding, "binding");

        // the unverified row: resend the verification, then unbind
        Activity details = tapRow(binding, R.id.bind_email_list, "xiaoxi.home@mail.example");
        // Count taken before the resend, so exactly one new mail must appear after it.
        int mails = store.mails.size();
        details.findViewById(R.id.verify_layout).performClick();
        dialogSays("已经成功发送!");
        assertEquals(mails + 1, store.mails.size());
        // Unbinding the unverified row removes it from the store and finishes the details screen.
        details.findViewById(R.id.delete_layout).performClick();
        dialogSays("取消绑定成功!");
        idleUntil(details::isFinishing);
        giveBack(binding, details);
        assertEquals(Arrays.asList("xiaoxi.work@mail.example"), titles(binding));
        assertTrue(!store.emails.containsKey(added.id));

        // the verified row: its delete, confirmed
        tapRow(binding, R.id.bind_email_list, "xiaoxi.work@mail.example");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        dialogSays("删除成功!");
        assertTrue(titles(binding).isEmpty());
        assertTrue(store.emails.isEmpty());
    }

    @Test
    public void pushSettingsStoredOnServer() throws Exception {
        // The user's push map in the store, read live while the screens write to it.
        Map<String, Integer> stored = openSettings("xiaoxi@mail.example").push;
        Activity push = tapRow("推送设置");
        // Waits until the like setting reads 1 in preferences, so the toggle below starts from on.
        idleUntil(() -> PreferenceHelper.readPushConfig(push, "like") == 1);
        tapRow(push, R.id.push_list, "赞了我的收集");
        // The tap turns like off, which must reach the store as 0.
        idleUntil(() -> Integer.valueOf(0).equals(stored.get("like")));
        tapRow(push, R.id.push_list, "接收推送");
        // readPushConfig with a default of 1 reads 0 only once the master switch is off; the store
        // then holds apple_push 0.
        idleUntil(() -> PreferenceHelper.readPushConfig(push, "push", 1) == 0);
        assertEquals(Integer.valueOf(0), stored.get("apple_push"));

        Activity level = tapRow(push, R.id.push_list, "私信");
        ListView options = (ListView) level.findViewById(R.id.lv_settings_sub_push_msg_view);
        // Position 1 among the levels stores private_message_type 1, and the row's right text then
        // names that level.
        options.performItemClick(null, 1, 1);
        dialogSays("设置成功");
        assertEquals(Integer.valueOf(1), stored.get("private_message_type"));
        level.findViewById(R.id.iv_settings_sub_push_msg_back).performClick();
        giveBack(push, level);
        TextView shown = (TextView) row(push, R.id.push_list, "私信").findViewById(R.id.right_text);
        assertEquals("我订阅的人", shown.getText().toString());
        idleFor(300);
        screenshot(push, "push");
        screenshot(level, "level");
    }

    @Test
    public void pageMarkToggleAndClearCache() throws Exception {
        openSettings("xiaoxi@mail.example");
        // The first tap leaves the page mark on in preferences.
        tapRow("自动跳页");
        assertTrue(PreferenceHelper.readPageReadMark(settings));
        // a new settings screen starts from the stored state, so a tap turns it off again
        settings = launch(SettingsActivity.class);
        tapRow("自动跳页");
        assertTrue(!PreferenceHelper.readPageReadMark(settings));

        // 300 KiB of zeros in the cache, so the shown size falls within 300 to 399 KB, e.g. 300KB
        // when divided by 1024 or 307.2KB when divided by 1000.
        File cached = new File(context().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        // Launched after the file is written, so the size row includes it.
        settings = launch(SettingsActivity.class);
        View row = row(settings, R.id.settings_list, "清除缓存");
        TextView size = (TextView) row.findViewById(R.id.right_text);
        assertTrue(size.getText().toString(), size.getText().toString().matches("3\\d\\d(\\.\\d+)?KB"));
        row.performClick();
        // Clearing finishes asynchronously; the label reads 0KB once it is done and the file must
        // be gone.
        idleUntil(() -> "0KB".contentEquals(size.getText()));
        assertTrue(!cached.exists());
    }

    @Test
    public void checkForUpdateSaysLatest() throws Exception {
        openSettings("xiaoxi@mail.example");
        // No screen starts; the answer comes only as a dialog.
        assertEquals(null, tapRow("版本更新"));
        dialogSays("当前已是最新版本");
    }

    @Test
    public void sendFeedback() throws Exception {
        long me = openSettings("xiaoxi@mail.example").id;
        Activity feedback = tapRow("意见反馈");
        EditText content = (EditText) feedback.findViewById(R.id.feedback_edit);
        EditText email = (EditText) feedback.findViewById(R.id.email_edit);
        // Validation runs in this order: content too short, then missing email, then email format;
        // nothing is stored until all three pass.
        feedback.findViewById(R.id.ok_btn).performClick();
        dialogSays("反馈内容太短了");
        content.setText("夜间模式的字太小了");
        feedback.findViewById(R.id.ok_btn).performClick();
        dialogSays("请输入邮箱");
        email.setText("xiaoxi");
        feedback.findViewById(R.id.ok_btn).performClick();
        dialogSays("邮箱格式不正确");
        assertTrue(store.feedback.isEmpty());
        email.setText("xiaoxi@mail.example");
        screenshot(feedback, "feedback");
        feedback.findViewById(R.id.ok_btn).performClick();
        dialogSays("感谢你的反馈！");
        idleUntil(feedback::isFinishing);
        // Exactly one submission, with content, contact and user_id stored as strings.
        assertEquals(1, store.feedback.size());
        assertEquals("夜间模式的字太小了", store.feedback.get(0).get("content"));
        assertEquals("xiaoxi@mail.example", store.feedback.get(0).get("contact"));
        assertEquals(String.valueOf(me), store.feedback.get(0).get("user_id"));
    }

    @Test
    public void aboutUsMailAndTortComplaint() throws Exception {
        openSettings("xiaoxi@mail.example");
        Activity about = tapRow("关于我们");
        assertEquals("版本 1.0", text(about, R.id.version));
        screenshot(about, "about");
        // The email label starts ACTION_SENDTO with a mailto address.
        about.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mailhub.example", mail.getDataString());
        // with no mail app on the device
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.email).performClick();
        dialogSays("没有邮件客户端!");

        // tapRow uses the settings field, so this row is tapped on the settings screen and not on
        // the about screen.
        Activity tort = tapRow("侵权申诉");
        assertEquals("侵权申诉", text(tort, R.id.title));
        WebView page = (WebView) tort.findViewById(R.id.agreement_web_view);
        assertEquals("file:///android_asset/tort_complain.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws if it is not packaged, so this confirms the file the WebView
        // loads exists.
        tort.getAssets().open("tort_complain.html").close();
    }

    @Test
    public void recommendedApps() throws Exception {
        openSettings("xiaoxi@mail.example");
        Activity apps = tapRow("应用推荐");
        ListView list = (ListView) apps.findViewById(R.id.lv_app_recommend_view);
        // The list fills asynchronously; exactly two apps are expected.
        idleUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(apps).containsAll(Arrays.asList("小账本", "随手记下每一笔开销", "天气晴")));
        screenshot(apps, "apps");
        // The second row opens its link with ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.corkboard.example/apps/weather", open.getDataString());
    }

    /**
     * Titles of the bound-email list built from the adapter; rows with no title view or an empty
     * title are left out.
     */
    private static List<String> titles(Activity on) {
        ListView list = (ListView) on.findViewById(R.id.bind_email_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            if (text != null && text.getText().length() > 0) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

}
