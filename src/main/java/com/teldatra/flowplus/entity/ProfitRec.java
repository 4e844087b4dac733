/*
 * Serializable record of one profit cycle with revenue, sale and trade number figures, all held as
 * plain fields behind getters and setters.
 */
package com.teldatra.flowplus.entity;

import java.io.Serializable;

public class ProfitRec implements Serializable{
    private static final long serialVersionUID = 1029959327848238002L;

    private String profitcycle;
    private double revenue;
    private double sale;
    /**
     * Held as a double like the two amounts above, so a whole count such as 12 comes back from
     * getTradeno as 12.0.
     */
    private double tradeno;

    public String getProfitcycle() {
        return profitcycle;
    }

    public void setProfitcycle(String profitcycle) {
        this.profitcycle = profitcycle;
    }

    public double getRevenue() {
        return revenue;
    }

    public void setRevenue(double revenue) {
        this.revenue = revenue;
    }

    public double getSale() {
        return sale;
    }

    public void setSale(double sale) {
        this.sale = sale;
    }

    public double getTradeno() {
        return tradeno;
    }

    public void setTradeno(double tradeno) {
        this.tradeno = tradeno;
    }
}
