/*
 * Walks the email sign-up form, sign-out and the binding of share accounts, checking the screens
 * and the in-memory server store. signUpForm() reaches the register form and waits for its
 * captcha. fill() types the fields along with a captcha code read back from the captcha picture
 * itself, which captchaCode() fetches from the server replacement and matches cell by cell against
 * PentoServer.DIGITS. accountScreen() signs a seeded user in and goes from Home's left menu to the
 * account management screen used by the sign-out and binding tests. dialogText() and type() come
 * from SignInJobsTest, and the @After method drops platform accounts between tests.
 */
package com.mibedex.pento;

import static com.mibedex.pento.SignInJobsTest.dialogText;
import static com.mibedex.pento.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedex.pento.app.CropActivity;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.LoginActivity;
import com.mibedex.pento.app.login.EmailRegisterActivity;
import com.mibedex.pento.app.login.InitialActivity;
import com.mibedex.pento.app.settings.SettingsSubAccountManageActivity;
import com.mibedex.pento.database.dao.ReadLogDao;
import com.mibedex.pento.model.ReadLog;
import com.mibedex.pento.server.PentoServer;
import com.mibedex.pento.server.Store;
import com.mibedex.pento.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Signing up by email, signing out, and binding share accounts. */
public class SignUpJobsTest extends PentoTestBase {

    /**
     * Only removes accounts; no test here changes the platform result, so none needs restoring.
     */
    @After
    public void signOutOfPlatforms() {
        for (Platform p : ShareSDK.getPlatformList()) {
            p.removeAccount();
        }
    }

    /**
     * The screens here start their next one only after idling, so this waits until a start is
     * queued before follow() is called.
     */
    private void idleUntilStarted(Activity a) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    /** Splash, email sign-in, register: the form with its captcha loaded. */
    private EmailRegisterActivity signUpForm() {
        LoginActivity splash = launch(LoginActivity.class);
        // Two seconds let the splash route or show its buttons before the email button is tapped.
        idleFor(2000);
        splash.findViewById(R.id.email_login_btn).performClick();
        Activity signIn = follow(splash);
        signIn.findViewById(R.id.register).performClick();
        EmailRegisterActivity form = (EmailRegisterActivity) follow(signIn);
        // The form requests its captcha when it opens; this returns once the store holds one,
        // which captchaCode() then reads.
        idleUntil(() -> !store.captchas.isEmpty());
        return form;
    }

    private void fill(Activity form, String nick, String email) throws IOException {
        type(form, R.id.nick_edit, nick);
        type(form, R.id.email_edit, email);
        type(form, R.id.password_edit, "secret123");
        // captchaCode() takes whichever captcha key the store yields first, so it reads the form's
        // own code only while the store holds one entry.
        type(form, R.id.verify_code_edit, captchaCode());
    }

    /** The code as a user reads it off the form's captcha picture: the dark 5px cells of each 3x5 digit. */
    private String captchaCode() throws IOException {
        // The first key the store yields; with a single captcha issued it is the one the form
        // shows.
        String key = store.captchas.keySet().iterator().next();
        Bitmap picture;
        // Fetches the same picture the form displays, from the server replacement, by the captcha
        // key.
        try (InputStream in = new URL("http://api.corkboard.example/captcha/" + key + ".png").openStream()) {
            picture = BitmapFactory.decodeStream(in);
        }
        StringBuilder code = new StringBuilder();
        // Each digit is three 5px cells across and five down, starting at x = 8 and y = 7, with
        // digits 23px apart; the loop stops when a whole 15px-wide digit no longer fits, so a
        // 100px-wide picture would give digits at x = 8, 31, 54 and 77.
        for (int x = 8; x + 15 <= picture.getWidth(); x += 23) {
            StringBuilder cells = new StringBuilder();
            for (int i = 0; i < 15; i++) {
                // Cell i sits in column i % 3 and row i / 3 and is sampled 2px inside its corner:
                // for i = 7 that is column 1, row 2, pixel (x + 7, 19); a red channel under 128
                // counts as dark and gives '1'.
                cells.append(Color.red(picture.getPixel(x + i % 3 * 5 + 2, 7 + i / 3 * 5 + 2)) < 128 ? '1' : '0');
            }
            // The index of the 15-character pattern in PentoServer.DIGITS is the digit; a pattern
            // found nowhere appends -1, which makes the code wrong rather than throwing.
            code.append(Arrays.asList(PentoServer.DIGITS).indexOf(cells.toString()));
        }
        return code.toString();
    }

    @Test
    public void signUpWithAnAvatar() throws Exception {
        EmailRegisterActivity form = signUpForm();
        form.findViewById(R.id.avatar).performClick();
        // Tapping the avatar opens a bottom popup menu, found through the application's latest
        // popup window.
        View menu = shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = menu.findViewById(R.id.bottom_menu_list);
        // Builds the second row through the adapter and clicks its button; the assertion below
        // shows this item asks the system for content to pick.
        items.getAdapter().getView(1, null, items).findViewById(R.id.item_btn).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(context().getCacheDir(), "picked.png");
        // A 300 by 200 solid image is written as the picked file; after cropping, the uploaded
        // avatar is checked to be 180px wide.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's Uri as the result of the pick intent, which makes the form
        // open the crop screen.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Activity crop = follow(form);
        assertTrue(crop instanceof CropActivity);
        idleFor(300);
        crop.findViewById(R.id.use_image).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop screen's result code and intent back to the form, as finishing would in a
        // running app.
        shadowOf(form).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        fill(form, "小禾", "xiaohe@mail.example");
        // The female button makes the server account's gender 2.
        form.findViewById(R.id.female_btn).performClick();
        form.findViewById(R.id.start_pento_btn).performClick();
        idleUntilStarted(form);
        Activity initial = follow(form);
        assertTrue(initial instanceof InitialActivity);
        initial.findViewById(R.id.fendouxi).performClick();
        initial.findViewById(R.id.start_pento_btn).performClick();
        idleUntilStarted(initial);
        assertTrue(follow(initial) instanceof HomeActivity);

        Store.User u = store.userByEmail("xiaohe@mail.example");
        assertEquals("小禾", u.nick);
        assertEquals(2, u.gender);
        assertEquals(List.of("奋逗系"), u.cats);
        assertEquals(Long.valueOf(u.id), store.sessions.get(PreferenceHelper.readPentoAccessToken(context())));
        // The avatar URL's last path segment is the key under which the upload was stored.
        byte[] avatar = store.uploads.get(u.icon_url.substring(u.icon_url.lastIndexOf('/') + 1));
        assertEquals(180, BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());
    }

    @Test
    public void signUpShowsWhatTheServerRefuses() throws IOException {
        EmailRegisterActivity form = signUpForm();
        // This email belongs to a seeded account, so the server refuses it first.
        fill(form, "新人", "xiaoxi@mail.example");
        form.findViewById(R.id.start_pento_btn).performClick();
        idleUntil(() -> context().getString(R.string.email_exists).equals(dialogText()));
        // A fresh email with a seeded user's nickname is refused next, with the nickname message.
        fill(form, "林小夕", "new@mail.example");
        idleFor(1000);
        form.findViewById(R.id.start_pento_btn).performClick();
        idleUntil(() -> context().getString(R.string.nick_exists).equals(dialogText()));
        type(form, R.id.nick_edit, "新人");
        // A wrong captcha answer is refused, and the server then issues a second captcha.
        type(form, R.id.verify_code_edit, "wrong");
        idleFor(1000);
        form.findViewById(R.id.start_pento_btn).performClick();
        idleUntil(() -> context().getString(R.string.verify_code_invalid).equals(dialogText()));
        idleUntil(() -> store.captchas.size() == 2);
        // None of the three refusals starts an activity or creates the account.
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertNull(store.userByEmail("new@mail.example"));
    }

    /** Home, left menu, settings, 账号管理. */
    private Activity accountScreen(String email) {
        // Signs the user in before launching Home so that Home opens signed in.
        signIn(email);
        HomeActivity home = launch(HomeActivity.class);
        idleFor(1000);
        // Opens the left menu without animation so its settings button is reachable at once.
        home.getSlidingMenu().showMenu(false);
        home.findViewById(R.id.btn_left_menu_settings).performClick();
        Activity settings = follow(home);
        ListView list = settings.findViewById(R.id.settings_list);
        // Builds each settings row from the adapter and clicks the one titled 账号管理; rows without a
        // title view are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null && "账号管理".contentEquals(title.getText())) {
                row.performClick();
            }
        }
        Activity account = follow(settings);
        assertTrue(account instanceof SettingsSubAccountManageActivity);
        return account;
    }

    private static void confirm() {
        // Taps the confirm area of the latest dialog, and throws if no dialog was created.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
    }

    @Test
    public void signOut() {
        Activity account = accountScreen("xiaoxi@mail.example");
        Context c = context();
        // The push registration id must be among the user's server devices before sign-out and be
        // gone after it.
        String device = JPushInterface.getRegistrationID(c);
        assertTrue(store.users.get(1L).devices.contains(device));
        // Saves one local read log so that sign-out can be seen clearing the local database.
        new ReadLogDao().save(new ReadLog(3001, "pin", System.currentTimeMillis(), true));
        account.findViewById(R.id.logout_layout).performClick();
        // Sign-out asks for confirmation first.
        confirm();
        idleUntilStarted(account);
        assertTrue(follow(account) instanceof LoginActivity);
        assertTrue(PreferenceHelper.readPentoAccessToken(c).isEmpty());
        assertFalse(PreferenceHelper.readRegisterStatus(c));
        assertTrue(new ReadLogDao().getAll().isEmpty());
        // The device is removed on the server after the screen has changed, so the test idles for
        // it.
        idleUntil(() -> !store.users.get(1L).devices.contains(device));
        assertFalse(JPushInterface.getConnectionState(c));
    }

    @Test
    public void bindAndUnbindShareAccounts() {
        Activity account = accountScreen("amu@mail.example");
        // The view with id renren_nick is the one the assertion below expects to show the Douban
        // account's nick.
        TextView douban = account.findViewById(R.id.renren_nick);
        TextView weibo = account.findViewById(R.id.weibo_nick);
        account.findViewById(R.id.renren_layout).performClick();
        // Binding Douban shows a success dialog and the platform nick.
        idleUntil(() -> "已经绑定成功".equals(dialogText()));
        assertEquals("Douban用户", douban.getText().toString());
        account.findViewById(R.id.sina_weibo_layout).performClick();
        idleUntil(() -> "SinaWeibo用户".equals(weibo.getText().toString()));
        idleFor(1000);
        // Tapping the bound Weibo row again asks to unbind; confirming clears its shown nick and
        // invalidates only that platform.
        account.findViewById(R.id.sina_weibo_layout).performClick();
        confirm();
        assertEquals("", weibo.getText().toString());
        assertFalse(ShareSDK.getPlatform("SinaWeibo").isValid());
        assertTrue(ShareSDK.getPlatform("Douban").isValid());
    }
}
