/*
 * Formats and parses dates and renders relative times for display. dateToStr formats through one
 * shared static SimpleDateFormat, while strToDate and getToday make their own formatters.
 * getItemTime ties the pieces together: it parses a full timestamp and compares it with now using
 * areSameDay and getSpecifiedDayBefore. It then picks an hours or minutes gap, the word for
 * yesterday, or a plain date.
 */
package com.mibedex.pento.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName() ;

    /**
     * Shared by every dateToStr call. Each call applies its own pattern before formatting, so the
     * previous caller's pattern never carries over.
     */
    public static SimpleDateFormat dateFormate = new SimpleDateFormat();

    /** 24小时 **/
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /** 12小时 **/
    public static final long HALF_DAY_MILLIS = 12 * 60 * 60 * 1000L;

    /** 1小时 **/
    public static final long HOURS_MILLIS = 60 * 60 * 1000L;

    /** 7天 **/
    public static final long WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    public static final long MONTH_MILLIS = 30 * 7 * 24 * 60 * 60 * 1000L;

    public static final String DATE_FORMATE_HISTORY = "MM-dd";

    public static final String DATE_FORMATE_ALL = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_FORMATE_TRANSACTION = "dd/MM/yyyy, hh:mm";

    public static final String DATE_FORMATE_YEAR_MONTH_DAY = "yyyy-MM-dd";

    public static final String DATE_DEFAULT_FORMATE = "yyyyMMdd";

    public static final String DATE_DEFAULT_FORMATE_ALL = "yyyyMMddHHmmss";

    public static final String DATE_FORMATE_HOUR_MINUTE = "HH:mm";

    public static final String DATE_FORMATE_RATE = "MM-dd HH:mm:ss";

    public static final String DATE_FORMATE_YEAR_MONTH_DAY_H_M = "yyyy年MM月dd日 HH:mm";

    public static final String DATE_FORMATE_DAY_HOUR_MINUTE = "MM/dd HH:mm";

    public static String dateToStr(long cTime) {
        Date date = new Date(cTime);
        return dateToStr(date, null);
    }

    public static String dateToStr(long cTime, String format) {
        Date date = new Date(cTime);
        return dateToStr(date, format);
    }

    public static String dateToStr(Date date, String format) {
        // An empty or null format falls back to the full date-time pattern, and a null date falls
        // back to the current time.
        if (TextUtils.isEmpty(format)) {
            format = DATE_FORMATE_ALL;
        }
        dateFormate.applyPattern(format);
        if (date == null) {
            date = new Date();
        }
        return dateFormate.format(date);
    }

    public static Date strToDate(String strDate, String format) {

        Date date = null;
        // Either argument empty gives null, and so does a string that fails to parse, after its
        // stack trace is printed.
        if (!TextUtils.isEmpty(strDate) && !TextUtils.isEmpty(format)) {
            DateFormat sf = new SimpleDateFormat(format);
            try {
                date = sf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }


    /**
     * 获取时间差，如1分钟前
     */
    public static String getTimeAgo(long createTime) {
        long curTime = System.currentTimeMillis();
        long ss = 1000; // 一秒的时间   --毫秒

        String other = "";

        // Works in whole seconds, with hour and min as remainders within a day and within an hour.
        // For example, 5400 s ago gives day 0 and hour 1, so "1 hours ago", and 90 s gives min 1.
        // A createTime in the future makes the difference negative, and every such value ends in
        // the seconds branch.
        long different = (curTime - createTime)/ ss; // 获得时间差 --秒
        long day = different / 24 / 60 / 60;
        long hour = (different % (24 * 60 * 60)) / 60 / 60;
        long min = (different % (60 * 60)) / 60;

        if (day >= 1) {
            // Any age of eight days or more yields the same fixed text with 1, while exactly seven
            // days still counts in days.
            if (day > 7) {
                other = 1 + " weeks ago";
            } else {
                other = day + " days ago";
            }
        } else {
            if (hour > 0) {
                other = hour + " hours ago";
            } else if (min > 0) {
                other = (min == 0 ? 1 : min) + " mimutes ago";
            }else{
                other = different + " seconds ago";
            }
        }
        return other;
    }

    /** 判断是否同一天 **/
    public static boolean areSameDay(Date dateOne, Date dateTwo) {
        // Compares year, month and day of month in the default time zone, ignoring the time of
        // day.
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateOne);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateTwo);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
    }

    public static Date getSpecifiedDayBefore(Date specifiedDay){
        Calendar c = Calendar.getInstance();
        c.setTime(specifiedDay);
        int day =  c.get(Calendar.DATE);
        // Calendar is lenient by default, so day 0 rolls back into the previous month: 1 March
        // becomes the last day of February.
        c.set(Calendar.DATE, day - 1);
        return c.getTime();
    }
    /**判断时间*/
    public static String getItemTime(String timeStr){
        if(TextUtils.isEmpty(timeStr)){
            return "";
        }
        String formatTime="";
        Date time = strToDate(timeStr, DATE_FORMATE_ALL);
        if(time == null){
            return "";
        }
        // Now is formatted to a string and parsed back, which drops the milliseconds and matches
        // the precision of the parsed timeStr.
        Date now = strToDate(getToday(), DATE_FORMATE_ALL);
        boolean ifToday = areSameDay(now,time);
        if(ifToday){
            // Same calendar day means the gap is under 24 hours, so getItemTimeGap needs only
            // hours and minutes.
            formatTime = getItemTimeGap(now,time);
        }else{
            Date yesDate = getSpecifiedDayBefore(now);
            if(areSameDay(time,yesDate)){
                formatTime="昨天";
            }else{
                formatTime = dateToStr(time,DATE_FORMATE_YEAR_MONTH_DAY);
            }
        }
        return formatTime;
    }

    private static String getItemTimeGap(Date now, Date old) {
        long diff = now.getTime() - old.getTime();//这样得到的差值是毫秒级别
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff / (1000 * 60 * 60)) - (days * 24);
        long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        long seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
        long millisecond = diff - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000) -
                (minutes * 60 * 1000) - (seconds * 1000);

        // For example, 2 h 5 min gives "2小时前" and 45 min gives "45分钟前". Under a minute, or a time
        // later than now, gives "刚刚".
        return hours>0?String.valueOf(hours+"小时前"):minutes>0?String.valueOf(minutes+"分钟前"):"刚刚";
    }

    /**
     * 获取今天日期
     */
    public static String getToday(){
        // Makes a fresh formatter per call with the same pattern as DATE_FORMATE_ALL, so
        // getItemTime can parse the result back.
        SimpleDateFormat formatter    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =new    Date(System.currentTimeMillis());//获取当前时间
        String    str    =    formatter.format(curDate);
        return str;
    }

}
