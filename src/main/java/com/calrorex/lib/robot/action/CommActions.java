/*
 * Holds one shared string constant that names the received-message action.
 */
package com.calrorex.lib.robot.action;

/**
 * 预定义的行为
 *
 */
public class CommActions {
    public static final String COMM_ACTION_RECEIVED_MSG = "COMM.ACTION.RECEIVE.MSG";
}
