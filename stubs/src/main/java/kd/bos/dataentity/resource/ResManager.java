package kd.bos.dataentity.resource;

/**
 * 平台多语言资源替身：直接返回中文原文。
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        // Key ignored; the platform looks text up by key.
        return text;
    }

    /**
     * "%s" 依次填入参数，"%1".."%3" 按位置填入参数
     */
    public static String loadResFormat(String format, String key, String project, Object... args) {
        String text = format;
        for (int i = args.length; i >= 1; i--) {
            text = text.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return text.contains("%s") ? String.format(text, args) : text;
    }
}
