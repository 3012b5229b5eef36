package kd.bos.exception;

/**
 * 平台业务异常替身。
 */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
