/*
 * Record of one data-package trade for a customer mobile: product name, sale and settlement
 * prices, a status and a display flag. It can travel either as a Parcel or through Java
 * serialization. For the Parcel form, writeToParcel and the private constructor that CREATOR calls
 * walk the seven fields in the same order. A field added to one of them must be added at the same
 * spot in the other.
 */
package com.teldatra.flowplus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 *<p>{@code TradeRec}
 *<p>Desscription : 流量交易记录，isShow 标记当天第一条（显示日期头）
 **/
public class TradeRec implements Parcelable, Serializable {
    /**
     * Java serialization does not use the Parcelable path; it checks this id. Changing the id
     * makes previously serialized records fail to load.
     */
    private static final long serialVersionUID = 6912703568870283416L;
    private long time;
    private String usermobile = "";
    private String productname = "";
    private double saleprice;
    private double realprice;
    private String status = "";
    private boolean isShow;

    public TradeRec() {
    }

    private TradeRec(Parcel in) {
        time = in.readLong();
        usermobile = in.readString();
        productname = in.readString();
        saleprice = in.readDouble();
        realprice = in.readDouble();
        status = in.readString();
        // The flag travels as an int: true is written as 1 and false as 0. On reading, any value
        // other than 1 becomes false.
        isShow = in.readInt() == 1;
    }

    public static final Creator<TradeRec> CREATOR = new Creator<TradeRec>() {
        @Override
        public TradeRec createFromParcel(Parcel in) {
            return new TradeRec(in);
        }

        @Override
        public TradeRec[] newArray(int size) {
            return new TradeRec[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(usermobile);
        dest.writeString(productname);
        dest.writeDouble(saleprice);
        dest.writeDouble(realprice);
        dest.writeString(status);
        dest.writeInt(isShow ? 1 : 0);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public void setUsermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public double getSaleprice() {
        return saleprice;
    }

    public void setSaleprice(double saleprice) {
        this.saleprice = saleprice;
    }

    public double getRealprice() {
        return realprice;
    }

    public void setRealprice(double realprice) {
        this.realprice = realprice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }
}
