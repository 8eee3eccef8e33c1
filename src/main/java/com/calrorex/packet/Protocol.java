/*
 * Constants shared by the packet code: header sizes, body length bounds, the body type strings for
 * event, request, response and push messages, and the payload data type codes.
 */
package com.calrorex.packet;

public interface Protocol {
    // ========= HEADER ===========
    int HEADER_TYPE_BYTES = 1;
    /**
     * 1 * 4 gives a 4-byte header.
     */
    int HEADER_BYTES = HEADER_TYPE_BYTES * 4;
    int HEADER_ENCRY_TYPE = 1;

    // ========= BODY ===========
    int BODY_SIZE_MIN = 0;
    /**
     * (1 << 24) - 1 is 16777215, the largest length that fits in 24 bits.
     */
    int BODY_SIZE_MAX = (1 << 24) - 1;

    // ========= BODY [type] ===========
    String BODY_TYPE_EVENT = "sub-pub.pub";
    String BODY_TYPE_REQ = "req-res.req";
    String BODY_TYPE_RES = "req-res.res";
    String BODY_TYPE_PUSH = "msg.push";

    // ====== DATA_TYPE options =========
    // payload 可选类型
    interface DATA_TYPE{
        int DATA_TYPE_PROTOBUF_FULL = 1;
        int DATA_TYPE_PROTOBUF_LITE = 2;
        int DATA_TYPE_GSON = 3;
    }
}
