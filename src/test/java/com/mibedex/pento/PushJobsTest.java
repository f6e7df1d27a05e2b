/*
 * Robolectric tests that drive Home through JPush-style broadcasts. Each test signs a user in and
 * builds HomeActivity with startHome, whose controller field the other helpers then share. push
 * sends an intent whose action is the JPush prefix plus a suffix, carrying an alert and an extras
 * JSON. open sends the opened-notification broadcast, checks that an activity start for
 * HomeActivity with FLAG_ACTIVITY_NEW_TASK was recorded, and hands that intent to the live
 * activity through the controller. The tests cover a received notice reaching the bus and the user
 * centre, opened notifications routing by their extras, and the device id being stored for the
 * user.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.NotifyEvent;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.fragment.UserCenterFragment;
import com.mibedex.pento.server.Store;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push received and opened through the manifest's JPush receiver; the device token. */
public class PushJobsTest extends PentoTestBase {

    /**
     * Set by startHome and read by top and open, so startHome must run before either of them in a
     * test.
     */
    private ActivityController<HomeActivity> controller;

    private HomeActivity startHome(String email) {
        signIn(email);
        // setup drives the activity through create, start and resume, so it is live when newIntent
        // is called on it later.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idleFor(1500);
        return controller.get();
    }

    private Fragment top() {
        // The fragment on top of Home's own navigation stack, which is where a routed
        // notification's page is expected to land.
        return controller.get().getFragmentNavManager().peekFromStack();
    }

    /** What JPush broadcasts to the app, with the push's extras JSON. */
    private void push(String action, String alert, String extras) {
        // The action is built from the suffix, e.g. NOTIFICATION_RECEIVED becomes
        // cn.jpush.android.intent.NOTIFICATION_RECEIVED, the string the receiver listens for.
        context().sendBroadcast(new Intent("cn.jpush.android.intent." + action)
                .putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        idleFor(1500);
    }

    /** A tapped notification: the receiver starts Home, which (singleTask, alive) gets it as a new intent. */
    private Fragment open(String extras) {
        push("NOTIFICATION_OPENED", "", extras);
        // getNextStartedActivity consumes the recorded start, so each call to open sees only the
        // start caused by its own broadcast; if nothing was started, getComponent fails on null.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Delivers the recorded intent to the existing activity instance instead of building a new
        // one, as for a singleTask activity that is alive.
        controller.newIntent(started);
        idleFor(2000);
        return top();
    }

    @Test
    public void receivedNotificationPostsItsEventAndRefreshesTheProfile() {
        HomeActivity home = startHome("baitao@mail.example");
        controller.get().getSlidingMenu().showMenu(false);
        idleFor(500);
        home.findViewById(R.id.ll_left_menu_user).performClick();
        idleFor(1500);
        Fragment centre = top();
        centre.getView().findViewById(R.id.user_menu_two).performClick();
        idleFor(1500);
        final List<NotifyEvent> events = new ArrayList<NotifyEvent>();
        // An anonymous Otto subscriber that collects every NotifyEvent posted while it is
        // registered.
        Object listener = new Object() {
            @Subscribe
            public void on(NotifyEvent event) {
                events.add(event);
            }
        };
        BusProvider.getInstance().register(listener);
        // The notice is stored before the push, so the user centre has its text to show once the
        // push refreshes it.
        Store.Notice notice = new Store.Notice();
        notice.user_id = 3;
        notice.from_user_id = 6;
        notice.type = 1;
        notice.content = "编辑部给你留了言";
        store.add(store.notices, notice);

        push("NOTIFICATION_RECEIVED", "编辑部给你留了言", "{\"type\":1}");
        // Unregistered right after the push so later posts do not reach this list; exactly one
        // event is expected from the single broadcast.
        BusProvider.getInstance().unregister(listener);
        assertEquals(1, events.size());
        assertEquals("编辑部给你留了言", events.get(0).getPush().getContent());
        assertTrue(texts(centre.getView()).contains("编辑部给你留了言"));
    }

    @Test
    public void openedNotificationBringsHomeToThePinOrTheCentreTabItNames() {
        startHome("xiaoxi@mail.example");
        // Type 16 with a pid routes to that pin's detail page, whose pin_id argument carries the
        // same string, here 303.
        Fragment pin = open("{\"pid\":\"303\",\"type\":16}");
        assertTrue(pin instanceof PinDetailFragment);
        assertEquals("303", pin.getArguments().getString("pin_id"));

        // Types 17 and 4 route to the user centre, checked by the message and the notice text each
        // page then shows.
        Fragment messages = open("{\"type\":17}");
        assertTrue(messages instanceof UserCenterFragment);
        assertTrue(texts(messages.getView()).toString(), texts(messages.getView()).contains("周末一起去拍照吗？"));

        Fragment notices = open("{\"type\":4}");
        assertTrue(texts(notices.getView()).toString(), texts(notices.getView()).contains("你的单品「红烧肉的做法」被编辑推荐了"));
    }

    @Test
    public void startRegistersTheDeviceToken() throws Exception {
        startHome("amu@mail.example");
        // The registration id must be non-empty and be among the devices the store holds for user
        // 2.
        String device = JPushInterface.getRegistrationID(context());
        assertTrue(device.length() > 0);
        assertTrue(store.users.get(2L).devices.contains(device));
    }
}
