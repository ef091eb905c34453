/*
 * The reply nests one data object holding the goods list, each row with its name, price as text,
 * count, spec name and one picture, the same fields as an order's goods rows in MyCustomOrderBean.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The goods of a take-out order from the cloud warehouse. */
public class YunCangOrderBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * getData() is null when the reply has no data object, so check it before reaching the
         * goods.
         */
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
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
