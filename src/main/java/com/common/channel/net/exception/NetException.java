/*
 * A checked exception for the network layer that carries a local code, a message and an optional
 * detail. getCode adds the local code to a band picked by getNetTypeError. That method returns
 * DEFAULT here, so base codes come back unshifted, and a subclass can move its codes into another
 * band by overriding it. The nested GlobalCode and CallGlobalCode only hold constant values.
 */
package com.common.channel.net.exception;

public class NetException extends Exception {

    /**
     * This is the width of each error family's band: the family ordinal times this value is added
     * to the local code.
     */
    private static final int COMM_MODULE_ERR_CODE_PREFIX = 10000;

    private int code;
    private String message;
    private String detail;

    public NetException(int code, String message) {
        // The String cast picks the detail overload, because a bare null would match both it and
        // the Throwable overload. Detail and cause both end up null.
        this(code, message, (String) null);
    }

    /**
     * This overload keeps the cause but leaves detail null.
     */
    public NetException(int code, String message, Throwable throwable) {
        super(message, throwable);
        this.code = code;
        this.message = message;
    }

    public NetException(int code, String message, String detail) {
        this(code, message, detail, null);
    }

    public NetException(int code, String message, String detail, Throwable throwable) {
        super(message, throwable);
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        // With DEFAULT the ordinal is 0, so -2 stays -2. A subclass returning LAN (ordinal 1)
        // turns -2 into 1 * 10000 + (-2) = 9998, and IM gives 19998. Because local codes are
        // negative, a band's values sit just below its multiple of 10000.
        return getNetTypeError().ordinal() * COMM_MODULE_ERR_CODE_PREFIX + code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Overriding this is the only way to change which band getCode uses.
     */
    public NetTypeError getNetTypeError() {
        return NetTypeError.DEFAULT;
    }

    /**
     * 基础层全局提供
     */
    public interface GlobalCode {

        /**
         * 网络权限不足，未实现
         */
        int ERROR_NETWORK_PERMISSION_DENIED = -1;
        /**
         * 网络连接错误
         */
        int ERROR_NETWORK_CONNECT_FAIL = -2;

        /**
         * 网络未连接
         */
        int ERROR_CONNECTION_NOT_CONNECTED = -3;

        /**
         * 不支持的操作
         */
        int ERROR_UNSUPPORT_OPERATION = -9;

        /**
         * 发布错误-发布但无订阅者
         */
        int ERROR_PUBLISH_FAILED_NO_SUBSCRIBERS = -10;

        /**
         * 发布错误-订阅者崩溃(比如漏处理订阅者抛出的异常）
         */
        int ERROR_PUBLISH_FAILED_SUBSCRIBER_CRASHED = -11;

        /**
         * 响应者已经注册（服务已经注册）
         */
        int ERROR_RESPONDER_ALREADY_REGISTERED = -20;

        /**
         * 请求错误-服务未启动
         */
        int ERROR_REQUEST_FAILED_NO_RESPONDER = -22;

        /**
         * 请求错误-服务异常（服务方崩溃或者没有全部处理异常）
         */
        int ERROR_REQUEST_FAILED_RESPONDER_CRASHED = -23;

        /**
         * 响应错误-请求者崩溃(没有全部处理异常)--新增
         */
        int ERROR_RESPONSE_FAILED_REQUESTER_CRASHED = -24;

        /**
         * 响应错误-服务响应未请求
         */
        int ERROR_RESPONSE_FAILED_TIMEOUT_OR_NO_REQUEST = -25;

        /**
         * A generic timeout code. It is separate from the -25 response timeout here and from the
         * HTTP-style timeouts in CallGlobalCode.
         */
        int ERROR_TIME_OUT = -26;

        /**
         * 通信层定义的状态码
         * 响应者异常，未知错误
         */
        int ERROR_RESPONDER_INTERNAL_ERROR = -27;

        /**
         * 未知错误
         */
        int ERROR_UNKNOW_ERROR = -27;

        /**
         * 底盘发送失败
         */
        int ERROR_SEND_FAIL = -60;
        /**
         * protobuffer 参数错误
         */
        int ERROR_INVALID_PROTO_PARAM = -61;
        /**
         * 底盘不支持改事件
         */

        int ERROR_UNSUPPORT_TYPE = -62;

        /**
         * 远程 endpoint 非法
         */

        int ERROR_REMOTE_ENDPOINT_ILLEGAL = -64;

        /**
         * 获取用户签名失败
         */
        int ERROR_GET_ENDPOINT_SIGNATURE_FAIL = -65;

        /**
         * 远程 IM 客户端已下线
         */
        int ERROR_REMOTE_IM_CLIENT_OFFLINE = -100;
        /**
         * 远程 IM 客户端不存在
         */
        int ERROR_REMOTE_IM_ACCOUNT_NOT_EXIT = -101;

        /**
         * 获取远程 IM 客户端状态失败
         */
        int ERROR_GET_REMOTE_IM_ACCOUNT_STATE_FAIL = -102;

        /**
         * 文件不存在
         */
        int ERROR_FILE_NOT_EXIT = 134000;
    }

    /**
     * 基础层全局提供的错误码
     */
    public final class CallGlobalCode {

        /**
         * 请求错误
         */
        public static final int BAD_REQUEST = 400;
        /**
         * 没有权限
         */
        public static final int UNAUTHORIZED = 401;
        /**
         * 你请求的数据被阻止
         */
        public static final int FORBIDDEN = 403;
        /**
         * 你请求的数据不存在
         */
        public static final int NOT_FOUND = 404;
        /**
         * 请求超时
         */
        public static final int REQUEST_TIMEOUT = 408;

        /**
         * 数据冲突或错误
         */
        public static final int CONFLICT = 409;

        /**
         * 服务器错误
         */
        public static final int INTERNAL_ERROR = 500;
        /**
         * 请求未实现
         */
        public static final int NOT_IMPLEMENTED = 501;
        /**
         * 响应超时
         */
        public static final int RESPOND_TIMEOUT = 504;

        /**
         * The private constructor keeps this a holder of constants, read as
         * NetException.CallGlobalCode.NAME.
         */
        private CallGlobalCode() {
        }
    }
}
