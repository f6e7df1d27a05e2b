package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.LoginActivity;
import com.mibedex.pento.app.PentoApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The start: the manifest's launcher under the real PentoApp, against the server replacement.
 * Prints the screen it lands on and its texts, and saves a screenshot under <build dir>/screens.
 * -Dpento.user=<email of a seeded user> picks who is signed in for the second run.
 */
public class StartTest extends PentoTestBase {

    private Activity start(String name) throws Exception {
        // The launcher is read from the manifest, so a change there fails this check rather than
        // the later ones.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mibedex.pento").getComponent().getClassName();
        assertEquals(LoginActivity.class.getName(), launcher);
        assertTrue(RuntimeEnvironment.getApplication() instanceof PentoApp);
        Activity splash = launch(LoginActivity.class);
        // Four seconds cover the splash's wait. A new user stays on it; a signed-in user is sent
        // on.
        idleFor(4000);
        Activity shown = splash;
        if (Shadows.shadowOf(splash).peekNextStartedActivity() != null) {
            shown = follow(splash);
            // Gives the screen routed to time to load before its texts and screenshot are taken.
            idleFor(3000);
        }
        List<String> texts = texts(shown);
        System.out.println("START " + name + ": " + shown.getClass().getSimpleName() + " " + texts
                + " -> " + screenshot(shown, "start-" + name));
        return shown;
    }

    @Test
    public void newUserSeesTheSignInChoices() throws Exception {
        Activity shown = start("new-user");
        assertTrue(shown instanceof LoginActivity);
        assertTrue(texts(shown).contains("邮箱登录"));
    }

    @Test
    public void signedInUserLandsHome() throws Exception {
        String email = System.getProperty("pento.user", "xiaoxi@mail.example");
        String nick = signIn(email).nick;
        Activity shown = start("signed-in");
        assertTrue(shown instanceof HomeActivity);
        ((HomeActivity) shown).getSlidingMenu().showMenu(false);
        idleFor(500);
        assertTrue(texts(shown).contains(nick));
    }
}
