/*
 * Holds one data package that an agent can buy (id, size, sale and settlement price, product name
 * and carrier) and makes it Parcelable so it can travel in Intents and Bundles. CREATOR builds
 * each copy through the private Parcel constructor. That constructor must read the six fields in
 * exactly the order writeToParcel writes them: string, int, double, double, string, string. A new
 * field has to go in at the same position in both methods, or every later field is read from the
 * wrong bytes.
 */
package com.teldatra.flowplus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *<p>{@code FlowPackage}
 *<p>Desscription : 可选流量包
 **/
public class FlowPackage implements Parcelable {
    /**
     * String fields start as "" so that getters on a fresh object return non-null. If a setter is
     * given null, null is stored and passes through the Parcel as null.
     */
    private String id = "";
    private int amount; //流量(M)
    private double saleprice;
    private double realprice; //结算价
    private String productname = "";
    private String op = ""; //运营商，如 "广东移动"

    public FlowPackage() {
    }

    private FlowPackage(Parcel in) {
        id = in.readString();
        amount = in.readInt();
        saleprice = in.readDouble();
        realprice = in.readDouble();
        productname = in.readString();
        op = in.readString();
    }

    public static final Creator<FlowPackage> CREATOR = new Creator<FlowPackage>() {
        @Override
        public FlowPackage createFromParcel(Parcel in) {
            return new FlowPackage(in);
        }

        @Override
        public FlowPackage[] newArray(int size) {
            return new FlowPackage[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(amount);
        dest.writeDouble(saleprice);
        dest.writeDouble(realprice);
        dest.writeString(productname);
        dest.writeString(op);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
