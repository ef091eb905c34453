/*
 * Two order lists share this one shape: each order carries its number, price, status, delivery
 * type and type, with its goods rows nested under goods. There are only getters, and an absent key
 * leaves an int at 0 and a String or list at null, so profit is null for replies that do not send
 * it.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** A page of orders with their goods rows (User/order, UserCustomer/myCustomerOrder). */
public class MyCustomOrderBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * order_sn is the order number as text, apart from the numeric id.
         */
        private String order_sn;
        private String order_price;
        /** The price difference the inviter earns (customers' orders). */
        private String profit;
        /**
         * status, distribution_type and type are plain ints; a missing key reads as 0, so a 0
         * cannot be told apart from an absent value.
         */
        private int status;
        private int distribution_type;
        /** 2 for goods taken out of the cloud warehouse (no refund; cancelled back into it). */
        private int type;
        private List<GoodsBean> goods;

        public int getId() {
            return id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getOrder_price() {
            return order_price;
        }

        public String getProfit() {
            return profit;
        }

        public int getStatus() {
            return status;
        }

        public int getDistribution_type() {
            return distribution_type;
        }

        public int getType() {
            return type;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            /**
             * One goods row of the order; goods_pic here is a single picture, unlike the picture
             * lists of the warehouse record beans.
             */
            private String goods_name;
            private String goods_price;
            private int goods_number;
            private String goods_attr_name;
            private String goods_pic;

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_price() {
                return goods_price;
            }

            public int getGoods_number() {
                return goods_number;
            }

            public String getGoods_attr_name() {
                return goods_attr_name;
            }

            public String getGoods_pic() {
                return goods_pic;
            }
        }
    }
}
