package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The tracking of a parcel: in data, the list of its tracking entries, each a text and a time. */
public class KuaiDiBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        /** The pictures of the parcel's goods. */
        private List<String> goods_pic;
        private List<DataBean> data;

        public List<String> getGoods_pic() {
            return goods_pic;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String context;
            private String time;

            public String getContext() {
                return context;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
