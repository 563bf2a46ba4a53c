/*
 * Turns dates and millisecond timestamps into short Chinese display labels. fromTodayString, which
 * convertDataTime also reaches, gives relative labels such as minutes, hours or days ago for dates
 * in the current year, and a full year-month-day for earlier years. fromToday trims a timestamp to
 * the minute and hands it to getTime, which labels the date by calendar day relative to today's
 * midnight. dateFormat gives month and day, adding the year only for earlier years. Each call
 * builds its own SimpleDateFormat and Calendar, so no state is shared.
 */
package com.daltetec.xichuangzhu.child.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormat {
    /**
     * Durations are in seconds. A month is fixed at 30 days and a year at 360 days, so the longer
     * labels are approximate.
     */
    private static final long ONE_MINUTE = 60;
    private static final long ONE_HOUR = 3600;
    private static final long ONE_DAY = (3600 * 24);
    private static final long ONE_MONTH = (3600 * 24 * 30);
    private static final long ONE_YEAR = (3600 * 24 * 30 * 12);

    public static String convertDataTime(Date date) {
        return fromTodayString(date);
    }

    private static int isYesterday(Date date) {
        Date nowTime = new Date();
        long days = (date.getTime() - nowTime.getTime()) / (1000 * 60 * 60 * 24);
        return (int) days;
    }

    public static String dateFormat(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (year < Calendar.getInstance().get(Calendar.YEAR)) {
            return year + "年" + month + "月" + calendar.get(Calendar.DATE)
                    + "日";
        } else {
            return month + "月" + calendar.get(Calendar.DATE) + "日";
        }
    }

    /**
     * Formats an epoch millisecond value in the default time zone to minute precision.
     */
    public static String dateToStrLong(long dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(dateDate);
    }

    /**
     * Round-trips the timestamp through the minute-precision pattern so seconds and milliseconds
     * are dropped before getTime compares it with today.
     */
    public static String fromToday(long date) {
        String timeStr = dateToStrLong(date);
        long todayLong;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dd = null;
        try {
            dd = simpleDateFormat.parse(timeStr);
            return getTime(dd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dd);
        todayLong = dd.getTime() / 1000;

        long currentLong = new Date().getTime() / 1000;
        long distanceLong = currentLong - todayLong;


        if (distanceLong <= ONE_HOUR) {
            long minuteLong = distanceLong / ONE_MINUTE;
            if (minuteLong <= 0) {
                return "刚刚";
            } else {
                return minuteLong + "分钟前";
            }

        } else if (distanceLong <= ONE_DAY) {
            long hourLong = distanceLong / ONE_HOUR;
            long minuteLong = distanceLong % ONE_HOUR / ONE_MINUTE;
            return (hourLong + "小时" + minuteLong + "分钟前");
        } else if (distanceLong <= 2 * ONE_DAY) {
            return "昨天" + calendar.get(Calendar.HOUR_OF_DAY) + "点"
                    + calendar.get(Calendar.MINUTE) + "分";
        } else if (distanceLong <= 3 * ONE_DAY) {
            return "前天" + calendar.get(Calendar.HOUR_OF_DAY) + "点"
                    + calendar.get(Calendar.MINUTE) + "分";
        } else if (distanceLong <= ONE_MONTH) {
            long dayLong = distanceLong / ONE_DAY;
            return dayLong + "天前" + calendar.get(Calendar.HOUR_OF_DAY)
                    + "点" + calendar.get(Calendar.MINUTE) + "分";
        } else if (distanceLong <= ONE_YEAR) {
            long monthLong = distanceLong / ONE_MONTH;
            long dayLong = distanceLong % ONE_MONTH / ONE_DAY;
            return monthLong + "个月" + dayLong + "天前"
                    + calendar.get(Calendar.HOUR_OF_DAY)
                    + "点" + calendar.get(Calendar.MINUTE) + "分";
        } else {
            long yearLong = distanceLong / ONE_YEAR;
            return yearLong + "年前"
                    + (calendar.get(Calendar.MONTH) + 1) + "月"
                    + calendar.get(Calendar.DATE) + "日";
            // 还一个时分没有，可以计算，再说
        }
    }

    /**
     * Dates from an earlier year skip the relative labels. Within the current year the gap is
     * counted in whole seconds from now. For example, 90 minutes ago gives 5400 s, which is above
     * ONE_HOUR and within ONE_DAY, so 5400 / 3600 = 1 and the label reads one hour ago. A future
     * date gives a negative gap; it falls into the first branch with zero or negative minutes and
     * reads as just now.
     */
    public static String fromTodayString(Date date) {
        long todayLong;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long year = calendar.get(Calendar.YEAR);
        if (year < Calendar.getInstance().get(Calendar.YEAR)) {
            return year + "年" + (calendar.get(Calendar.MONTH) + 1) + "月"
                    + calendar.get(Calendar.DATE) + "日";
        } else {
            todayLong = date.getTime() / 1000;
            long currentLong = new Date().getTime() / 1000;
            long distanceLong = currentLong - todayLong;


            if (distanceLong <= ONE_HOUR) {
                long minuteLong = distanceLong / ONE_MINUTE;
                if (minuteLong <= 0) {
                    return "刚刚";
                } else {
                    return minuteLong + "分钟前";
                }

            } else if (distanceLong <= ONE_DAY) {
                long hourLong = distanceLong / ONE_HOUR;
                return (hourLong + "小时前");
            } else if (distanceLong <= 2 * ONE_DAY) {
                return "昨天";
            } else if (distanceLong <= ONE_MONTH) {
                long dayLong = distanceLong / ONE_DAY;
                return dayLong + "天前";
            } else {
                long monthLong = calendar.get(Calendar.MONTH) + 1;
                long dayLong = calendar.get(Calendar.DATE);
                return monthLong + "月" + dayLong + "日";
            }
        }

    }

    /**
     * Picks the shortest label by comparing against the start of today. Hour, minute, second and
     * millisecond are zeroed.
     */
    private static String getTime(Date date) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);// 创建日期

        Date now = new Date();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(now);// 创建日期
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        // A date at or after today's midnight, including a future one, shows only the time.
        if (!dateCal.before(todayCal)) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (dateCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            // Moving the boundary back one day makes it yesterday's midnight, so anything from
            // then until today's midnight is labelled yesterday; older same-year dates fall
            // through to month-day.
            todayCal.add(Calendar.DATE, -1);// 减去一天
            if (!dateCal.before(todayCal)) {
                return new SimpleDateFormat("昨天 HH:mm").format(date);
            }
        } else {
            // Different-year dates are compared against the today boundary with its year field set
            // to 0, and when after it they get the full year in the label.
            todayCal.set(Calendar.YEAR, 0);// 重置年份
            if (dateCal.after(todayCal)) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            }
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(date);// 小于一年
    }
}
