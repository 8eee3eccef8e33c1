/*
 * Holds string constants for the request paths used for the online test, event subscribe and
 * unsubscribe, the robot info read, and endpoint auth.
 */
package com.common.channel.net.constant;

public interface InternalPath {

    String IM_TEST_ONLINE_REQUEST_PATH = "/calrorex/communication/im/test_online";
    String SUB_REQUEST_PATH = "/calrorex/communication/event/sub";
    String UNSUB_REQUEST_PATH = "/calrorex/communication/event/unsub";
    String READ_ROBOT_INFO_REQUEST_PATH = "/calrorex/robot/info/get";
    String SOCKET_ENDPOINT_AUTH = "/calrorex/communication/auth";

}
