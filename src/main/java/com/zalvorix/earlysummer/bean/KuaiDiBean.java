package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The tracking of a parcel: in data, the list of its tracking entries, each a text and a time. */
public class KuaiDiBean {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private List<DataBean> data;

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
