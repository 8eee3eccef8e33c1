/*
 * Base message holding a sender, a recipient, a Param payload, a description and an ImMessageType;
 * subclasses set the type in their constructors.
 */
package com.calrorex.communication.robot.message;

import com.calrorex.transport.message.Param;

public class ImMessage {

    private Param data;

    private String from;

    private String to;

    /**
     * Defaults to empty, but the four-argument constructor and the setter store whatever they
     * receive, including null.
     */
    private String description = "";

    protected ImMessageType type;

    public ImMessage() {

    }

    /**
     * Leaves the recipient null; set it with setTo.
     */
    public ImMessage(String from, Param data, ImMessageType imMessageType, String description) {
        this.data = data;
        this.from = from;
        this.description = description;
        this.type = imMessageType;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setType(ImMessageType type){
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setData(Param data) {
        this.data = data;
    }


    public Param getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public ImMessageType getType() {
        return type;
    }


    @Override
    public String toString() {
        // The recipient is left out of this text.
        return "Sender:" + from + " type:" + type + " data:" + data + " description:" + description;
    }
}
