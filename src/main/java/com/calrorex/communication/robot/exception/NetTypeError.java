package com.calrorex.communication.robot.exception;

/**
 * Ordinals feed NetException.getCode, so the order of these constants must stay stable.
 */
public enum NetTypeError{
    DEFAULT,//这是传输层和网络模块都没有检测出来
    LAN,//传输层网络模块
    WAN;//公网模块

}
