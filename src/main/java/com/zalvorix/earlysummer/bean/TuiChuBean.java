/*
 * Each take-out order in the list gives its id, a status int, the pay time, the goods count, the
 * order price as text and a list of goods pictures; the list itself sits directly under data.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** A page of the user's take-out orders from the cloud warehouse. */
public class TuiChuBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int status;
        private String pay_time;
        private int goods_number;
        private String order_price;
        /**
         * A list, so one order can show several goods pictures.
         */
        private List<String> goods_pic;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getPay_time() {
            return pay_time;
        }

        public int getGoods_number() {
            return goods_number;
        }

        public String getOrder_price() {
            return order_price;
        }

        public List<String> getGoods_pic() {
            return goods_pic;
        }
    }
}
