/*
 * Turns any Throwable from a network call into a ResponeThrowable that carries a string code and a
 * user-facing message, choosing the branch by exception type in a fixed order. HTTP errors keep
 * the status in the message, and server-reported errors pass their own code, message and result
 * through. Parse, connection, SSL and timeout failures get the codes from ERROR, and anything else
 * becomes UNKNOWN. Callers read the public code, message and result fields rather than getMessage.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            // 401 and 403 both overwrite the code with "403", so callers see one code for both
            // auth failures; every other status keeps HTTP_ERROR "1003".
            switch (((HttpException) e).code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                    ex.code = "403";
                    break;
                default:
                    break;
            }
            // For example, a 404 with reason Not Found gives the message "404;Not Found" and the
            // code "1003".
            ex.message = ((HttpException) e).code() + ";" + ((HttpException) e).message();
            return ex;
        } else if (e instanceof ServerException) {
            // Server-reported failures keep the server's own code, not one of the ERROR values,
            // and are the only branch that fills result.
            ResponeThrowable resultException = new ResponeThrowable(e, ((ServerException) e).code);
            resultException.message = ((ServerException) e).message;
            resultException.result = ((ServerException) e).result;
            return resultException;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            // The messages are Chinese user-facing text; this one means parse error and appends
            // the cause's own message after a semicolon.
            ex.message = "解析错误" + ";" + e.getMessage();
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "连接失败";
            return ex;
        } else if (e instanceof javax.net.ssl.SSLHandshakeException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败";
            return ex;
        } else if (e instanceof ConnectTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
            return ex;
        } else if (e instanceof java.net.SocketTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
            return ex;
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            // DNS failures show up only in the message text, so they are matched by substring and
            // given a check-your-network message. A null message falls to the else branch and
            // becomes the unknown-error text followed by "null".
            if (!TextUtils.isEmpty(e.getMessage())
                    && (e.getMessage().contains("Unable to resolve host")
                    || e.getMessage().contains("No address associated with hostname"))) {
                ex.message = "请检查您的网络连接";
            } else {
                ex.message = "未知错误：" + e.getMessage();
            }

            return ex;

        }
    }

    /**
     * 约定异常
     */
    public class ERROR {
        /**
         * 未知错误
         */
        public static final String UNKNOWN = "1000";
        /**
         * 解析错误
         */
        public static final String PARSE_ERROR = "1001";
        /**
         * 网络错误
         */
        public static final String NETWORD_ERROR = "1002";
        /**
         * 协议出错
         */
        public static final String HTTP_ERROR = "1003";

        /**
         * 证书出错
         */
        public static final String SSL_ERROR = "1005";
        /**
         * 连接超时
         */
        public static final String TIMEOUT_ERROR = "1006";
    }

    /**
     * 服务器异常
     */
    public static class ServerException extends RuntimeException {
        public String code;
        public String message;
        public Object result;

        public ServerException(String code, String message, Object result) {
            this.code = code;
            this.message = message;
            this.result = result;
        }
    }

    /**
     * super(throwable) makes getMessage return the cause's toString, not the text held in the
     * public message field.
     */
    public static class ResponeThrowable extends Exception {
        public String code;
        public String message;
        public Object result;

        public ResponeThrowable(Throwable throwable, String code, String message) {
            super(throwable);
            this.code = code;
            this.message = message;
        }

        public ResponeThrowable(Throwable throwable, String code) {
            super(throwable);
            this.code = code;
        }
    }
}
