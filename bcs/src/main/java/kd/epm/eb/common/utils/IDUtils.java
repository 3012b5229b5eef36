/*
 * Converts ids to long, treating null, empty text and 0 alike as no id.
 */
package kd.epm.eb.common.utils;

/**
 * id工具：0 与 null 都表示没有id
 */
public class IDUtils {

    /**
     * Non-numeric text makes Long.parseLong throw NumberFormatException; a decimal Number is
     * truncated, so 12.9 gives 12.
     */
    public static long toLong(Object id) {
        if (id == null || id.toString().isEmpty()) {
            return 0L;
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString());
    }

    public static boolean isNotNull(Long id) {
        return id != null && id != 0L;
    }

    public static boolean isNotEmptyLong(Long id) {
        return isNotNull(id);
    }
}
