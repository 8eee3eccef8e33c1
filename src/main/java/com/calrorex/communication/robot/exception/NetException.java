/*
 * Carries a network failure's local code, its message and an optional detail, and passes an
 * optional cause to Exception. getCode combines the local code with the layer that getNetTypeError
 * reports. Subclasses that override getNetTypeError therefore move their codes into separate
 * ranges of 10000. GlobalCode lists the shared local codes.
 */
package com.calrorex.communication.robot.exception;

public class NetException extends Exception
{
    private int     code;
    private String  message;
    private String detail;

    public NetException(int code, String message)
    {
        // The cast selects the String-detail constructor, because a bare null would match both
        // three-argument overloads and fail to compile.
        this(code, message, (String) null);
    }

    /**
     * Leaves detail null and passes the throwable on as the cause.
     */
    public NetException(int code, String message,  Throwable throwable)
    {
        super(message, throwable);
        this.code = code;
        this.message = message;
    }

    public NetException(int code, String message, String detail)
    {
        this(code, message, detail, null);
    }

    public NetException(int code, String message, String detail,  Throwable throwable)
    {
        super(message, throwable);
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
    //通信业务能通过code计算出是哪个网络模块的错误
    public int getCode(){
        // The result is the ordinal times 10000 plus the local code. With DEFAULT (ordinal 0), -2
        // stays -2; with WAN (ordinal 2), it becomes 20000 - 2 = 19998.
        return getNetTypeError().ordinal() * 10000 + code;
    };

    @Override
    public String getMessage()
    {
        return message;
    }

    public String getDetail()
    {
        return detail;
    }

    public NetTypeError getNetTypeError(){
        // The base class reports DEFAULT, so getCode returns the raw code unless a subclass
        // overrides this method.
        return NetTypeError.DEFAULT;
    };

    public interface GlobalCode
    {
        // API错误
        int ERROR_NETWORK_PERMISSION_DENIED= -1;
        int ERROR_NETWORK_CONNECT_FAIL = -2;

        // 发布/订阅消息失败
        int ERROR_PUBLISH_FAILED_NO_SUBSCRIBERS = -10;
        int ERROR_PUBLISH_FAILED_SUBSCRIBER_CRASHED = -11;

        // 响应的注册/反注册错误
        int ERROR_RESPONDER_ALREADY_REGISTERED = -20;

        // 请求失败
        int ERROR_REQUEST_FAILED_NO_RESPONDER = -22;
        int ERROR_REQUEST_FAILED_RESPONDER_CRASHED = -23;

        // 响应失败
        int ERROR_RESPONSE_FAILED_REQUESTER_CRASHED = -24;
        int ERROR_RESPONSE_FAILED_TIMEOUT_OR_NO_REQUEST = -25;

        int ERROR_TIME_OUT = -26;
        int ERROR_RESPONDER_INTERNAL_ERROR = -27;
        /**
         * This aliases ERROR_RESPONDER_INTERNAL_ERROR, so both report -27 and a caller cannot tell
         * them apart by code.
         */
        int ERROR_UNKNOW_ERROR = ERROR_RESPONDER_INTERNAL_ERROR;

        int ERROR_SEND_FAIL = -60;
        int ERROR_INVALID_PARAM = -61;
        int ERROR_FILE_NOT_EXIT = 134000;
    }
}
