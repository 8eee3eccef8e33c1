/*
 * Lists the kinds a message can have; ImMessage subclasses pick one when constructed.
 */
package com.calrorex.communication.robot.message;

/**
 * ImMessage类型
 */
public enum ImMessageType {
    Invalid,
    Text,
    Image,
    Sound,
    Location,
    File,
    Communication,
    Push,
    Custom,
    Face,
    GroupTips,
    GroupSystem,
    SNSTips,
    ProfileTips,
    Video
}
