/*
 * Serializable profile of an agent account: mobile, numeric user id, balance as a double,
 * nickname, email, head picture, address and access key. Every String field starts as "" rather
 * than null, so getters on a fresh object never return null, and numbers start at 0. Setters store
 * values without checks. Serialization writes every field, the access key included.
 */
package com.teldatra.flowplus.entity;

import java.io.Serializable;

/**
 *<p>{@code User}
 *<p>Desscription : 代理商基本信息
 **/
public class User implements Serializable {
    /**
     * A fixed id lets instances serialized before a compatible field change still deserialize;
     * changing the id breaks them.
     */
    private static final long serialVersionUID = 4170352286214531873L;
    private String usermobile = "";
    private long userid;
    private double remain;
    private String nickname = "";
    private String email = "";
    private String headpic = "";
    private String address = "";
    private String accesskey = "";

    public String getUsermobile() {
        return usermobile;
    }

    public void setUsermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public double getRemain() {
        return remain;
    }

    public void setRemain(double remain) {
        this.remain = remain;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }
}
