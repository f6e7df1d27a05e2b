package com.mibedex.pento.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.common.util.UriUtil;
import com.mibedex.pento.R;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.constants.ApiConstants;
import com.mibedex.pento.constants.Constants;
import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.InterestModel;
import com.mibedex.pento.model.MasterRecommendModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.NotifyModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.UserClickableSpan;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: api urls, list wrapping, text formatting and checks,
 * keyboard, storage, assets and Handler messages.
 */
public class PentoUtils {

    private static final String TAG = "PentoUtils";

    /**
     * A url ends at whitespace, a quote or an angle bracket. So inside an attribute or a script
     * string it stops before the closing quote.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[^\\s@:：,，]+");
    /**
     * The domain needs at least one dot, so "a@b" fails.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 字母、数字和符号（可见ASCII字符） */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]+$");
    /** 1-30个字符，支持中英文、数字、“_”或减号 */
    private static final Pattern NICK_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]{1,30}$");

    /** Estimated row heights used to scroll a list to a row that is off screen. */
    private static final int PIN_ROW_HEIGHT_DP = 110;
    /**
     * Any row that is not a board uses the pin height.
     */
    private static final int BOARD_ROW_HEIGHT_DP = 220;

    // ----------------------------- api urls -----------------------------

    /**
     * GET url: host, path and the url-encoded parameters, e.g.
     * "http://api.corkboard.example/api/user/profile.json?token=abc". A null or empty map adds no
     * query.
     */
    public static String constructAPIPath(String path, Map<String, String> params) {
        // GET and POST urls share host and path, so the path must not already hold a query.
        StringBuilder urlBuilder = new StringBuilder(constructPostAPIPath(path));
        if (params != null && !params.isEmpty()) {
            // The first pair gets '?' and the rest '&', in the map's iteration order. {token=abc,
            // page=2} can give "?token=abc&page=2".
            char separator = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.append(separator).append(encode(param.getKey())).append('=')
                        .append(encode(param.getValue()));
                separator = '&';
            }
        }
        return urlBuilder.toString();
    }

    /**
     * POST url: host and path only; the parameters travel in the body.
     */
    public static String constructPostAPIPath(String path) {
        return ApiConstants.PENTO_API_HOST + "/" + path;
    }

    private static String encode(String value) {
        // A null key or value becomes empty, giving "key=".
        if (value == null) {
            return "";
        }
        try {
            // Spaces as %20, which every server decodes in a query.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch does not run.
            return value;
        }
    }

    // ----------------------------- list wrapping -----------------------------

    public static List<MixBaseModel> boards2MixBases(List<BoardModel> boards) {
        return toMixBases(boards, "board", MixBaseModel.MixModelType.BOARD);
    }

    public static List<MixBaseModel> pins2MixBases(List<PinModel> pins) {
        return toMixBases(pins, "pin", MixBaseModel.MixModelType.PIN);
    }

    public static List<MixBaseModel> users2MixBases(List<UserModel> users) {
        return toMixBases(users, "user", MixBaseModel.MixModelType.USER);
    }

    public static List<MixBaseModel> messages2MixBases(List<NotifyModel> messages) {
        return toMixBases(messages, "message", MixBaseModel.MixModelType.MESSAGE);
    }

    public static List<MixBaseModel> privateMessages2MixBases(List<PrivateMessageItem> messages) {
        return toMixBases(messages, "private_message", MixBaseModel.MixModelType.PRIVATE_MESSAGE);
    }

    public static List<MixBaseModel> masterRecommends2MixBases(List<MasterRecommendModel> recommends) {
        return toMixBases(recommends, "master_recommend", MixBaseModel.MixModelType.MASTER_RECOMMEND);
    }

    /**
     * Wraps each model with the given type and keeps its id; a null list (a failed response) stays
     * null, so callers can tell it from an empty page.
     */
    private static List<MixBaseModel> toMixBases(List<? extends BaseModel> models, String type,
            MixBaseModel.MixModelType mixModelType) {
        if (models == null) {
            return null;
        }
        // Order and size follow the input, so positions match the models.
        List<MixBaseModel> mixBaseModels = new ArrayList<MixBaseModel>(models.size());
        for (BaseModel model : models) {
            MixBaseModel mixBaseModel = new MixBaseModel(model, type, mixModelType);
            // A null element is still wrapped, but its id keeps the MixBaseModel default.
            if (model != null) {
                mixBaseModel.id = model.id;
            }
            mixBaseModels.add(mixBaseModel);
        }
        return mixBaseModels;
    }

    // ----------------------------- login user -----------------------------

    public static boolean isLoginUser(Context context, UserModel user) {
        return user != null && isLoginUser(context, user.id);
    }

    /**
     * Compares with the uid stored at login; with nobody logged in the stored uid is 0.
     */
    public static boolean isLoginUser(Context context, long userId) {
        long uid = PreferenceHelper.readUid(context);
        // Without the 0 check, a userId of 0 would count as logged in while nobody is.
        return uid != 0 && uid == userId;
    }

    // ----------------------------- text -----------------------------

    /**
     * The first http(s) url in the text, e.g. from "看看 http://a.example/x 不错" or from a
     * {@code <script>window.location="http://a.example/x"</script>} body; null when there is none.
     */
    public static String extractUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        // Only the first match is returned. Later urls in the text are ignored.
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * True when the whole text is one http(s) url.
     */
    public static boolean isUrl(String text) {
        // Blanks around the url are allowed. matches needs the rest of the text to be the url.
        return !TextUtils.isEmpty(text) && URL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * Relative time of a server time ("yyyy-MM-dd HH:mm:ss", UTC+8) in the device's zone: "刚刚",
     * "N分钟前", "N小时前", "昨天" or the date.
     */
    public static String pinTimeFormat(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = DateUtil.strToDate(time, DateUtil.DATE_FORMATE_ALL);
        if (date == null) {
            // A time that cannot be parsed is shown as it came.
            return time;
        }
        // Server times are UTC+8, so they are converted only on devices in another zone.
        if (!TimeZoneUtil.isInEasternEightZone()) {
            date = TimeZoneUtil.transformGMT08DateToDefaultTimeZone(date);
        }
        return DateUtil.getItemTime(DateUtil.dateToStr(date, DateUtil.DATE_FORMATE_ALL));
    }

    /**
     * Counts above 99 show as "99+".
     */
    public static String getNinetyNinePlus(int count) {
        // Exactly 99 stays "99".
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Counts from ten thousand on show in units of 万 with one decimal, e.g. 12345 as "1.2万".
     */
    public static String getTenThousandCount(Context context, int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // "#.#" drops a trailing zero: 10000 gives "1万", 12345 gives "1.2万".
        return new DecimalFormat("#.#").format(count / 10000.0) + "万";
    }

    public static void changedTitleColor(Context context, TextView textView, boolean isRead) {
        textView.setTextColor(context.getResources().getColor(
                isRead ? R.color.common_list_text_read_color : R.color.common_list_text_color));
    }

    public static void changedIntroColor(Context context, TextView textView, boolean isRead) {
        textView.setTextColor(context.getResources().getColor(
                isRead ? R.color.common_list_short_content_read_color : R.color.common_list_short_content_color));
    }

    /**
     * Shows the quoted reply with each "@nick" as a link; a tap hands the nick to the listener.
     */
    public static void constructCommentReply(TextView textView, String replyText,
            UserClickableSpan.UserClickableSpanListener listener) {
        // A null reply shows as empty text.
        if (replyText == null) {
            replyText = "";
        }
        SpannableString spannable = new SpannableString(replyText);
        Matcher matcher = MENTION_PATTERN.matcher(replyText);
        while (matcher.find()) {
            UserClickableSpan span = new UserClickableSpan();
            span.setUserNick(matcher.group());
            span.setUserClickableSpanListener(listener);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted next to a mention out of its link.
            spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        // Without a movement method the spans never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Plain text of an html fragment: scripts, styles and tags removed, entities for spaces
     * replaced, surrounding blanks trimmed.
     */
    public static String delHTMLTag(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        // Scripts and styles go first, otherwise the tag pass would leave their code as text.
        // (?is) reaches across lines and ignores case. The lazy .*? stops at the first closing
        // tag. Only &nbsp; is decoded; other entities stay.
        String text = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
                .replaceAll("(?is)<style[^>]*?>.*?</style>", "")
                .replaceAll("(?s)<[^>]+>", "")
                .replace("&nbsp;", " ");
        return text.trim();
    }

    /**
     * The html without its img tags; null gives an empty text.
     */
    public static String removeImgTag(String html) {
        if (html == null) {
            return "";
        }
        // (?is) also removes IMG and tags that span lines.
        return html.replaceAll("(?is)<img[^>]*>", "");
    }

    /**
     * Length in the 140-character sense of a microblog: a Chinese or other wide character counts
     * 1, an ASCII character half, rounded up. For example "中文ab" counts 3.
     */
    public static int calculateLength(String text) {
        if (text == null) {
            return 0;
        }
        double length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Chars 1 to 126 count half; 0, 127 and up count 1. A surrogate pair counts 2. "abc"
            // is 1.5, rounded up to 2.
            length += (c > 0 && c < 127) ? 0.5 : 1;
        }
        return (int) Math.ceil(length);
    }

    public static boolean validateEmail(String email) {
        return isEmail(email);
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean validatePassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean validateUserNick(String nick) {
        return !TextUtils.isEmpty(nick) && NICK_PATTERN.matcher(nick).matches();
    }

    /**
     * "a,b,c"; read back with split(",").
     */
    public static String joinWithComma(List<String> items) {
        // An item that contains a comma splits into two when read back. An empty list gives "".
        return TextUtils.join(",", items);
    }

    /**
     * The interests by name in their order, comma-joined, as the interest set call sends them.
     */
    public static String getInterestStr(List<InterestModel> interests) {
        List<String> names = new ArrayList<String>();
        if (interests != null) {
            for (InterestModel interest : interests) {
                names.add(interest.name);
            }
        }
        return joinWithComma(names);
    }

    // ----------------------------- screen and keyboard -----------------------------

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Size getWidthHeight(Context context) {
        return new Size(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Height of a banner or cover that spans the screen width, in the ratio 16:9.
     */
    public static int calculateHeight(Context context) {
        // Integer division: a width of 1080 gives 9720 / 16 = 607.
        return getScreenWidth(context) * 9 / 16;
    }

    /**
     * Pixels to scroll a list so that the row at list position current (header included) comes
     * into view: 0 when it is already between first and last, otherwise the estimated height of
     * the rows in between, negative upwards.
     */
    public static int subscribeListScrollOffset(Context context, List<MixBaseModel> models, int first,
            int last, int current) {
        int distance = 0;
        if (models == null) {
            return distance;
        }
        // With last = 5 and current = 7, the rows at 6 and 7 are added. With first = 4 and current
        // = 2, the rows at 2 and 3 are subtracted.
        if (current > last) {
            for (int position = last + 1; position <= current; position++) {
                distance += rowHeight(context, models, position);
            }
        } else if (current < first) {
            for (int position = current; position < first; position++) {
                distance -= rowHeight(context, models, position);
            }
        }
        return distance;
    }

    private static int rowHeight(Context context, List<MixBaseModel> models, int position) {
        // Position 0 is the list header; model i sits at position i + 1.
        int index = position - 1;
        // The header and positions past the models use the pin height.
        MixBaseModel model = index >= 0 && index < models.size() ? models.get(index) : null;
        boolean board = model != null && model.mixModelType == MixBaseModel.MixModelType.BOARD;
        return DensityUtil.dip2px(context, board ? BOARD_ROW_HEIGHT_DP : PIN_ROW_HEIGHT_DP);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            // A focused view can take the keyboard directly. Without one, the keyboard is toggled
            // forced.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view's token still closes the keyboard of this
            // window.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ----------------------------- network and app -----------------------------

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Without package info, the code is 0 and the name is "".
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "package info", e);
            return null;
        }
    }

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL; "pento" when none is set.
     */
    public static String getAppChannel() {
        Context context = PentoApp.getInstance();
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            if (info.metaData != null) {
                channel = info.metaData.getString(Constants.K_APP_META_DATA_CHANNEL);
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "channel", e);
        }
        // An empty value also falls back to the default channel.
        return TextUtils.isEmpty(channel) ? Constants.V_APP_META_DATA_CHANNEL_PENTO : channel;
    }

    // ----------------------------- Handler messages -----------------------------

    /**
     * Sends what with arg1 = RESPONSE_SUCCESS and the response as obj.
     */
    public static void sendSuccessResponseMessage(Handler handler, int what, Object response) {
        // obtainMessage takes a pooled message already targeted at this handler.
        Message msg = handler.obtainMessage();
        msg.what = what;
        // The receiver tells the outcome by arg1 and casts obj to match.
        msg.arg1 = Constants.RESPONSE_SUCCESS;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    /**
     * Sends what with arg1 = RESPONSE_FAIL and the error as obj.
     */
    public static void sendErrorResponseMessage(Handler handler, int what, VolleyError error) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = Constants.RESPONSE_FAIL;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    // ----------------------------- storage -----------------------------

    public static boolean isExternalStorageEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The external cache folder while the storage is mounted, otherwise the internal one.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = null;
        if (isExternalStorageEnable()) {
            // getExternalCacheDir can still return null while mounted, hence the fallback.
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Deletes the files in the internal and external cache folders (images, requests, pictures
     * taken); false if one could not be deleted.
     */
    public static boolean clearCacheFolder(Context context) {
        boolean cleared = deleteContents(context.getCacheDir());
        // &= rather than &&, so the external folder is cleared even when the internal one failed.
        cleared &= deleteContents(context.getExternalCacheDir());
        return cleared;
    }

    /**
     * Size of the cache folders, e.g. "0KB", "356KB", "12.5MB".
     */
    public static String getCacheFolderFormatSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        DecimalFormat format = new DecimalFormat("#.##");
        // 1536 bytes gives "1.5KB". Under 1 KB it is still shown in KB, e.g. "0.49KB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024) + "GB";
    }

    private static boolean deleteContents(File dir) {
        boolean deleted = true;
        // A missing or unreadable folder counts as cleared.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders stay, so the image and request caches can go on writing into them.
                if (file.isDirectory()) {
                    deleted &= deleteContents(file);
                } else {
                    deleted &= file.delete();
                }
            }
        }
        return deleted;
    }

    private static long folderSize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders that cannot be listed add 0.
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Writes the text to the file in UTF-8, replacing it; a failure is only logged.
     */
    public static void writeJson(String json, File file) {
        OutputStream out = null;
        try {
            // This truncates an existing file before writing.
            out = new FileOutputStream(file);
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            L.e(TAG, "writeJson " + file, e);
        } finally {
            close(out);
        }
    }

    // ----------------------------- assets and images -----------------------------

    /**
     * The asset read as UTF-8 text; empty when it cannot be read.
     */
    public static String getStringFromAssets(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The text is decoded after the whole read, so a UTF-8 character split across two
            // buffers stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            L.e(TAG, "asset " + name, e);
            return "";
        } finally {
            close(in);
        }
    }

    /** Script that pulls the flash videos out of a pin's html. */
    public static String getExtractFlashFromAssets(Context context) {
        return getStringFromAssets(context, "extract_flash.js");
    }

    public static String getJqueryFromAssets(Context context) {
        return getStringFromAssets(context, "jquery.js");
    }

    /** Script of the pin detail page that talks to the webviewListener bridge. */
    public static String getPinDetailJsFromAssets(Context context) {
        return getStringFromAssets(context, "pin_detail.js");
    }

    /**
     * The app icon kept in the assets, or null when it cannot be read.
     */
    public static Bitmap getIconFromAssets(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(Constants.ICON_IMAGE_NAME);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            L.e(TAG, "icon", e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Path of a copy of the asset icon in the cache folder, for shares that take a local file;
     * null when it cannot be written.
     */
    public static String getIconImagePath(Context context) {
        File file = new File(getDiskCacheDir(context), Constants.ICON_IMAGE_NAME);
        // The copy is made once. An existing file is reused without comparing it to the asset.
        if (!file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getAssets().open(Constants.ICON_IMAGE_NAME);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                L.e(TAG, "icon copy", e);
                // out is closed first so the partial file can be deleted. Setting it to null keeps
                // finally from closing it again.
                close(out);
                out = null;
                file.delete();
                return null;
            } finally {
                close(in);
                close(out);
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Name of the cached copy of the share picture; it carries the version code, so a new version
     * copies its own picture.
     */
    public static String getSharePentoImageName(Context context) {
        // Version code 23 gives "share_pento_23.jpg".
        return "share_pento_" + getVersionCode(context) + ".jpg";
    }

    /**
     * "res:///id" for Fresco.
     */
    public static Uri getFrescoLocalResUri(int resId) {
        return UriUtil.getUriForResourceId(resId);
    }

    /**
     * The cover drawn centred, keeping its proportions, on the background: where the proportions
     * differ the background shows at the edges. Either picture alone is returned as it is.
     */
    public static Bitmap toMergeBitmap(Bitmap cover, Bitmap background) {
        if (cover == null) {
            return background;
        }
        if (background == null) {
            return cover;
        }
        int width = background.getWidth();
        int height = background.getHeight();
        // The result is a new bitmap; neither input is changed.
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(background, 0, 0, null);
        // For a 400x300 background and a 200x200 cover, scale is min(2, 1.5) = 1.5. The cover is
        // drawn at 300x300, with left 50 and top 0.
        float scale = Math.min((float) width / cover.getWidth(), (float) height / cover.getHeight());
        int coverWidth = Math.round(cover.getWidth() * scale);
        int coverHeight = Math.round(cover.getHeight() * scale);
        int left = (width - coverWidth) / 2;
        int top = (height - coverHeight) / 2;
        canvas.drawBitmap(cover, null, new Rect(left, top, left + coverWidth, top + coverHeight), null);
        return merged;
    }

    /**
     * An error on close is ignored, so it never hides the result already returned.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
