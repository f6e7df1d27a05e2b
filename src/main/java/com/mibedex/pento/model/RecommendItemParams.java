/*
 * Turns one recommendation feed entry into the flat display fields a list row needs, either a pin
 * card or a topic card. Callers start at buildParams with a mixed list entry, which unwraps a
 * RecommendModel and dispatches on its type string to buildPin or buildTopic; these fill a Builder
 * through null-tolerant helper methods. Every path that cannot read its input returns an empty
 * Builder, so build() then yields params whose type is null and whose fields hold Java defaults.
 * The built object only exposes getters, and only the loading image getter adds logic,
 * substituting a default drawable when none was set.
 */
package com.mibedex.pento.model;

import android.util.Log;

import com.mibedex.pento.R;

public class RecommendItemParams {
    /**
     * Tag used by the error log in buildRecommend.
     */
    private static final String TAG = RecommendItemParams.class.getSimpleName();

    /**
     * Tells a row which field group is filled: the _pin fields plus user and board for PIN, the
     * _topic fields for TOPIC.
     */
    public enum ParamsType {
        PIN, TOPIC
    }

    /**
     * Stays null when the Builder came from a fallback path, so a reader can see a type outside
     * both enum values.
     */
    private ParamsType type;
    private String date;

    /**
     * Holds what obtainItemColor returned: -1 when the pin has no board, otherwise the category's
     * item color or the default color resource id.
     */
    private int color_pin;
    private String icon_url_pin;
    private String nick_pin;
    private String board_name_pin;
    private String domain_pin;
    private String image_url_pin;
    private String text_pin;
    private String short_content_pin;
    private boolean read_pin;
    private UserModel user;
    private BoardModel board;

    private String image_url_topic;
    private String title_topic;
    /**
     * The builder paths here set this only for TOPIC rows, and always to the default loading
     * drawable.
     */
    private int loading_res_topic;
    /**
     * Zero means not set; both branches of buildTopic leave it unset, and getLoadingImageRes then
     * substitutes the default.
     */
    private int loadingImageRes;

    public RecommendItemParams() {
    }

    /**
     * Assigns every argument unchanged; Builder.build() passes its fields in exactly this order.
     */
    public RecommendItemParams(
            ParamsType type,
            String date,
            int color_pin,
            String icon_url_pin,
            String nick_pin,
            String board_name_pin,
            String domain_pin,
            String image_url_pin,
            String text_pin,
            String short_content_pin,
            boolean read_pin,
            UserModel user,
            BoardModel board,
            String image_url_topic,
            String title_topic,
            int loading_res_topic,
            int loadingImageRes
    ) {
        this.type = type;
        this.date = date;

        this.color_pin = color_pin;
        this.icon_url_pin = icon_url_pin;
        this.nick_pin = nick_pin;
        this.board_name_pin = board_name_pin;
        this.domain_pin = domain_pin;
        this.image_url_pin = image_url_pin;
        this.text_pin = text_pin;
        this.short_content_pin = short_content_pin;
        this.read_pin = read_pin;
        this.user = user;
        this.board = board;

        this.image_url_topic = image_url_topic;
        this.title_topic = title_topic;
        this.loading_res_topic = loading_res_topic;

        this.loadingImageRes = loadingImageRes;
    }

    public ParamsType getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public int getColor_pin() {
        return color_pin;
    }

    public String getIcon_url_pin() {
        return icon_url_pin;
    }

    public String getNick_pin() {
        return nick_pin;
    }

    public String getBoard_name_pin() {
        return board_name_pin;
    }

    public String getDomain_pin() {
        return domain_pin;
    }

    public String getImage_url_pin() {
        return image_url_pin;
    }

    public String getText_pin() {
        return text_pin;
    }

    public String getShort_content_pin() {
        return short_content_pin;
    }

    public boolean isRead_pin() {
        return read_pin;
    }

    public UserModel getUser() {
        return user;
    }

    public BoardModel getBoard() {
        return board;
    }

    public String getImage_url_topic() {
        return image_url_topic;
    }

    public String getTitle_topic() {
        return title_topic;
    }

    public int getLoading_res_topic() {
        return loading_res_topic;
    }

    /**
     * Zero is the int default of an unset field and not a valid Android resource id, so a row from
     * buildTopic, such as a topic of type pin, gets pento_item_default_loading here instead of 0.
     */
    public int getLoadingImageRes() {
        if (loadingImageRes == 0) {
            return R.drawable.pento_item_default_loading;
        }
        return loadingImageRes;
    }

    @Override
    public String toString() {
        return "RecommendItemParams{" +
                "type=" + type +
                ", date='" + date + '\'' +
                ", color_pin=" + color_pin +
                ", icon_url_pin='" + icon_url_pin + '\'' +
                ", nick_pin='" + nick_pin + '\'' +
                ", board_name_pin='" + board_name_pin + '\'' +
                ", domain_pin='" + domain_pin + '\'' +
                ", image_url_pin='" + image_url_pin + '\'' +
                ", text_pin='" + text_pin + '\'' +
                ", short_content_pin='" + short_content_pin + '\'' +
                ", read_pin=" + read_pin +
                ", user=" + user +
                ", board=" + board +
                ", image_url_topic='" + image_url_topic + '\'' +
                ", title_topic='" + title_topic + '\'' +
                ", loading_res_topic=" + loading_res_topic +
                '}';
    }

    /**
     * Mutable holder mirroring the outer fields; each setter returns this so calls chain, and
     * build() may be called at any point, with unset fields left null, 0 or false.
     */
    public static class Builder {
        private ParamsType type;
        private String date;

        private int color_pin;
        private String icon_url_pin;
        private String nick_pin;
        private String board_name_pin;
        private String domain_pin;
        private String image_url_pin;
        private String text_pin;
        private String short_content_pin;
        private boolean read_pin;
        private UserModel user;
        private BoardModel board;

        private String image_url_topic;
        private String title_topic;
        private int loading_res_topic;
        private int loadingImageRes;

        /**
         * Returns the raw stored value, so it can be 0; only the outer getter swaps in the default
         * drawable.
         */
        public int getLoadingImageRes() {
            return loadingImageRes;
        }

        public Builder setLoadingImageRes(int loadingImageRes) {
            this.loadingImageRes = loadingImageRes;
            return this;
        }

        public Builder setType(ParamsType type) {
            this.type = type;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public Builder setColor_pin(int color_pin) {
            this.color_pin = color_pin;
            return this;
        }

        public Builder setIcon_url_pin(String icon_url_pin) {
            this.icon_url_pin = icon_url_pin;
            return this;
        }

        public Builder setNick_pin(String nick_pin) {
            this.nick_pin = nick_pin;
            return this;
        }

        public Builder setBoard_name_pin(String board_name_pin) {
            this.board_name_pin = board_name_pin;
            return this;
        }

        public Builder setDomain_pin(String domain_pin) {
            this.domain_pin = domain_pin;
            return this;
        }

        public Builder setImage_url_pin(String image_url_pin) {
            this.image_url_pin = image_url_pin;
            return this;
        }

        public Builder setText_pin(String text_pin) {
            this.text_pin = text_pin;
            return this;
        }

        public Builder setShort_content_pin(String short_content_pin) {
            this.short_content_pin = short_content_pin;
            return this;
        }

        public Builder setRead_pin(boolean read_pin) {
            this.read_pin = read_pin;
            return this;
        }

        public Builder setUser(UserModel user) {
            this.user = user;
            return this;
        }

        public Builder setBoard(BoardModel board) {
            this.board = board;
            return this;
        }

        public Builder setImage_url_topic(String image_url_topic) {
            this.image_url_topic = image_url_topic;
            return this;
        }

        public Builder setTitle_topic(String title_topic) {
            this.title_topic = title_topic;
            return this;
        }

        public Builder setLoading_res_topic(int loading_res_topic) {
            this.loading_res_topic = loading_res_topic;
            return this;
        }

        /**
         * Creates a new params object on each call, so setter calls made after build() do not
         * change an instance already built.
         */
        public RecommendItemParams build() {
            return new RecommendItemParams(
                    type,
                    date,
                    color_pin,
                    icon_url_pin,
                    nick_pin,
                    board_name_pin,
                    domain_pin,
                    image_url_pin,
                    text_pin,
                    short_content_pin,
                    read_pin,
                    user,
                    board,
                    image_url_topic,
                    title_topic,
                    loading_res_topic,
                    loadingImageRes);
        }
    }

    /**
     * Gives an empty Builder; every fallback in the methods below returns one of these.
     */
    public static Builder custom() {
        return new Builder();
    }

    /**
     * Accepts only a non-null entry of mix type PENTO_RECOMMEND whose model is non-null, and casts
     * that model to RecommendModel; any other entry, including null, gets an empty Builder instead
     * of an exception.
     */
    public static Builder buildParams(MixBaseModel mixBaseModel) {
        if (mixBaseModel != null && mixBaseModel.model != null && mixBaseModel.mixModelType == MixBaseModel.MixModelType.PENTO_RECOMMEND) {
            return buildRecommend((RecommendModel) mixBaseModel.model);
        }
        return RecommendItemParams.custom();
    }

    private static Builder buildRecommend(RecommendModel recommendModel) {
        Builder builder;
        // The type string is matched exactly and case-sensitively: "pin" casts the data to
        // PinModel and "topic" casts it to RecommendTopicModel, with the record's date passed on
        // in both cases. A null model or null type gives an empty Builder, and any other string is
        // logged as an error and also gives one.
        if (recommendModel == null || recommendModel.getType() == null) {
            builder = RecommendItemParams.custom();
        } else if ("pin".equals(recommendModel.getType())) {
            builder = buildPin((PinModel) recommendModel.getData(), recommendModel.getDate());
        } else if ("topic".equals(recommendModel.getType())) {
            builder = buildTopic((RecommendTopicModel) recommendModel.getData(), recommendModel.getDate());
        } else {
            Log.e(TAG, " RecommendModel New Tyep ");
            builder = RecommendItemParams.custom();
        }
        return builder;
    }

    //Build pin item mode
    private static Builder buildPin(PinModel pinModel, String date) {
        // A null pin gives an empty Builder; otherwise each board and user value goes through a
        // helper that maps a missing board or user to null, or to -1 for the color, so a pin
        // lacking either still builds.
        if (pinModel == null) {
            return RecommendItemParams.custom();
        }
        // Unlike the pin branch of buildTopic, this path sets the loading image from the board's
        // category.
        return RecommendItemParams.custom()
                .setType(ParamsType.PIN)
                .setDate(date)
                .setLoadingImageRes(getLoadingImageRes(pinModel.board))
                .setColor_pin(obtainItemColor(pinModel.board))
                .setIcon_url_pin(obtainUserIcon(pinModel.user))
                .setNick_pin(obtainUserNick(pinModel.user))
                .setBoard_name_pin(obtainBoardName(pinModel.board))
                .setDomain_pin(pinModel.domain == null ? null : pinModel.domain)
                .setImage_url_pin(pinModel.getImageUrlByPRC())
                .setText_pin(pinModel.getText())
                .setShort_content_pin(pinModel.intro)
                .setRead_pin(pinModel.is_read)
                .setUser(pinModel.user)
                .setBoard(pinModel.board);
    }

    //Recommend topic item
    private static Builder buildTopic(RecommendTopicModel recommendTopicModel, String date) {
        // A topic record either wraps one pin, when its own type is "pin", or stands for a topic
        // card; a null record, or a null wrapped pin, gives an empty Builder.
        if (recommendTopicModel == null) {
            return RecommendItemParams.custom();
        }
        if ("pin".equals(recommendTopicModel.getType())) {
            // value_object must be a PinModel when the topic type is "pin"; T is not checked, so
            // any other object makes this cast throw ClassCastException.
            PinModel pinModel = (PinModel) recommendTopicModel.getValue_object();
            if (pinModel == null) {
                return RecommendItemParams.custom();
            }
            // Sets the same fields as buildPin except the loading image, so getLoadingImageRes
            // falls back to the default drawable for this row.
            return RecommendItemParams.custom()
                    .setType(ParamsType.PIN)
                    .setDate(date)
                    .setColor_pin(obtainItemColor(pinModel.board))
                    .setIcon_url_pin(obtainUserIcon(pinModel.user))
                    .setNick_pin(obtainUserNick(pinModel.user))
                    .setBoard_name_pin(obtainBoardName(pinModel.board))
                    .setDomain_pin(pinModel.domain == null ? null : pinModel.domain)
                    .setImage_url_pin(pinModel.getImageUrlByPRC())
                    .setText_pin(pinModel.getText())
                    .setShort_content_pin(pinModel.intro)
                    .setRead_pin(pinModel.is_read)
                    .setUser(pinModel.user)
                    .setBoard(pinModel.board);
        } else {
            // Any other topic type, including null, becomes a TOPIC row whose image is the cover
            // URL from getImageByTopicCover; its pin fields stay unset.
            return RecommendItemParams.custom()
                    .setType(ParamsType.TOPIC)
                    .setDate(date)
                    .setImage_url_topic(recommendTopicModel.getImageByTopicCover())
                    .setTitle_topic(recommendTopicModel.getTitle())
                    .setLoading_res_topic(obtainTopicLoadingRes());
        }
    }

    /**
     * Three outcomes: no board gives -1, a board with a category gives the category's item color,
     * and a board without a category gives the recommend_item_default_color resource id.
     */
    private static int obtainItemColor(BoardModel boardModel) {
        if (boardModel == null) {
            return -1;
        }
        if (boardModel.category != null) {
            return boardModel.category.getItemColor();
        }
        return R.color.recommend_item_default_color;
    }

    /**
     * This and the next two helpers let buildPin and buildTopic read user and board fields without
     * their own null checks, mapping a missing model to a null string.
     */
    private static String obtainUserIcon(UserModel userModel) {
        return userModel == null ? null : userModel.icon_url;
    }

    private static String obtainUserNick(UserModel userModel) {
        return userModel == null ? null : userModel.nick;
    }

    private static String obtainBoardName(BoardModel boardModel) {
        return boardModel == null ? null : boardModel.name;
    }

    /**
     * Starts from the default drawable and replaces it only when both board and category exist; a
     * board with a null category keeps pento_item_default_loading.
     */
    private static int getLoadingImageRes(BoardModel boardModel) {
        int loadingImageRes = R.drawable.pento_item_default_loading;
        if (boardModel != null && boardModel.category != null) {
            loadingImageRes = boardModel.category.getItemLoadingRes();
        }
        return loadingImageRes;
    }

    /**
     * Topics carry no board category, so every topic row gets the default loading drawable.
     */
    private static int obtainTopicLoadingRes() {
        return R.drawable.pento_item_default_loading;
    }
}
