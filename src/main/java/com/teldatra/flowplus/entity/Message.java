/*
 * Pairs a message header with a message body. Both are plain fields, set through the two-argument
 * constructor or the setters, and they stay null after the no-argument constructor.
 */
package com.teldatra.flowplus.entity;

/**
 * @function {@code Message}
 * @description 网络消息封装类
 */
public class Message {
    private MsgHeader msgHeader;
    private MsgBody msgbody;

    public Message() {
        super();
    }

    public Message(MsgHeader msgHeader, MsgBody msgbody) {
        this.msgHeader = msgHeader;
        this.msgbody = msgbody;
    }

    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }

    public MsgBody getMsgbody() {
        return msgbody;
    }

    public void setMsgbody(MsgBody msgbody) {
        this.msgbody = msgbody;
    }

}
