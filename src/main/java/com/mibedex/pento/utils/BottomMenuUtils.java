/*
 * Builds the item lists for the app's bottom menus. createBottomMenuItem maps one
 * BottomMenuItemType to a BottomMenuItem that carries the type and a string resource id for its
 * title. Each list method calls it once per entry, in a fixed order. Every list call returns a new
 * ArrayList, so callers can add or remove entries without affecting other menus or later calls.
 */
package com.mibedex.pento.utils;

import com.mibedex.pento.R;
import com.mibedex.pento.model.BottomMenuItem;
import com.mibedex.pento.model.BottomMenuItemType;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuUtils {

    public static BottomMenuItem createBottomMenuItem(BottomMenuItemType type) {
        // A null type yields a null item. The list builders below never pass null, so their lists
        // contain no null entries.
        if (type == null) {
            return null;
        } else {
            BottomMenuItem result = new BottomMenuItem();
            result.type = type;
            // The title is an Android string resource id, not text. A type with no case here keeps
            // whatever title a new BottomMenuItem starts with.
            switch (type) {
                case CAMERA:
                    result.title = R.string.bottom_menu_camera;
                    break;
                case PHOTO_ALBUM:
                    result.title = R.string.bottom_menu_photo_album;
                    break;
                case REPIN:
                    result.title = R.string.bottom_menu_repin;
                    break;
                case REPIN_AGAIN:
                    result.title = R.string.bottom_menu_repin_again;
                    break;
                case MOVE:
                    result.title = R.string.bottom_menu_move;
                    break;
                case DELETE:
                    result.title = R.string.bottom_menu_delete;
                    break;
                case SUBSCRIBE:
                    result.title = R.string.bottom_menu_subscribe;
                    break;
                case UNSUBSCRIBE:
                    result.title = R.string.bottom_menu_unsubscribe;
                    break;
                case SHARE:
                    result.title = R.string.bottom_menu_share;
                    break;
                case ADVERTISE:
                    result.title = R.string.bottom_menu_advertise;
                    break;
                case CHEAT:
                    result.title = R.string.bottom_menu_cheat;
                    break;
                case ILLEGAL:
                    result.title = R.string.bottom_menu_illegal;
                    break;
                case EROTICISM:
                    result.title = R.string.bottom_menu_eroticism;
                    break;
                case ATTACK:
                    result.title = R.string.bottom_menu_attack;
                    break;
                case HARASS:
                    result.title = R.string.bottom_menu_harass;
                    break;
            }
            // Every non-null input reaches this return with its type set, even if no title case
            // matched.
            return result;
        }
    }

    /**
     * Two items, REPIN then SHARE; createRepinAgainMenuList has the same shape with REPIN_AGAIN
     * first.
     */
    public static List<BottomMenuItem> createRepinMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.REPIN));
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

    public static List<BottomMenuItem> createRepinAgainMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.REPIN_AGAIN));
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

    /**
     * The longest of the pin lists: REPIN_AGAIN, MOVE, DELETE and SHARE, in that order.
     */
    public static List<BottomMenuItem> createCollectionMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.REPIN_AGAIN));
        result.add(createBottomMenuItem(BottomMenuItemType.MOVE));
        result.add(createBottomMenuItem(BottomMenuItemType.DELETE));
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

    /**
     * SUBSCRIBE then SHARE; the unsubscribe list below differs only in its first item.
     */
    public static List<BottomMenuItem> createSubscribeMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.SUBSCRIBE));
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

    /**
     * UNSUBSCRIBE then SHARE, the counterpart of createSubscribeMenuList.
     */
    public static List<BottomMenuItem> createUnsubscribeMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.UNSUBSCRIBE));
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

    /**
     * Holds only CAMERA and PHOTO_ALBUM, with no SHARE entry, unlike most lists here.
     */
    public static List<BottomMenuItem> createChangeAvatarMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.CAMERA));
        result.add(createBottomMenuItem(BottomMenuItemType.PHOTO_ALBUM));
        return result;
    }

    /**
     * MOVE and DELETE only, without the REPIN_AGAIN and SHARE entries of createCollectionMenuList.
     */
    public static List<BottomMenuItem> createPinDetailsMenuList() {
        List<BottomMenuItem> result = new ArrayList<>();
        result.add(createBottomMenuItem(BottomMenuItemType.MOVE));
        result.add(createBottomMenuItem(BottomMenuItemType.DELETE));
        return result;
    }

    /**
     * Six entries, ADVERTISE through HARASS, each mapped by createBottomMenuItem to its own title
     * resource, in a fixed order.
     */
    public static List<BottomMenuItem> createReportMenuList() {
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.ADVERTISE));
        result.add(createBottomMenuItem(BottomMenuItemType.CHEAT));
        result.add(createBottomMenuItem(BottomMenuItemType.ILLEGAL));
        result.add(createBottomMenuItem(BottomMenuItemType.EROTICISM));
        result.add(createBottomMenuItem(BottomMenuItemType.ATTACK));
        result.add(createBottomMenuItem(BottomMenuItemType.HARASS));
        return result;
    }

    /**
     * A list with a single SHARE item.
     */
    public static List<BottomMenuItem> createShareMenuList(){
        List<BottomMenuItem> result = new ArrayList<BottomMenuItem>();
        result.add(createBottomMenuItem(BottomMenuItemType.SHARE));
        return result;
    }

}
