/*
 * A page of in records is just the list under data, each with its pay time, goods count, order
 * price and goods pictures; getData() returns that list itself, or null when the reply has none.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of User/arehouseEnter: a page of the cloud warehouse's in records. */
public class MianjinBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pay_time;
        private int goods_number;
        private String order_price;
        private List<String> goods_pic;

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
