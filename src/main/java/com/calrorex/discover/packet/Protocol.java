/*
 * Constants for the discovery packet format: a 4-byte header and body size limits of 0 to
 * 0x00ffffff (16777215, the largest 24-bit value). It also defines body type names, each prefixed
 * by its mode, publish/subscribe or request/response.
 */
package com.calrorex.discover.packet;

public interface Protocol {

    /**
     * 数据包头部字节数
     */
    int HEADER_BYTES = 4;

    /**
     * 数据包内容字节数最小值
     */
    int BODY_SIZE_MIN = 0;

    /**
     * 数据包内容字节数最大值
     */
    int BODY_SIZE_MAX = 0x00ffffff;

    // 订阅/发布（Subscribe/Publish Mode）

    String BODY_TYPE_PUB = "sub-pub.pub";
    String BODY_TYPE_SUB = "sub-pub.sub";
    String BODY_TYPE_UNSUB = "sub-pub.unsub";

    // 请求/响应（Request/Response Mode）

    String BODY_TYPE_REQ = "req-res.req";
    String BODY_TYPE_RES = "req-res.res";
    String BODY_TYPE_REG_RES = "req-res.reg-res";
    String BODY_TYPE_REG_RES_RET = "req-res.reg-res-ret";
    String BODY_TYPE_UNREG_RES = "req-res.unreg-res";

}
