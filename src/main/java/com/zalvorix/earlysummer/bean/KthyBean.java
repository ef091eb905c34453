/*
 * Wraps a tier row type that is built in code through its constructor, from a rank name, an int
 * img, the rank number and a selected flag. Only select can change afterwards.
 */
package com.zalvorix.earlysummer.bean;

/** A member tier as the invitation screen lists it. */
public class KthyBean {

    public static class DataBean {
        private String rank_name;
        private int img;
        private int user_rank;
        /**
         * The constructor does not set this field and there is no setter, so rows built with new
         * keep it null.
         */
        private String shop_price;
        /**
         * The one mutable field; setSelect lets the screen toggle a row's chosen state.
         */
        private boolean select;

        public DataBean(String rank_name, int img, int user_rank, boolean select) {
            this.rank_name = rank_name;
            this.img = img;
            this.user_rank = user_rank;
            this.select = select;
        }

        public String getRank_name() {
            return rank_name;
        }

        public int getImg() {
            return img;
        }

        public int getUser_rank() {
            return user_rank;
        }

        public String getShop_price() {
            return shop_price;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
