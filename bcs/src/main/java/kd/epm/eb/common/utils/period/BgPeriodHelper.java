/*
 * Classifies a budget period code by matching the whole code against one regular expression per
 * period type.
 */
package kd.epm.eb.common.utils.period;

import java.util.regex.Pattern;

/**
 * 预算期间编码：FYyyyy 年、FYyyyy.Hn 半年、FYyyyy.Qn 季、FYyyyy.Mnn 月
 */
public class BgPeriodHelper {

    public enum PeriodType {
        YEAR(1, "FY\\d{4}"),
        HALF_YEAR(2, "FY\\d{4}\\.H[12]"),
        QUARTER(3, "FY\\d{4}\\.Q[1-4]"),
        /**
         * Only months 01 to 12 match; FY2024.M13 and FY2024.M1 are no period.
         */
        MONTH(4, "FY\\d{4}\\.M(0[1-9]|1[0-2])");

        private final int type;
        private final Pattern pattern;

        PeriodType(int type, String regex) {
            this.type = type;
            this.pattern = Pattern.compile(regex);
        }

        public int getType() {
            return type;
        }
    }

    /**
     * @return 期间类型，不是预算期间编码时为null
     */
    public static PeriodType parse(String periodNumber) {
        // matches() needs the whole code to fit, so FY2024.M01 is MONTH and not YEAR; null or
        // unmatched codes give null.
        for (PeriodType periodType : PeriodType.values()) {
            if (periodNumber != null && periodType.pattern.matcher(periodNumber).matches()) {
                return periodType;
            }
        }
        return null;
    }
}
