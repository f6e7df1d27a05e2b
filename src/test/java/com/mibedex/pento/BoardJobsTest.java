/*
 * Robolectric tests that drive the board screens from the home activity against the in-memory
 * server store: creating, editing with a gallery cover, deleting, subscribing and unsubscribing,
 * recommended boards, and the dialogs shown when a step fails. Each test first calls rightMenu,
 * which signs in, picks a left menu row and opens the board list. It also keeps the activity in
 * home, which modify and shownBoard read, so it must run before them. The tests check both the
 * texts on screen and the records left in store.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.fragment.PinDetailFragment;
import com.mibedex.pento.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

/** Jobs on boards, and recommended boards. */
public class BoardJobsTest extends PentoTestBase {

    /**
     * Set by rightMenu; modify and shownBoard use it, so neither works before rightMenu has run.
     */
    HomeActivity home;

    /** Home for the user, with the given left menu row picked and the right menu opened by its button. */
    ListView rightMenu(String email, int row, int button) {
        signIn(email);
        home = launch(HomeActivity.class);
        idleFor(1000);
        home.getSlidingMenu().showMenu(false);
        ListView menu = (ListView) home.findViewById(R.id.lv_left_menu_list);
        // getChildAt sees only rows already laid out, so this waits for them before clicking one
        // by position; the row index also serves as the item id.
        idleUntil(() -> menu.getChildCount() > 3);
        menu.performItemClick(menu.getChildAt(row), row, row);
        idleFor(1000);
        home.findViewById(button).performClick();
        ListView boards = (ListView) home.findViewById(R.id.board_list);
        idleUntil(() -> boards.getChildCount() > 1);
        return boards;
    }

    /** Opens "修改" on the right menu's row with the given board name. */
    Activity modify(ListView boards, String name) {
        for (int i = 0; i < boards.getChildCount(); i++) {
            if (texts(boards.getChildAt(i)).contains(name)) {
                ((SwipeLayout) boards.getChildAt(i).findViewById(R.id.swipe)).open(false);
                boards.getChildAt(i).findViewById(R.id.click_layout).performClick();
                return follow(home);
            }
        }
        throw new AssertionError("no board " + name);
    }

    /** A small PNG in the app's cache dir, as a picked gallery image. */
    Uri picture() throws Exception {
        // A 160 by 120 bitmap of one colour, written to the cache dir so the app can read it back
        // as if the gallery had returned it.
        File png = new File(context().getCacheDir(), "cover.png");
        Bitmap image = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }

    @Test
    public void createModifyAndDeleteABoard() throws Exception {
        // The first row is the create entry; the user's boards follow it.
        ListView boards = rightMenu("xiaoxi@mail.example", 3, R.id.btn_collection_right);
        assertEquals(List.of("创建新本子", "私藏", "私房菜谱", "城市漫游"), texts(boards));
        boards.performItemClick(boards.getChildAt(0), 0, 0);
        Activity create = follow(home);
        ((EditText) create.findViewById(R.id.board_name_edit)).setText("周末市集");
        create.findViewById(R.id.right_btn).performClick();
        // The create page closes only after the server replies, so this waits for it to finish and
        // for the list to show the new name.
        idleUntil(() -> create.isFinishing() && texts(boards).contains("周末市集"));
        Store.Board made = store.boards.values().stream().filter(b -> b.name.equals("周末市集")).findFirst().get();
        assertEquals(List.of(1L, 28854118L, 0), List.of(made.user_id, made.category_id, made.is_private));

        // modify: a cover picked from the gallery, cropped and uploaded; private now
        Activity edit = modify(boards, "周末市集");
        edit.findViewById(R.id.camera_btn).performClick();
        idleFor(300);
        View menu = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.bottom_menu_list)).getChildAt(1).findViewById(R.id.item_btn).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // No gallery runs under Robolectric, so the picked file is handed back as that request's
        // result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        Activity crop = follow(edit);
        idleFor(300);
        crop.findViewById(R.id.use_image).performClick();
        assertTrue(crop.isFinishing());
        // The crop page's result is passed to the edit page by hand, with the request intent, code
        // and data the crop page set.
        shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        screenshot(edit, "cover");
        ((EditText) edit.findViewById(R.id.board_name_edit)).setText("周末市集2");
        edit.findViewById(R.id.is_private).performClick();
        edit.findViewById(R.id.right_btn).performClick();
        idleUntil(() -> edit.isFinishing() && texts(boards).contains("周末市集2"));
        // The store holds one upload at this point, and the board's cover url must end with that
        // upload's key.
        String cover = store.uploads.keySet().iterator().next();
        assertTrue(made.cover_url.endsWith("/uploads/" + cover));
        assertEquals(1, made.is_private);

        // delete
        Activity delete = modify(boards, "周末市集2");
        delete.findViewById(R.id.delete_board).performClick();
        idleFor(300);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除这个本子吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_layout).performClick();
        idleUntil(() -> delete.isFinishing() && !texts(boards).contains("周末市集2"));
        // The store marks a deleted board with visible 2 rather than removing it.
        assertEquals(2, made.visible);
    }

    /**
     * Waits until the fragment on top of the navigation stack shows the name, then returns its
     * view.
     */
    View shownBoard(String name) {
        idleUntil(() -> texts(home.getFragmentNavManager().peekFromStack().getView()).contains(name));
        return home.getFragmentNavManager().peekFromStack().getView();
    }

    @Test
    public void boardPageSubscribeUnsubscribeAndRecommended() throws Exception {
        ListView boards = rightMenu("amu@mail.example", 2, R.id.right_btn);
        assertEquals(List.of("编辑精选", "穿搭笔记", "书房", "城市漫游"), texts(boards));
        boards.performItemClick(boards.getChildAt(3), 3, 3);
        View page = shownBoard("老城区的清晨");
        // Only the first eight texts, the header and the start of the list, are compared.
        assertEquals(List.of("林小夕", "走过的街道和看过的光", "2 收集  2 订阅", "返回", "取消订阅", "相关推荐", "城市漫游",
                "巷子里的咖啡馆"), texts(page).subList(0, 8));
        // amu is already a subscriber here, so the first tap unsubscribes: the count drops to 1
        // and only user 3 is left. The second tap adds user 2 back.
        page.findViewById(R.id.btn_board_details_subscribe).performClick();
        idleUntil(() -> texts(page).contains("2 收集  1 订阅"));
        assertEquals(Set.of(3L), store.boards.get(201L).subscribers);
        assertTrue(texts(page).contains("订阅"));
        page.findViewById(R.id.btn_board_details_subscribe).performClick();
        idleUntil(() -> texts(page).contains("取消订阅"));
        assertEquals(Set.of(3L, 2L), store.boards.get(201L).subscribers);
        assertTrue(texts(page).contains("2 收集  2 订阅"));

        // boards of the same kind; one tap opens it
        page.findViewById(R.id.btn_board_details_recommend).performClick();
        idleFor(500);
        ListView recommended = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.board_list);
        assertEquals(List.of("旅行收集"), texts(recommended));
        // The only recommended board belongs to amu, so its page shows no subscribe button.
        recommended.getChildAt(0).performClick();
        // my own board: nothing to subscribe
        View mine = shownBoard("胶片里的海");
        assertEquals(List.of("阿木", "想去的地方", "2 收集  1 订阅", "返回", "相关推荐", "旅行收集", "胶片里的海"),
                texts(mine).subList(0, 7));
        // a pin of the board opens its page
        ((PullToRefreshListView) mine.findViewById(R.id.ptrlv_board_details_view)).getRefreshableView()
                .getChildAt(1).performClick();
        // A pin row opens the pin detail fragment, which is recognised by its class and by the
        // board name it shows.
        idleUntil(() -> home.getFragmentNavManager().peekFromStack() instanceof PinDetailFragment
                && texts(home.getFragmentNavManager().peekFromStack().getView()).contains("胶片里的海"));
    }

    @Test
    public void boardFormAndPageShowWhatFails() throws Exception {
        ListView boards = rightMenu("xiaoxi@mail.example", 3, R.id.btn_collection_right);
        boards.performItemClick(boards.getChildAt(0), 0, 0);
        Activity create = follow(home);
        EditText name = (EditText) create.findViewById(R.id.board_name_edit);
        // Each bad name is refused with a dialog: blank text first, then nineteen characters, one
        // past the limit of eighteen.
        name.setText("  ");
        create.findViewById(R.id.right_btn).performClick();
        dialogSays("请输入本子名称");
        name.setText("一二三四五六七八九十一二三四五六七八九");
        create.findViewById(R.id.right_btn).performClick();
        dialogSays("本子名称不能超过18个字");
        // signed out on the server meanwhile
        store.sessions.clear();
        name.setText("周末市集");
        create.findViewById(R.id.right_btn).performClick();
        dialogSays("创建失败");
        assertEquals(10, store.boards.size());
        assertTrue(!create.isFinishing());
    }

    @Test
    public void boardPageShowsWhatFails() throws Exception {
        ListView boards = rightMenu("amu@mail.example", 2, R.id.right_btn);
        boards.performItemClick(boards.getChildAt(0), 0, 0);
        View page = shownBoard("坚持的意义");
        // This board has no recommendations, so the button shows a dialog instead of a popup.
        page.findViewById(R.id.btn_board_details_recommend).performClick();
        dialogSays("暂无相关推荐");
        page.findViewById(R.id.btn_board_details_subscribe).performClick();
        idleUntil(() -> texts(page).contains("2 收集  2 订阅"));
        // its owner deleted it meanwhile: subscribing again fails and the page stays as it was
        store.boards.get(209L).visible = 2;
        // This tap would subscribe, but the board now counts as deleted. The count, the button
        // text and the subscribers 1 and 3 all stay unchanged.
        page.findViewById(R.id.btn_board_details_subscribe).performClick();
        dialogSays("订阅失败");
        assertTrue(texts(page).containsAll(List.of("2 收集  2 订阅", "订阅")));
        assertEquals(Set.of(1L, 3L), store.boards.get(209L).subscribers);
    }
}
