/*
 * Holds a list of plans, each with a name, an isCheck flag and goods entries, each entry giving a
 * goods_id and a number.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of Goods/packageCollocation: the preset plans of a package, each a list of goods and counts. */
public class FanganBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        /**
         * There is no setter, so the flag only ever comes from the reply.
         */
        private boolean isCheck;
        private List<GoodsBean> goods;

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        public static class GoodsBean {
            /**
             * goods_id is a string, whereas DetailBean.DataBean's id is an int, so matching a
             * plan's goods to a goods row needs a conversion such as String.valueOf(id).
             */
            private String goods_id;
            private int number;

            public String getGoods_id() {
                return goods_id;
            }

            public int getNumber() {
                return number;
            }
        }
    }
}
