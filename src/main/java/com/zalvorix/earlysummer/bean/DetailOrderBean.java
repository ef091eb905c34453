/*
 * Holds the quoted order under data: its goods rows, the distribution_type, its id and order_sn,
 * the consignee and the address parts, and the money figures discount_money, freight and
 * order_price, all held as strings. Getters only, so every field comes from the reply.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of Order/confirmOrder: the order as quoted, with its goods and address. */
public class DetailOrderBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GoodsBean> goods;
        /**
         * Kept as a number; KuHuXqBean.DataBean carries the same field.
         */
        private int distribution_type;
        private String id;
        private String order_sn;
        /**
         * The address comes in four parts, pro_name, city_name, area_name and address, as in
         * AddressBean.DataBean but without their ids.
         */
        private String pro_name;
        private String consignee_name;
        private String consignee_phone;
        private String city_name;
        private String area_name;
        private String address;
        /**
         * The money figures are strings, so they must be parsed before any sum; for example
         * "12.50" parsed as a BigDecimal keeps the cents exact, where a double may not.
         */
        private String discount_money;
        private String freight;
        private String order_price;
        /** 1 when the goods of a package order may also be picked up (self-pickup). */
        private int is_yuncang;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public int getIs_yuncang() {
            return is_yuncang;
        }

        public int getDistribution_type() {
            return distribution_type;
        }

        public String getId() {
            return id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getConsignee_name() {
            return consignee_name;
        }

        public String getConsignee_phone() {
            return consignee_phone;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getAddress() {
            return address;
        }

        public String getDiscount_money() {
            return discount_money;
        }

        public String getFreight() {
            return freight;
        }

        public String getOrder_price() {
            return order_price;
        }

        /**
         * Has the same five fields as KuHuXqBean.DataBean.GoodsBean but is a separate type, so
         * rows cannot be passed between the two without copying.
         */
        public static class GoodsBean {
            private String goods_name;
            private String goods_price;
            /**
             * goods_number is an int while goods_price is text; a row total such as 3 × "9.90" =
             * 29.70 needs the price parsed first.
             */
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
