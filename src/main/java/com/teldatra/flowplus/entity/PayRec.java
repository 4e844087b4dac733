/*
 * Serializable record of one cash top-up: its time as a long, the amount as a double and the
 * payment type as a string that starts as "". The fixed serialVersionUID keeps earlier serialized
 * copies readable after compatible field changes.
 */
package com.teldatra.flowplus.entity;

import java.io.Serializable;

/**
 *<p>{@code PayRec}
 *<p>Desscription : 现金充值记录
 **/
public class PayRec implements Serializable {
    private static final long serialVersionUID = -2650443162307740126L;
    private long time;
    private double money;
    private String paytype = "";

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }
}
