/*
 * Text message: an ImMessage whose constructor fixes the type to Text and which keeps its text
 * apart from data.
 */
package com.calrorex.communication.robot.message;

public class ImTextMessage extends ImMessage {
    private String text;

    public ImTextMessage() {
        this.type = ImMessageType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
