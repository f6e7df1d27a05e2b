/*
 * Drives the launcher splash through each route it can take, and through the sign-in screens it
 * leads to. The tests check both what the screens show and what the in-memory server store and the
 * preferences hold afterwards. Each test builds its own starting state, such as a signed-in user,
 * the acknowledged version code, a Weibo id on a seeded user or a cancelled platform result. It
 * then launches the splash via splash() and follows each started activity in turn. dialogText()
 * and type() are static because SignUpJobsTest imports them, and the @After method restores the
 * platform result and drops platform accounts so one test's sign-in never carries into the next.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.LoginActivity;
import com.mibedex.pento.app.login.AgreementActivity;
import com.mibedex.pento.app.login.EmailForgotPasswdActivity;
import com.mibedex.pento.app.login.EmailLoginActivity;
import com.mibedex.pento.app.login.InitialActivity;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;

import com.mibedex.pento.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The splash and its routes, the version button, and signing in. */
public class SignInJobsTest extends PentoTestBase {

    /** The launcher, run until its splash has routed or shown the sign-in choices. */
    private LoginActivity splash() {
        // Idles two seconds so that callers meet the splash after it has routed or shown its
        // choices, before they peek at started activities or look up buttons.
        LoginActivity splash = launch(LoginActivity.class);
        idleFor(2000);
        return splash;
    }

    /** What the shown loading dialog says, or null when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The conditional reads as (d == null || !d.isShowing()) ? null : text, so a dialog that
        // was shown earlier and then dismissed also yields null; a shown dialog without a view
        // with id message throws here.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Replaces the field's whole text in one call rather than typing keys; the view with that id
     * must be an EditText or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Setup type 3: a user whose setup is not done is onboarded and lands Home. */
    @Test
    public void aUserWhoseSetupIsNotDoneIsOnboardedFromTheSplash() {
        signIn("qingning@mail.example");
        Context c = context();
        // Marks the running version as acknowledged, the state that
        // versionButtonIsAcknowledgedOnce shows hides the version button on a later splash.
        PreferenceHelper.writeVersionCode(c, PentoUtils.getVersionCode(c));
        Activity initial = follow(splash());
        assertTrue(initial instanceof InitialActivity);
        // The default of 0 makes an absent extra fail here rather than pass.
        assertEquals(3, initial.getIntent().getIntExtra("initialize_type", 0));
        initial.findViewById(R.id.start_pento_btn).performClick();
        // Starting with no category chosen is refused with this dialog and nothing starts.
        assertEquals("至少选择一个角色", dialogText());
        // Each click toggles a category, and doubilaowu is tapped twice, selecting and then
        // clearing it, so only the two categories asserted below stay chosen.
        for (int id : new int[] {R.id.wenyizu, R.id.kejizhai, R.id.doubilaowu, R.id.doubilaowu}) {
            initial.findViewById(id).performClick();
        }
        initial.findViewById(R.id.start_pento_btn).performClick();
        // The next activity starts only after idling, so the test waits until one is queued before
        // following it.
        idleUntil(() -> shadowOf(initial).peekNextStartedActivity() != null);
        assertTrue(follow(initial) instanceof HomeActivity);
        // User 4 is the account this test expects signIn to have signed in; the server copy, not
        // only the local preference, must record the setup value 3 and the chosen categories.
        Store.User u = store.users.get(4L);
        assertEquals(3, u.registered_v);
        // Compared as a set because the order in which the categories are stored is not asserted.
        assertEquals(Set.of("科技宅", "文艺族"), new HashSet<>(u.cats));
        assertEquals(3, PreferenceHelper.readRegistered_v(c));
    }

    @Test
    public void splashSendsHomeAUserWhoseSetupWasDoneElsewhere() {
        signIn("amu@mail.example");
        Context c = context();
        // Locally the setup looks undone, yet the splash must send the user Home and copy the
        // server's value, 3, into the preference instead of onboarding.
        PreferenceHelper.writeRegistered_v(c, 0);
        PreferenceHelper.writeVersionCode(c, PentoUtils.getVersionCode(c));
        assertTrue(follow(splash()) instanceof HomeActivity);
        assertEquals(3, PreferenceHelper.readRegistered_v(c));
    }

    @Test
    public void versionButtonIsAcknowledgedOnce() {
        Context c = context();
        LoginActivity first = splash();
        TextView version = first.findViewById(R.id.pento_btn);
        // The label is the app name prefix followed by the version name, and the button animates
        // on the first splash while the Weibo button does not yet.
        assertEquals("品读" + PentoUtils.getVersionName(c), version.getText().toString());
        assertNotNull(version.getAnimation());
        assertNull(first.findViewById(R.id.weibo_login_btn).getAnimation());
        touch(version); // a finger on the button: nothing over it takes the tap
        idleFor(1500);
        // Touching the button stores the current version code, after which the sign-in buttons
        // start animating.
        assertEquals(PentoUtils.getVersionCode(c), PreferenceHelper.readVersionCode(c));
        assertNotNull(first.findViewById(R.id.weibo_login_btn).getAnimation());
        // A second splash in the same test reads the stored code, so the version button neither
        // animates nor shows and the sign-in buttons animate at once.
        LoginActivity again = splash();
        View hidden = again.findViewById(R.id.pento_btn);
        assertTrue(hidden.getAnimation() == null && !hidden.isShown());
        assertNotNull(again.findViewById(R.id.weibo_login_btn).getAnimation());
    }

    private EmailLoginActivity emailSignIn() {
        LoginActivity splash = splash();
        splash.findViewById(R.id.email_login_btn).performClick();
        // The cast fails if the email button opens anything other than EmailLoginActivity.
        return (EmailLoginActivity) follow(splash);
    }

    @Test
    public void signInWithEmail() {
        EmailLoginActivity screen = emailSignIn();
        type(screen, R.id.email_edit, "xiaoxi@mail.example");
        type(screen, R.id.password_edit, "secret123");
        screen.findViewById(R.id.login).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(follow(screen) instanceof HomeActivity);
        // The saved access token must be a live session in the store belonging to user 1, the
        // seeded account for this email.
        assertEquals(Long.valueOf(1), store.sessions.get(PreferenceHelper.readPentoAccessToken(context())));
    }

    @Test
    public void emailSignInShowsWhatIsWrong() {
        EmailLoginActivity screen = emailSignIn();
        type(screen, R.id.password_edit, "secret123");
        screen.findViewById(R.id.login).performClick();
        // An empty email is refused before any request, so the dialog is there without idling.
        assertEquals(context().getString(R.string.email_required), dialogText());
        type(screen, R.id.email_edit, "xiaoxi@mail.example");
        type(screen, R.id.password_edit, "wrong123");
        // A second's pause between the two taps, as the other tests here also take before tapping
        // the same button again.
        idleFor(1000);
        screen.findViewById(R.id.login).performClick();
        dialogSays(context().getString(R.string.login_failed));
        // A failed sign-in leaves the screen in place with nothing started.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void resetAForgottenPassword() {
        EmailLoginActivity signIn = emailSignIn();
        signIn.findViewById(R.id.forgot_password_text).performClick();
        Activity screen = follow(signIn);
        assertTrue(screen instanceof EmailForgotPasswdActivity);
        type(screen, R.id.email_edit, "nobody@mail.example");
        screen.findViewById(R.id.retrieve_passwd).performClick();
        dialogSays(context().getString(R.string.email_not_registered));
        type(screen, R.id.email_edit, "amu@mail.example");
        idleFor(1000);
        screen.findViewById(R.id.retrieve_passwd).performClick();
        dialogSays(context().getString(R.string.email_already_sent));
        // After the mail goes out the screen finishes itself; the store's last mail must be
        // addressed to the entered email.
        idleUntil(screen::isFinishing);
        assertEquals("amu@mail.example", store.mails.get(store.mails.size() - 1).get("to"));
    }

    @After
    public void signOutOfPlatforms() {
        // Restores the complete result that aCancelledSignInStaysOnTheScreen replaces with a
        // cancel, then removes each platform's stored account so the next test starts
        // unauthorised.
        ShareSDK.setActionResult(ShareSDK.RESULT_COMPLETE);
        for (Platform p : ShareSDK.getPlatformList()) {
            p.removeAccount();
        }
    }

    @Test
    public void aKnownWeiboUserGoesHome() {
        // Linking seeded user 5 to the Weibo id that a platform sign-in reports lets the sign-in
        // find an existing account; the next test leaves it unlinked and gets a new user with this
        // id.
        store.users.get(5L).weibo_id = "sinaweibo_user";
        LoginActivity splash = splash();
        splash.findViewById(R.id.weibo_login_btn).performClick();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(follow(splash) instanceof HomeActivity);
        assertEquals(Long.valueOf(5), store.sessions.get(PreferenceHelper.readPentoAccessToken(context())));
    }

    /**
     * Setup type 1: a new Weibo account has its Weibo friends imported, is onboarded with the
     * platform's profile after the Weibo share, and lands Home.
     */
    @Test
    public void aNewWeiboUserImportsFriendsAndIsOnboarded() {
        LoginActivity splash = splash();
        splash.findViewById(R.id.weibo_login_btn).performClick();
        TextView prompt = splash.findViewById(R.id.prompt_text);
        // The import layout and its prompt show only while friends are imported, so the check must
        // happen before the next activity starts.
        idleUntil(() -> splash.findViewById(R.id.weibo_friends_import_layout).isShown());
        assertEquals("正在为你筛选最靠谱的内容", prompt.getText().toString());
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity initial = follow(splash);
        assertEquals(1, initial.getIntent().getIntExtra("initialize_type", 0));
        // The new account is found by the Weibo id the platform reported, since its numeric id is
        // not known in advance.
        Store.User u = store.users.values().stream().filter(x -> "sinaweibo_user".equals(x.weibo_id)).findFirst().get();
        assertEquals(Map.of("2001001", "1", "2001002", "2", "2001009", "2"), u.weibo_friends);
        // Every board returned by store.boardsOf(5, false) must have the new user among its
        // subscribers once the import is done.
        assertTrue(store.boardsOf(5, false).stream().allMatch(b -> b.subscribers.contains(u.id)));
        // Setup is still 0 when onboarding opens and becomes 3 only after a category is chosen.
        assertEquals(0, u.registered_v);
        initial.findViewById(R.id.shenghuopai).performClick();
        initial.findViewById(R.id.start_pento_btn).performClick();
        idleUntil(() -> shadowOf(initial).peekNextStartedActivity() != null);
        assertTrue(follow(initial) instanceof HomeActivity);
        assertEquals(List.of("生活派"), u.cats);
        // The nickname comes from the platform profile, as nothing was typed.
        assertEquals("SinaWeibo用户", u.nick);
        assertEquals(3, u.registered_v);
    }

    @Test
    public void aCancelledSignInStaysOnTheScreen() {
        // Every platform action in this test reports a cancel until the @After method restores the
        // complete result.
        ShareSDK.setActionResult(ShareSDK.RESULT_CANCEL);
        LoginActivity splash = splash();
        splash.findViewById(R.id.weixin_login_btn).performClick();
        dialogSays(context().getString(R.string.auth_cancel));
        idleFor(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // No access token was saved.
        assertTrue(PreferenceHelper.readPentoAccessToken(context()).isEmpty());
    }

    @Test
    public void readTheUserAgreement() {
        LoginActivity splash = splash();
        TextView agreement = splash.findViewById(R.id.agreement_text);
        Spanned text = (Spanned) agreement.getText();
        // Invokes the first clickable span in the agreement text directly, standing in for a tap
        // on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Activity page = follow(splash);
        assertTrue(page instanceof AgreementActivity);
        WebView web = page.findViewById(R.id.agreement_web_view);
        // The agreement page loads a file bundled in the app's assets into its WebView.
        assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.ok_btn).performClick();
        // Its OK button finishes the page.
        assertTrue(page.isFinishing());
    }
}
