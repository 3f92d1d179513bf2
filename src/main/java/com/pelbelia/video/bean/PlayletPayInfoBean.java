/*
 * Holds the unlock prices fastjson parses for a short drama. It carries the per-episode price and
 * the whole-series price in red points, points and balance, the discounted whole-series prices and
 * a discount value. Each field is bound through the @JSONField name on both its getter and its
 * setter.
 */
package com.pelbelia.video.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 短剧解锁价格：单集价、全集价、全集折后价和折扣（百分比）
 */
public class PlayletPayInfoBean {

    /**
     * Per-episode price in each currency. balance is kept as the String the JSON supplies and is
     * not parsed to a number here.
     */
    private int redPoint;
    private int point;
    private String balance;
    /**
     * Whole-series prices before discount, read from the total_ keys. The two point totals are
     * ints and the balance total is a String.
     */
    private int totalRedPoint;
    private int totalPoint;
    private String totalBalance;
    /**
     * The discounted totals are doubles, unlike the int totals, so fractional values such as 12.5
     * parse without loss. They arrive ready-computed from the server.
     */
    private double discountTotalRedPoint;
    private double discountTotalPoint;
    private double discountTotalBalance;
    /**
     * A whole-number percentage. Nothing in this class applies it to a price; the discounted
     * totals above already hold the results.
     */
    private int discount;

    @JSONField(name = "red_point")
    public int getRedPoint() {
        return redPoint;
    }

    @JSONField(name = "red_point")
    public void setRedPoint(int redPoint) {
        this.redPoint = redPoint;
    }

    @JSONField(name = "point")
    public int getPoint() {
        return point;
    }

    @JSONField(name = "point")
    public void setPoint(int point) {
        this.point = point;
    }

    @JSONField(name = "balance")
    public String getBalance() {
        return balance;
    }

    @JSONField(name = "balance")
    public void setBalance(String balance) {
        this.balance = balance;
    }

    @JSONField(name = "total_red_point")
    public int getTotalRedPoint() {
        return totalRedPoint;
    }

    @JSONField(name = "total_red_point")
    public void setTotalRedPoint(int totalRedPoint) {
        this.totalRedPoint = totalRedPoint;
    }

    @JSONField(name = "total_point")
    public int getTotalPoint() {
        return totalPoint;
    }

    @JSONField(name = "total_point")
    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    @JSONField(name = "total_balance")
    public String getTotalBalance() {
        return totalBalance;
    }

    @JSONField(name = "total_balance")
    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    @JSONField(name = "discount_total_red_point")
    public double getDiscountTotalRedPoint() {
        return discountTotalRedPoint;
    }

    @JSONField(name = "discount_total_red_point")
    public void setDiscountTotalRedPoint(double discountTotalRedPoint) {
        this.discountTotalRedPoint = discountTotalRedPoint;
    }

    @JSONField(name = "discount_total_point")
    public double getDiscountTotalPoint() {
        return discountTotalPoint;
    }

    @JSONField(name = "discount_total_point")
    public void setDiscountTotalPoint(double discountTotalPoint) {
        this.discountTotalPoint = discountTotalPoint;
    }

    @JSONField(name = "discount_total_balance")
    public double getDiscountTotalBalance() {
        return discountTotalBalance;
    }

    @JSONField(name = "discount_total_balance")
    public void setDiscountTotalBalance(double discountTotalBalance) {
        this.discountTotalBalance = discountTotalBalance;
    }

    @JSONField(name = "discount")
    public int getDiscount() {
        return discount;
    }

    @JSONField(name = "discount")
    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
