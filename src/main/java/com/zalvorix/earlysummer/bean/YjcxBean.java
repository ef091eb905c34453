/*
 * Each entry in data is one invited user, given by phone, join time and a rank name as text rather
 * than a rank number.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The reply of User/giftDetailed: the users one has invited. */
public class YjcxBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String phone;
        private String add_time;
        private String rank_name;

        public String getPhone() {
            return phone;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getRank_name() {
            return rank_name;
        }
    }
}
