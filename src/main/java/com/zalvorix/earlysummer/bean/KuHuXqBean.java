/*
 * Maps one order's detail under data: its order_sn, seven time fields, the consignee and the
 * address parts, freight, discount and total as strings, the status, type and distribution_type as
 * ints, and the goods rows. There are no setters, so every field comes from the reply.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** One order's detail with its goods rows (User/orderDateils, UserCustomer/myCustomerOrderDateils). */
public class KuHuXqBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String order_sn;
        /**
         * Each of the seven time strings is null when its key is absent from the reply, so check
         * each one before showing it.
         */
        private String add_time;
        private String pay_time;
        private String refund_time;
        private String close_time;
        private String shipping_time;
        private String confirm_time;
        private String consignee_name;
        private String consignee_phone;
        private String pro_name;
        private String city_name;
        private String area_name;
        private String address;
        /**
         * The money fields are text; adding freight "6.00" to an order_price, for example, means
         * parsing both first.
         */
        private String freight;
        private String discount_money;
        private String order_price;
        /**
         * status and type are plain int codes, so compare them as numbers, not text.
         */
        private int status;
        private int type;
        /**
         * The same name and type as the distribution_type of DetailOrderBean.DataBean.
         */
        private int distribution_type;
        private List<GoodsBean> goods;

        public String getOrder_sn() {
            return order_sn;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getPay_time() {
            return pay_time;
        }

        public String getRefund_time() {
            return refund_time;
        }

        public String getClose_time() {
            return close_time;
        }

        public String getShipping_time() {
            return shipping_time;
        }

        public String getConfirm_time() {
            return confirm_time;
        }

        public String getConsignee_name() {
            return consignee_name;
        }

        public String getConsignee_phone() {
            return consignee_phone;
        }

        public String getPro_name() {
            return pro_name;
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

        public String getFreight() {
            return freight;
        }

        public String getDiscount_money() {
            return discount_money;
        }

        public String getOrder_price() {
            return order_price;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getDistribution_type() {
            return distribution_type;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * Holds the same fields as DetailOrderBean.DataBean.GoodsBean but is a separate class, so
         * a change to one is not seen by the other.
         */
        public static class GoodsBean {
            private String goods_name;
            private String goods_price;
            /**
             * An int, so a row's total is goods_number times the parsed goods_price, for example 2
             * × 15.00 = 30.00.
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
