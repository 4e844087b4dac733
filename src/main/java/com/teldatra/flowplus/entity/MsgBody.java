/*
 * Plain mutable holder for the body of a network message. It keeps the error code, result, error
 * description and signature as strings, and the message payload as an org.json JSONObject. Every
 * field starts null, and each setter stores the given reference unchecked and uncopied, so a
 * getter returns the very object that was set.
 */
package com.teldatra.flowplus.entity;

import org.json.JSONObject;

/**
 * @function {@code MsgBody}
 * @description 网络消息体
 */
public class MsgBody {
    private String errorcode;
    private String result;
    private String errordescription;
    private String sign;
    private JSONObject msgContent;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrordescription() {
        return errordescription;
    }

    public void setErrordescription(String errordescription) {
        this.errordescription = errordescription;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public JSONObject getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(JSONObject msgContent) {
        this.msgContent = msgContent;
    }
}
