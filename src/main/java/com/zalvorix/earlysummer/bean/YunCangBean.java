/*
 * Every field has a getter and a setter and there is no nested data object, so the caller fills
 * each instance itself and can change any field later. The setters store values as given and do
 * not compare goods_number with goods_number_ALL, so keeping the chosen count within the stock is
 * the caller's rule.
 */
package com.zalvorix.earlysummer.bean;

/**
 * One goods of the user's stock in the cloud warehouse, built by hand from User/warehouse:
 * goods_number_ALL is the stock, goods_number the count chosen to take out.
 */
public class YunCangBean {

    private int id;
    private int goods_id;
    private String goods_name;
    /**
     * The price stays text, as in the reply beans.
     */
    private String goods_price;
    private String goods_pic;
    private String goods_attr_name;
    /**
     * Starts at 0 until it is set, so a new row has nothing chosen.
     */
    private int goods_number;
    private int goods_number_ALL;
    /**
     * A client flag beside the counts; it starts false for a new instance.
     */
    private boolean choosed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_pic() {
        return goods_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
    }

    public String getGoods_attr_name() {
        return goods_attr_name;
    }

    public void setGoods_attr_name(String goods_attr_name) {
        this.goods_attr_name = goods_attr_name;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public int getGoods_number_ALL() {
        return goods_number_ALL;
    }

    public void setGoods_number_ALL(int goods_number_ALL) {
        this.goods_number_ALL = goods_number_ALL;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
