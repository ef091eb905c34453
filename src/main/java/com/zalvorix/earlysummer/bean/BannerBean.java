package com.zalvorix.earlysummer.bean;

/** A banner of the home page: its picture and its target (type 1 a goods, 2 a package; val the target's id). */
public class BannerBean {

    public static class DataBean {
        private String pic;
        private int type;
        private String val;

        public String getPic() {
            return pic;
        }

        public int getType() {
            return type;
        }

        public String getVal() {
            return val;
        }
    }
}
