/*
 * Serializable record of a cash top-up order, holding an order id, an amount, a user mobile
 * number, a signature string and a flow package name, each behind a getter and setter.
 */
package com.teldatra.flowplus.entity;

import java.io.Serializable;

/**
 *<p>{@code Order}
 *<p>Desscription : 现金充值信息
 **/
public class Order implements Serializable {
    /**
     * The fixed serialVersionUID keeps Order objects serialized earlier readable after compatible
     * edits to the class; changing it makes those objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -5179364651973723745L;
    private String orderid;
    private double price; //现金金额
    private String usermobile;
    private String singnature;
    private String flowpackgename;

    public String getFlowpackgename() {
        return flowpackgename;
    }

    public void setFlowpackgename(String flowpackgename) {
        this.flowpackgename = flowpackgename;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public void setUsermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    public String getSingnature() {
        return singnature;
    }

    public void setSingnature(String singnature) {
        this.singnature = singnature;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
