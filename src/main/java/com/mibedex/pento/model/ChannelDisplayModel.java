/*
 * Maps a channel display name to an icon drawable, an optional selected-state icon and a color
 * resource id, using two static factories. Both compare the name against fixed strings in a fixed
 * order. createInitialChannelDisplayModel sets only icon and textColor, leaving selectIcon at 0.
 * createSelectionChannelDisplayModel sets all three fields and recognizes one extra name, 精品｜推荐.
 * Any unmatched name, including null, gets the "other" resources.
 */
package com.mibedex.pento.model;

import com.mibedex.pento.R;

public class ChannelDisplayModel {
    public int icon;
    /**
     * Drawable id for the selected state. It stays 0 in models from
     * createInitialChannelDisplayModel, which never sets it.
     */
    public int selectIcon;
    /**
     * Holds a color resource id, not a resolved color value, so it must be resolved through
     * Resources before it is used as a color.
     */
    public int textColor;

    public static ChannelDisplayModel createInitialChannelDisplayModel(String display_name){
        ChannelDisplayModel model = new ChannelDisplayModel();
        // The names use the full-width bar ｜, so a name written with an ASCII | fails every test
        // and lands in the else branch. Calling equals on the literal also sends a null name to
        // the default without a NullPointerException.
        if ("新闻｜头条".equals(display_name)){
            model.icon = R.drawable.initial_boards_news_icon;
            model.textColor = R.color.initial_boards_news_color;
        } else if ("健康｜美食".equals(display_name)) {
            model.icon = R.drawable.initial_boards_food_icon;
            model.textColor = R.color.initial_boards_food_color;
        } else if ("旅游｜摄影".equals(display_name)) {
            model.icon = R.drawable.initial_boards_travel_icon;
            model.textColor = R.color.initial_boards_travel_color;
        } else if ("爱好｜趣玩".equals(display_name)) {
            model.icon = R.drawable.initial_boards_game_icon;
            model.textColor = R.color.initial_boards_game_color;
        } else if ("生活｜阅读".equals(display_name)) {
            model.icon = R.drawable.initial_boards_life_icon;
            model.textColor = R.color.initial_boards_life_color;
        } else if ("科技｜创新".equals(display_name)) {
            model.icon = R.drawable.initial_boards_tech_icon;
            model.textColor = R.color.initial_boards_tech_color;
        } else if ("视觉｜创意".equals(display_name)) {
            model.icon = R.drawable.initial_boards_originality_icon;
            model.textColor = R.color.initial_boards_originality_color;
        } else if ("时尚｜家居".equals(display_name)) {
            model.icon = R.drawable.initial_boards_fashion_icon;
            model.textColor = R.color.initial_boards_fashion_color;
        } else {
            model.icon = R.drawable.initial_boards_other_icon;
            model.textColor = R.color.initial_boards_other_color;
        }
        return model;
    }

    public static ChannelDisplayModel createSelectionChannelDisplayModel(String display_name){
        ChannelDisplayModel model = new ChannelDisplayModel();
        // Same branch order as the initial factory, but it picks the channel_*_choice drawables.
        // The 旅游 channel uses the photography icons and 时尚 uses the home icons. The colors reuse
        // the initial_boards_* ids, so both factories give a channel the same text color.
        if ("新闻｜头条".equals(display_name)){
            model.icon = R.drawable.channel_news_choice_icon;
            model.selectIcon = R.drawable.channel_news_choice_icons;
            model.textColor = R.color.initial_boards_news_color;
        } else if ("健康｜美食".equals(display_name)) {
            model.icon = R.drawable.channel_food_choice_icon;
            model.selectIcon = R.drawable.channel_food_choice_icons;
            model.textColor = R.color.initial_boards_food_color;
        } else if ("旅游｜摄影".equals(display_name)) {
            model.icon = R.drawable.channel_photography_choice_icon;
            model.selectIcon = R.drawable.channel_photography_choice_icons;
            model.textColor = R.color.initial_boards_travel_color;
        } else if ("爱好｜趣玩".equals(display_name)) {
            model.icon = R.drawable.channel_game_choice_icon;
            model.selectIcon = R.drawable.channel_game_choice_icons;
            model.textColor = R.color.initial_boards_game_color;
        } else if ("生活｜阅读".equals(display_name)) {
            model.icon = R.drawable.channel_life_choice_icon;
            model.selectIcon = R.drawable.channel_life_choice_icons;
            model.textColor = R.color.initial_boards_life_color;
        } else if ("科技｜创新".equals(display_name)) {
            model.icon = R.drawable.channel_tech_choice_icon;
            model.selectIcon = R.drawable.channel_tech_choice_icons;
            model.textColor = R.color.initial_boards_tech_color;
        } else if ("视觉｜创意".equals(display_name)) {
            model.icon = R.drawable.channel_originality_choice_icon;
            model.selectIcon = R.drawable.channel_originality_choice_icons;
            model.textColor = R.color.initial_boards_originality_color;
        } else if ("时尚｜家居".equals(display_name)) {
            model.icon = R.drawable.channel_home_choice_icon;
            model.selectIcon = R.drawable.channel_home_choice_icons;
            model.textColor = R.color.initial_boards_fashion_color;
        } else if("精品｜推荐".equals(display_name)) {
            model.icon = R.drawable.channel_boutique_choice_icon;
            model.selectIcon = R.drawable.channel_boutique_choice_icons;
            model.textColor = R.color.channel_boutique_color;
        } else {
            model.icon = R.drawable.channel_other_choice_icon;
            model.selectIcon = R.drawable.channel_other_choice_icons;
            model.textColor = R.color.initial_boards_other_color;
        }
        return model;
    }
}
