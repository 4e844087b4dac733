/*
 * Plain mutable holder for the header of a network message: timestamp, token and version as
 * strings, and the user id as an int. Strings start null and userid starts at 0.
 */
package com.teldatra.flowplus.entity;

/**
 * @function {@code MsgHeader}
 * @description 网络消息头
 */
public class MsgHeader {
    private String timestamp;
    private String token;
    /**
     * userid is an int here while User keeps its id as a long, so copying User's id into this
     * field needs a narrowing cast.
     */
    private int userid;
    private String version;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
