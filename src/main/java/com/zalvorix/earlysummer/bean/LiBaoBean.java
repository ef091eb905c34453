/*
 * Holds the reply's single data object: one gift package with its price, end time, pictures and a
 * purchased flag, and nested in it the free gift with its received flag. There are only getters,
 * so any key the reply lacks leaves an int at 0 and a reference at null.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of Goods/goodsActivity: the gift package and today's free gift. */
public class LiBaoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String introduce;
        /**
         * Prices stay text here and in the gift below, so any arithmetic must parse them first.
         */
        private String price;
        private String content;
        private String end_time;
        /**
         * An int flag, like is_receive below; a missing key reads as 0.
         */
        private int is_purchase;
        private List<String> pics;
        /**
         * Nested inside the package object, so getGive_goods() is null when the reply has no
         * give_goods.
         */
        private GiveGoodsBean give_goods;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getIs_purchase() {
            return is_purchase;
        }

        public List<String> getPics() {
            return pics;
        }

        public GiveGoodsBean getGive_goods() {
            return give_goods;
        }

        public static class GiveGoodsBean {
            private int id;
            private String name;
            private String price;
            private int is_receive;
            private List<String> pics;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public int getIs_receive() {
                return is_receive;
            }

            public List<String> getPics() {
                return pics;
            }
        }
    }
}
