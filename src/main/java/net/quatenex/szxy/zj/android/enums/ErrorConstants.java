/*
 * Holds fixed Chinese error messages as string constants; being abstract, it cannot be
 * instantiated directly.
 */
package net.quatenex.szxy.zj.android.enums;

/**
 * 错误类
 *
 */
public abstract class ErrorConstants {
    public static final String REQUEST_ERROR = "连接服务器失败";
    public static final String REQUEST_EXCEPTION = "请求异常";
    public static final String REQUEST_DATA_ERROR = "服务器返回数据错误";
}
