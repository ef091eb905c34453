/*
 * Holds one package's detail under data: name, introduce text, price, content, the rank as a
 * number and rank_name as text, face_value, min_consume and a list of pictures. Getters only, so
 * the fields get values only by deserialisation.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of Goods/packageDateils: one member package. */
public class DetailMainTc {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String introduce;
        private String price;
        private String content;
        private int rank;
        private String rank_name;
        /**
         * face_value and min_consume are strings like price, so comparing or adding them needs
         * parsing first.
         */
        private String face_value;
        private String min_consume;
        /**
         * Left null when the reply has no pics, so check before iterating.
         */
        private List<String> pics;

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

        public int getRank() {
            return rank;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getFace_value() {
            return face_value;
        }

        public String getMin_consume() {
            return min_consume;
        }

        public List<String> getPics() {
            return pics;
        }
    }
}
