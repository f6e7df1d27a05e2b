/*
 * Holds a category's name and its list of InterestModel entries, and maps that name through static
 * lookup tables to drawable resource ids and one resource name string for several UI spots. The
 * tables are filled once in the static initializer. Each is keyed by the same seven fixed category
 * names. Every getter looks up the current name, so changing it with setName changes what they
 * return. Names that match no key fall back: the three discovery and search getters return -1, and
 * the others return a fixed default drawable or name.
 */
package com.mibedex.pento.model;

import com.mibedex.pento.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryModel implements Serializable {
    private static final String TAG = CategoryModel.class.getSimpleName();

    private String name;
    private List<InterestModel> categories;

    /**
     * Keys are matched exactly, so a name with extra whitespace or a variant spelling misses and
     * gets the getter's fallback.
     */
    private static Map<String, Integer> mDiscoveryV2ItemMap = new HashMap<String, Integer>();
    private static Map<String, Integer> mSearchCategoryIconMap;
    private static Map<String, Integer> mSearchCategoryIconsMap;
    private static Map<String, Integer> mInterestRectBg;
    private static Map<String, Integer> mInterestRectBgs;
    private static Map<String, Integer> mCategoryDetailTopBg;
    private static Map<String, String> mCategoryDetailTopBgName;

    static {
        // Runs once when the class loads, before any getter can be called. All seven tables get
        // the same seven category names as keys.
        mDiscoveryV2ItemMap.put("科技宅", R.drawable.tech_btn_selector);
        mDiscoveryV2ItemMap.put("奋逗系", R.drawable.strive_btn_selector);
        mDiscoveryV2ItemMap.put("情感控", R.drawable.emotion_btn_selector);
        mDiscoveryV2ItemMap.put("生活派", R.drawable.life_btn_selector);
        mDiscoveryV2ItemMap.put("逗逼老五", R.drawable.amuse_btn_selector);
        mDiscoveryV2ItemMap.put("败家党", R.drawable.spending_btn_selector);
        mDiscoveryV2ItemMap.put("文艺族", R.drawable.literature_btn_selector);

        /*
         * search category icon
         */
        mSearchCategoryIconMap = new HashMap<String, Integer>();
        mSearchCategoryIconMap.put("科技宅", R.drawable.tech_round_btn);
        mSearchCategoryIconMap.put("奋逗系", R.drawable.strive_round_btn);
        mSearchCategoryIconMap.put("情感控", R.drawable.emotion_round_btn);
        mSearchCategoryIconMap.put("生活派", R.drawable.life_round_btn);
        mSearchCategoryIconMap.put("逗逼老五", R.drawable.amuse_round_btn);
        mSearchCategoryIconMap.put("败家党", R.drawable.spending_round_btn);
        mSearchCategoryIconMap.put("文艺族", R.drawable.literature_round_btn);

        mSearchCategoryIconsMap = new HashMap<String, Integer>();
        mSearchCategoryIconsMap.put("科技宅", R.drawable.tech_round_btn_selector);
        mSearchCategoryIconsMap.put("奋逗系", R.drawable.strive_round_btn_selector);
        mSearchCategoryIconsMap.put("情感控", R.drawable.emotion_round_btn_selector);
        mSearchCategoryIconsMap.put("生活派", R.drawable.life_round_btn_selector);
        mSearchCategoryIconsMap.put("逗逼老五", R.drawable.amuse_round_btn_selector);
        mSearchCategoryIconsMap.put("败家党", R.drawable.spending_round_btn_selector);
        mSearchCategoryIconsMap.put("文艺族", R.drawable.literature_round_btn_selector);

        mInterestRectBg = new HashMap<String, Integer>();
        mInterestRectBg.put("科技宅", R.drawable.cat_kejizhai_sub_icon);
        mInterestRectBg.put("奋逗系", R.drawable.cat_fendouxi_sub_icon);
        mInterestRectBg.put("情感控", R.drawable.cat_qinggankong_sub_icon);
        mInterestRectBg.put("生活派", R.drawable.cat_shenghuopai_sub_icon);
        mInterestRectBg.put("逗逼老五", R.drawable.cat_doubilaowu_sub_icon);
        mInterestRectBg.put("败家党", R.drawable.cat_baijiadang_sub_icon);
        mInterestRectBg.put("文艺族", R.drawable.cat_wenyizu_sub_icon);

        mInterestRectBgs = new HashMap<String, Integer>();
        mInterestRectBgs.put("科技宅", R.drawable.cat_kejizhai_sub_icons);
        mInterestRectBgs.put("奋逗系", R.drawable.cat_fendouxi_sub_icons);
        mInterestRectBgs.put("情感控", R.drawable.cat_qinggankong_sub_icons);
        mInterestRectBgs.put("生活派", R.drawable.cat_shenghuopai_sub_icons);
        mInterestRectBgs.put("逗逼老五", R.drawable.cat_doubilaowu_sub_icons);
        mInterestRectBgs.put("败家党", R.drawable.cat_baijiadang_sub_icons);
        mInterestRectBgs.put("文艺族", R.drawable.cat_wenyizu_sub_icons);

        mCategoryDetailTopBg = new HashMap<String, Integer>();
        mCategoryDetailTopBg.put("科技宅", R.drawable.cat_default_bg_kejizhai);
        mCategoryDetailTopBg.put("奋逗系", R.drawable.cat_default_bg_fendouxi);
        mCategoryDetailTopBg.put("情感控", R.drawable.cat_default_bg_qinggankong);
        mCategoryDetailTopBg.put("生活派", R.drawable.cat_default_bg_shenghuopai);
        mCategoryDetailTopBg.put("文艺族", R.drawable.cat_default_bg_wenyizu);
        mCategoryDetailTopBg.put("败家党", R.drawable.cat_default_bg_baijiadang);
        mCategoryDetailTopBg.put("逗逼老五", R.drawable.cat_default_bg_doubilaowu);

        // Parallel to mCategoryDetailTopBg, holding resource names as strings.
        // getCategoryDetailTopBgName tests membership in that table but reads from this one, so
        // both need the same key set or the lookup returns null.
        mCategoryDetailTopBgName = new HashMap<String, String>();
        mCategoryDetailTopBgName.put("科技宅", "cat_default_bg_kejizhai");
        mCategoryDetailTopBgName.put("奋逗系", "cat_default_bg_fendouxi");
        mCategoryDetailTopBgName.put("情感控", "cat_default_bg_qinggankong");
        mCategoryDetailTopBgName.put("生活派", "cat_default_bg_shenghuopai");
        mCategoryDetailTopBgName.put("文艺族", "cat_default_bg_wenyizu");
        mCategoryDetailTopBgName.put("败家党", "cat_default_bg_baijiadang");
        mCategoryDetailTopBgName.put("逗逼老五", "cat_default_bg_doubilaowu");
    }

    /**
     * Stores the given list reference as is, without copying, so later changes by the caller show
     * through getCategories.
     */
    public CategoryModel(String name, List<InterestModel> interests) {
        this.name = name;
        this.categories = interests;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InterestModel> getCategories() {
        return categories;
    }

    public void setCategories(List<InterestModel> interests) {
        this.categories = interests;
    }

    @Override
    public String toString() {
        return "CategoryModel{" +
                "name='" + name + '\'' +
                ", interests=" + categories +
                '}';
    }

    /**
     * Returns -1 when the name is not a key, which includes a null name, because these HashMaps
     * hold no null key. Callers must check for -1 before using the result as a resource id.
     */
    public int getDiscoveryV2ItemRes() {
        return mDiscoveryV2ItemMap.containsKey(name) ? mDiscoveryV2ItemMap.get(name) : -1;
    }

    public int getSearchCategoryIconRes() {
        return mSearchCategoryIconMap.containsKey(name) ? mSearchCategoryIconMap.get(name) : -1;
    }

    public int getSearchCategoryIconsRes() {
        return mSearchCategoryIconsMap.containsKey(name) ? mSearchCategoryIconsMap.get(name) : -1;
    }

    /**
     * Unlike the -1 getters, an unknown name falls back to the 文艺族 sub icon, so this result is a
     * real drawable id.
     */
    public int getInterestRectBgRes() {
        return mInterestRectBg.containsKey(name) ? mInterestRectBg.get(name) : R.drawable
                .cat_wenyizu_sub_icon;
    }

    public int getInterestRectBgsRes() {
        return mInterestRectBgs.containsKey(name) ? mInterestRectBgs.get(name) : R.drawable
                .cat_wenyizu_sub_icons;
    }

    /**
     * An unknown name falls back to the 奋逗系 background drawable.
     */
    public int getCategoryDetailTopBgRes() {
        return mCategoryDetailTopBg.containsKey(name) ? mCategoryDetailTopBg.get(name) :
                R.drawable.cat_default_bg_fendouxi;
    }

    /**
     * Example: for 科技宅 it returns "cat_default_bg_kejizhai". An unknown name reaches the default
     * branch and gets that same string.
     */
    public String getCategoryDetailTopBgName() {
        return mCategoryDetailTopBg.containsKey(name) ? mCategoryDetailTopBgName.get(name) :
                "cat_default_bg_kejizhai";
    }
}
