/*
 * Receives each batch of newly arrived messages as a list and answers with a boolean.
 */
package com.calrorex.communication.robot.listenner;

import com.calrorex.communication.robot.message.ImMessage;

import java.util.List;

public interface ImMessageListenner {
    /**
     * 收到新消息
     *
     * @param msgs 新收到的消息列表
     */
    boolean onNewMessages(List<ImMessage> msgs);
}
