/*
 * Splits the reply into other, one object for the whole cart, and data, its rows. Each row keeps
 * the server's goods id, name, price, picture and spec name read-only, while the count and the
 * choosed flag have setters, so both can be changed on the client without rebuilding the row.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/**
 * The answer of User/shoppingCart: one page of the user's cart rows, and in "other" the member
 * discount (a price multiplier) and the user's rank.
 */
public class ShoppingCartBean {

    private OtherBean other;
    private List<DataBean> data;

    public OtherBean getOther() {
        return other;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class OtherBean {
        /**
         * A double, not text like goods_price: with a discount of 0.9, a row priced "100.00" would
         * show 90 once the price is parsed.
         */
        private double discount;
        private int rank;

        public double getDiscount() {
            return discount;
        }

        public int getRank() {
            return rank;
        }
    }

    public static class DataBean {
        private int id;
        private int goods_id;
        private String goods_name;
        private int goods_number;
        private String goods_price;
        private String goods_pic;
        private String goods_attr_name;
        /** Client-side selection flag, not sent by the server. */
        private boolean choosed;

        public int getId() {
            return id;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public int getGoods_number() {
            return goods_number;
        }

        /**
         * Changes only this object's count; nothing here checks it against stock or keeps it above
         * zero.
         */
        public void setGoods_number(int goods_number) {
            this.goods_number = goods_number;
        }

        public String getGoods_price() {
            return goods_price;
        }

        public String getGoods_pic() {
            return goods_pic;
        }

        public String getGoods_attr_name() {
            return goods_attr_name;
        }

        public boolean isChoosed() {
            return choosed;
        }

        public void setChoosed(boolean choosed) {
            this.choosed = choosed;
        }
    }
}
