/*
 * Describes one interest that Android can pass between components as a Parcelable. Three static
 * tables, filled once when the class loads, map cat strings to a color value and a loading
 * drawable, and map interest names to a default icon. The getters look up this object's cat or
 * name in those tables and fall back when there is no entry. writeToParcel and the Parcel
 * constructor must list the fields in the same order and with the same types, because a Parcel is
 * read back by position.
 */
package com.mibedex.pento.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibedex.pento.R;

import java.util.HashMap;
import java.util.Map;

public class InterestModel extends BaseModel implements Parcelable {
    /**
     * Keyed by cat and shared by all instances. It is private and written only in the static block
     * below.
     */
    private static Map<String,Integer> mItemColorMap = new HashMap<>();
    private static Map<String,Integer> mItemLoadingResMap;
    /**
     * Keyed by interest name, not by cat. Only getInterestDefaultIcon reads it.
     */
    private static Map<String,Integer> mInterestDefaultIconMap;
    static {
        // The static block fills all three tables once, at class load. A new cat needs a key in
        // both the color table and the loading table; otherwise it gets -1 from one lookup and a
        // real value from the other.
        mItemColorMap.put("科技宅", R.color.recommend_item_tech_color);
        mItemColorMap.put("奋逗系", R.color.recommend_item_strive_color);
        mItemColorMap.put("情感控", R.color.recommend_item_emotion_color);
        mItemColorMap.put("生活派", R.color.recommend_item_life_color);
        mItemColorMap.put("逗逼老五", R.color.recommend_item_amuse_color);
        mItemColorMap.put("败家党", R.color.recommend_item_spending_color);
        mItemColorMap.put("文艺族", R.color.recommend_item_literature_color);
        
        mItemLoadingResMap = new HashMap<>();
        mItemLoadingResMap.put("科技宅", R.drawable.tech_loading);
        mItemLoadingResMap.put("奋逗系", R.drawable.strive_loading);
        mItemLoadingResMap.put("情感控", R.drawable.emotion_loading);
        mItemLoadingResMap.put("生活派", R.drawable.life_loading);
        mItemLoadingResMap.put("逗逼老五", R.drawable.amuse_loading);
        mItemLoadingResMap.put("败家党", R.drawable.spending_loading);
        mItemLoadingResMap.put("文艺族", R.drawable.literature_loading);
        
        mInterestDefaultIconMap = new HashMap<>();
        mInterestDefaultIconMap.put("汽车", R.drawable.user_interest_icon_qiche);
        mInterestDefaultIconMap.put("军事", R.drawable.user_interest_icon_junshi);
        mInterestDefaultIconMap.put("数码", R.drawable.user_interest_icon_shuma);
        mInterestDefaultIconMap.put("科学", R.drawable.user_interest_icon_kexue);
        mInterestDefaultIconMap.put("科技", R.drawable.user_interest_icon_keji);
        mInterestDefaultIconMap.put("游戏", R.drawable.user_interest_icon_youxi);
        mInterestDefaultIconMap.put("星座", R.drawable.user_interest_icon_xingzuo);
        mInterestDefaultIconMap.put("性情", R.drawable.user_interest_icon_xingqing);
        mInterestDefaultIconMap.put("情书", R.drawable.user_interest_icon_qingshu);
        mInterestDefaultIconMap.put("情感", R.drawable.user_interest_icon_qinggan);
        mInterestDefaultIconMap.put("旅行", R.drawable.user_interest_icon_lvxing);
        mInterestDefaultIconMap.put("电影", R.drawable.user_interest_icon_dianying);
        mInterestDefaultIconMap.put("心理", R.drawable.user_interest_icon_xinli);
        mInterestDefaultIconMap.put("摄影", R.drawable.user_interest_icon_sheying);
        mInterestDefaultIconMap.put("历史", R.drawable.user_interest_icon_lishi);
        mInterestDefaultIconMap.put("生物", R.drawable.user_interest_icon_shengwu);
        mInterestDefaultIconMap.put("读书", R.drawable.user_interest_icon_dushu);
        mInterestDefaultIconMap.put("创意", R.drawable.user_interest_icon_chuangyi);
        mInterestDefaultIconMap.put("品牌", R.drawable.user_interest_icon_pinpai);
        mInterestDefaultIconMap.put("购物", R.drawable.user_interest_icon_gouwu);
        mInterestDefaultIconMap.put("美妆", R.drawable.user_interest_icon_meizhuang);
        mInterestDefaultIconMap.put("收藏", R.drawable.user_interest_icon_shoucang);
        mInterestDefaultIconMap.put("家居", R.drawable.user_interest_icon_jiaju);
        mInterestDefaultIconMap.put("时尚", R.drawable.user_interest_icon_shishang);
        mInterestDefaultIconMap.put("玩物", R.drawable.user_interest_icon_wanwu);
        mInterestDefaultIconMap.put("美食", R.drawable.user_interest_icon_meishi);
        mInterestDefaultIconMap.put("健康", R.drawable.user_interest_icon_jiankang);
        mInterestDefaultIconMap.put("菜谱", R.drawable.user_interest_icon_caipu);
        mInterestDefaultIconMap.put("育儿", R.drawable.user_interest_icon_yuer);
        mInterestDefaultIconMap.put("明星", R.drawable.user_interest_icon_mingxing);
        mInterestDefaultIconMap.put("励志", R.drawable.user_interest_icon_lizhi);
        mInterestDefaultIconMap.put("成长", R.drawable.user_interest_icon_chengzhang);
        mInterestDefaultIconMap.put("经管", R.drawable.user_interest_icon_jingguan);
        mInterestDefaultIconMap.put("信仰", R.drawable.user_interest_icon_xinyang);
        mInterestDefaultIconMap.put("正能量", R.drawable.user_interest_icon_zhengnengliang);
        mInterestDefaultIconMap.put("屌丝逆袭", R.drawable.user_interest_icon_diaosinixi);
        mInterestDefaultIconMap.put("宠物", R.drawable.user_interest_icon_gouwu);
        mInterestDefaultIconMap.put("美女", R.drawable.user_interest_icon_meinv);
        mInterestDefaultIconMap.put("搞笑", R.drawable.user_interest_icon_gaoxiao);
        mInterestDefaultIconMap.put("段子", R.drawable.user_interest_icon_duanzi);
        mInterestDefaultIconMap.put("二次元", R.drawable.user_interest_icon_erciyuan);
        mInterestDefaultIconMap.put("节操", R.drawable.user_interest_icon_jiecao);
        mInterestDefaultIconMap.put("涨姿势", R.drawable.user_interest_icon_zhangzishi);
        
    }
    public int position;
    public int enable;
    public String name;
    public String display_name;
    public String full_name;
    /**
     * Key for the color and loading tables. A null or unknown value produces each getter's
     * fallback.
     */
    public String cat;
    public String color;
    public String cover_url;
    public String icon_url;
    public int gender;
    public long robot_feed_id;

    public InterestModel() {}

    /**
     * Two objects are equal when they are the same reference, or when the argument is an
     * InterestModel with the same id and a name that String.equals this one's. A null argument or
     * another type is never equal. The call runs on the argument's name, so that name must not be
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(this == o) {
            return true;
        }
        if(o instanceof InterestModel) {
            return (((InterestModel)o).id == id) && (((InterestModel)o).name.equals(name));
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns the table value for cat, or -1 when cat has no entry, so callers must test for -1
     * before using the result. For example, cat null gives -1.
     */
    public int getItemColor() {
        return mItemColorMap.containsKey(cat) ? mItemColorMap.get(cat).intValue() : -1;
    }

    /**
     * Uses the same lookup as getItemColor over the loading table. When cat has no entry it falls
     * back to pento_item_default_loading instead of a sentinel, so the caller needs no -1 check.
     */
    public int getItemLoadingRes() {
        return mItemLoadingResMap.containsKey(cat) ? mItemLoadingResMap.get(cat).intValue() : R.drawable.pento_item_default_loading;
    }
    
    /**
     * Starts from the user_interest_icon_pindu default and replaces it only when name is non-empty
     * and appears in the icon table. TextUtils.isEmpty treats a null name the same as an empty
     * one.
     */
    public int getInterestDefaultIcon() {
        int resId = R.drawable.user_interest_icon_pindu;
        if(!TextUtils.isEmpty(name) && mInterestDefaultIconMap.containsKey(name)) {
            resId = mInterestDefaultIconMap.get(name).intValue();
        }
        return resId;
        
    }
    
    /**
     * The framework calls createFromParcel to rebuild an instance through the Parcel constructor,
     * and newArray to allocate typed arrays.
     */
    public static final Parcelable.Creator<InterestModel> CREATOR
            = new Parcelable.Creator<InterestModel>() {
        public InterestModel createFromParcel(Parcel in) {
            return new InterestModel(in);
        }

        public InterestModel[] newArray(int size) {
            return new InterestModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the inherited id, created_at and updated_at first, then this class's fields. If the
     * order or types drift from the Parcel constructor, every later field is read from the wrong
     * slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.created_at);
        dest.writeString(this.updated_at);
        dest.writeInt(this.position);
        dest.writeInt(this.enable);
        dest.writeString(this.name);
        dest.writeString(this.display_name);
        dest.writeString(this.full_name);
        dest.writeString(this.cat);
        dest.writeString(this.color);
        dest.writeString(this.cover_url);
        dest.writeString(this.icon_url);
        dest.writeInt(this.gender);
        dest.writeLong(this.robot_feed_id);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A field added to one
     * method must go in at the same position in the other. Strings written as null come back as
     * null.
     */
    public InterestModel(Parcel in) {
        this.id = in.readLong();
        this.created_at = in.readString();
        this.updated_at = in.readString();
        this.position = in.readInt();
        this.enable = in.readInt();
        this.name = in.readString();
        this.display_name = in.readString();
        this.full_name = in.readString();
        this.cat = in.readString();
        this.color = in.readString();
        this.cover_url = in.readString();
        this.icon_url = in.readString();
        this.gender = in.readInt();
        this.robot_feed_id = in.readLong();
    }
}
