/*
 * Stateless helpers for forecast code: JSON-to-map parsing, a hash for a cell's dimension members,
 * view and data-unit parsing, and conversions between period numbers and times. periodNumberToDate
 * gives a period's first day, buildTimeList steps that time forward by the period length, and
 * transTime2PeriodNumber maps each time back to a period number. Chained in that order, they turn
 * a start period into a run of consecutive period numbers.
 */
package kd.epm.eb.business.forecast.helper;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.lang3.StringUtils;

public class PredictHelper {

    /**
     * 期间类型（1年 2半年 3季 4月）每期的月数
     */
    private static final int[] MONTHS_OF_PERIOD = {12, 6, 3, 1};

    /**
     * JSON对象转Map：数值取Long，对象和数组取其JSON文本，空文本得到空Map
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> json2Map(String json) {
        Map<String, V> map = new HashMap<>(16);
        if (StringUtils.isNotBlank(json)) {
            // Numbers of any kind become Long, dropping any fraction (2.7 becomes 2); nested
            // objects and arrays become their JSON text; other values are stored as parsed.
            JSON.parseObject(json).forEach((key, value) -> map.put(key, (V) (value instanceof Number
                    ? Long.valueOf(((Number) value).longValue())
                    : value instanceof JSON ? ((JSON) value).toJSONString() : value)));
        }
        return map;
    }

    /**
     * 单元格的维度hash：按维度顺序排列的成员编码
     */
    public static Long calcDimHashId(List<Dimension> dimensionList, Map<String, String> cellDimMap) {
        // A dimension absent from the map joins as the text null.
        String members = dimensionList.stream().map(dim -> cellDimMap.get(dim.getNumber()))
                .collect(Collectors.joining(","));
        // Hashes the joined text with a name-based (MD5, version 3) UUID and keeps its upper 64
        // bits, so equal member lists in equal order give the same id.
        return UUID.nameUUIDFromBytes(members.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
    }

    /**
     * 维度 → 视图id
     */
    public static Map<String, Long> getViewMap(String dimView) {
        Map<String, Long> viewMap = new HashMap<>(16);
        // Each view id is converted with IDUtils.toLong; a blank dimView gives an empty map.
        PredictHelper.<Object>json2Map(dimView).forEach((dim, viewId) -> viewMap.put(dim, IDUtils.toLong(viewId)));
        return viewMap;
    }

    /**
     * 数据单位，空表示1
     */
    public static BigDecimal getDataUnit(String dataUnit) {
        // Trims before parsing, e.g. " 1000 " gives 1000; non-numeric text throws
        // NumberFormatException.
        return StringUtils.isBlank(dataUnit) ? BigDecimal.ONE : new BigDecimal(dataUnit.trim());
    }

    /**
     * 期间编码转该期间的第一天：FY2024 → 2024-01-01，FY2024.H2 → 2024-07-01，FY2024.Q2 → 2024-04-01，FY2024.M05 → 2024-05-01
     */
    public static Date periodNumberToDate(String periodNumber) {
        int month = 1;
        // A yearly number such as FY2024 has 6 characters; a longer one has its kind letter at
        // index 7 and its number from index 8. Example: FY2024.Q3 gives kind Q, n 3, and month
        // (3-1)*3+1 = 7.
        if (periodNumber.length() > 7) {
            int n = Integer.parseInt(periodNumber.substring(8));
            char kind = periodNumber.charAt(7);
            month = kind == 'H' ? (n - 1) * 6 + 1 : kind == 'Q' ? (n - 1) * 3 + 1 : n;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight on the first day in the
        // default time zone.
        calendar.clear();
        // The year comes from characters 2 to 5; Calendar months are 0-based, hence month - 1.
        calendar.set(Integer.parseInt(periodNumber.substring(2, 6)), month - 1, 1);
        return calendar.getTime();
    }

    /**
     * 从start起按期间类型逐期的时间
     */
    public static List<Long> buildTimeList(long start, int size, Integer periodType) {
        List<Long> timeList = new ArrayList<>(size);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        for (int i = 0; i < size; i++) {
            // The first entry is start itself, and each later one adds the period's months.
            // Example: start 2024-01-01 with type 2 and size 3 gives January 2024, July 2024 and
            // January 2025.
            timeList.add(calendar.getTimeInMillis());
            calendar.add(Calendar.MONTH, MONTHS_OF_PERIOD[periodType - 1]);
        }
        return timeList;
    }

    /**
     * 时间转所在期间的编码
     */
    public static List<String> transTime2PeriodNumber(List<Long> timeList, int periodType) {
        return timeList.stream().map(time -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Uses the default time zone, as periodNumberToDate does. Example: a time in August
            // 2024 gives FY2024.H2, FY2024.Q3 or FY2024.M08 for types 2, 3 and 4.
            int month = calendar.get(Calendar.MONTH) + 1;
            String year = "FY" + calendar.get(Calendar.YEAR);
            switch (periodType) {
                case 2:
                    return year + ".H" + ((month - 1) / 6 + 1);
                case 3:
                    return year + ".Q" + ((month - 1) / 3 + 1);
                case 4:
                    return String.format("%s.M%02d", year, month);
                // Type 1 and any unlisted value give the year alone.
                default:
                    return year;
            }
        }).collect(Collectors.toList());
    }
}
