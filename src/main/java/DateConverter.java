import java.util.Calendar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * Calendar arithmetic for the charts. Dates are short[5]: year, month, day, hour, minute. The lunar
 * calendar and the solar terms come from com.nlf.calendar.
 */
public class DateConverter {
    private static final byte[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    //当前时间: 年 月 日 时 分
    public static void fillCurrentDate(int[] t) {
        Calendar now = Calendar.getInstance();
        t[0] = now.get(Calendar.YEAR);
        t[1] = now.get(Calendar.MONTH) + 1;
        t[2] = now.get(Calendar.DAY_OF_MONTH);
        t[3] = now.get(Calendar.HOUR_OF_DAY);
        t[4] = now.get(Calendar.MINUTE);
    }

    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static int daysInMonth(int year, int month) {
        if (month == 2 && isLeapYear(year)) {
            return 29;
        }
        return monthDays[month - 1];
    }

    /**
     * Minutes from 1800-01-01 00:00, a Wednesday and a 庚寅 day.
     */
    public int toMinutes(short[] t) {
        int days = t[2] - 1;
        for (int year = 1800; year < t[0]; ++year) {
            days += isLeapYear(year) ? 366 : 365;
        }
        for (int month = 1; month < t[1]; ++month) {
            days += daysInMonth(t[0], month);
        }
        return (days * 24 + t[3]) * 60 + t[4];
    }

    public boolean isValidDate(short[] t) {
        return t[1] >= 1 && t[1] <= 12 && t[2] >= 1 && t[2] <= daysInMonth(t[0], t[1])
                && t[3] >= 0 && t[3] <= 23 && t[4] >= 0 && t[4] <= 59;
    }

    //下一天, 时和分不变
    public void nextDay(short[] t) {
        ++t[2];
        if (t[2] > daysInMonth(t[0], t[1])) {
            t[2] = 1;
            ++t[1];
            if (t[1] > 12) {
                t[1] = 1;
                ++t[0];
            }
        }
    }

    /**
     * Gregorian date to lunar date; returns true when the lunar month is a leap month.
     */
    public boolean solarToLunar(short[] solar, short[] lunar) {
        Lunar date = Solar.fromYmd(solar[0], solar[1], solar[2]).getLunar();
        lunar[0] = (short) date.getYear();
        // A leap month comes back negative.
        lunar[1] = (short) Math.abs(date.getMonth());
        lunar[2] = (short) date.getDay();
        lunar[3] = solar[3];
        lunar[4] = solar[4];
        return date.getMonth() < 0;
    }

    /**
     * Lunar date, in the leap month of that number when leap is set, to a Gregorian date; returns
     * false when no such lunar date exists.
     */
    public boolean lunarToSolar(short[] lunar, short[] solar, boolean leap) {
        Solar date;
        try {
            date = Lunar.fromYmd(lunar[0], leap ? -lunar[1] : lunar[1], lunar[2]).getSolar();
        } catch (IllegalArgumentException e) {
            return false;
        }
        solar[0] = (short) date.getYear();
        solar[1] = (short) date.getMonth();
        solar[2] = (short) date.getDay();
        solar[3] = lunar[3];
        solar[4] = lunar[4];
        return true;
    }

    /**
     * The moment of the solar term that opens solar month month of year (1 小寒, 2 立春 ... 12 大雪),
     * or of the month's middle term (中气) when jie is false.
     */
    public void computeSolarTerm(short year, short month, boolean jie, short[] out) {
        Lunar midMonth = Solar.fromYmd(year, month, 15).getLunar();
        Solar term = (jie ? midMonth.getPrevJie() : midMonth.getNextQi()).getSolar();
        out[0] = (short) term.getYear();
        out[1] = (short) term.getMonth();
        out[2] = (short) term.getDay();
        out[3] = (short) term.getHour();
        out[4] = (short) term.getMinute();
    }

    /**
     * The sexagenary index v, 0-59, with v % 10 == stem and v % 12 == branch (1 is 甲子).
     */
    public short toSexagenary(short stem, short branch) {
        short v = 0;
        while (v < 60 && (v % 10 != stem || v % 12 != branch)) {
            ++v;
        }
        return v;
    }
}
