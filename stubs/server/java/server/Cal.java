package server;

import java.util.Calendar;
import java.util.Date;

/** Calendar texts the sign-in screens show: Chinese lunar date (2020-2039), year stem-branch, Buddhist year, week day. */
final class Cal {
    private Cal() {}

    // Lunar years 2020..2039: bits 15..4 = months 1..12 (1 = 30 days), bits 3..0 = leap month, bit 16 = leap month has 30 days.
    private static final int[] INFO = {
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45};
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥", ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAYS10 = {"初", "十", "廿", "三"}, NUMS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** {lunar year, month (1-12), day, leap 0/1}; null outside the table. */
    static int[] lunar(Date d) {
        Calendar c = Calendar.getInstance(Store.TZ);
        c.setTime(d);
        Calendar base = Calendar.getInstance(Store.TZ);
        base.clear();
        base.set(2020, Calendar.JANUARY, 25);
        c.set(Calendar.HOUR_OF_DAY, 12);
        long offset = Math.round((c.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0 - 0.5);
        if (offset < 0) return null;
        for (int y = 0; y < INFO.length; y++) {
            int info = INFO[y], leap = info & 0xf;
            for (int m = 1; m <= 12; m++) {
                for (int isLeap = 0; isLeap <= (m == leap ? 1 : 0); isLeap++) {
                    int len = isLeap == 1 ? ((info & 0x10000) != 0 ? 30 : 29) : ((info & (0x10000 >> m)) != 0 ? 30 : 29);
                    if (offset < len) return new int[]{2020 + y, m, (int) offset + 1, isLeap};
                    offset -= len;
                }
            }
        }
        return null;
    }

    static String lunarText(Date d) {
        int[] l = lunar(d);
        if (l == null) return "";
        return (l[3] == 1 ? "闰" : "") + MONTHS[l[1] - 1] + "月" + dayText(l[2]);
    }

    private static String dayText(int day) {
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        return DAYS10[day / 10] + NUMS[day % 10];
    }

    /** Stem-branch of the lunar year, e.g. 甲辰年. */
    static String ganZhi(Date d) {
        int[] l = lunar(d);
        int y = l == null ? year(d) : l[0];
        return "" + STEMS.charAt(Math.floorMod(y - 4, 10)) + BRANCHES.charAt(Math.floorMod(y - 4, 12)) + "年";
    }

    static String zodiacOf(int year) {
        return String.valueOf(ZODIAC.charAt(Math.floorMod(year - 4, 12)));
    }

    static int year(Date d) {
        Calendar c = Calendar.getInstance(Store.TZ);
        c.setTime(d);
        return c.get(Calendar.YEAR);
    }

    static String week(Date d) {
        Calendar c = Calendar.getInstance(Store.TZ);
        c.setTime(d);
        return "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** Buddhist era year text, e.g. 佛历2568年 (era 544 years before the common era). */
    static String fotoYear(Date d) {
        return "佛历" + (year(d) + 544) + "年";
    }
}
