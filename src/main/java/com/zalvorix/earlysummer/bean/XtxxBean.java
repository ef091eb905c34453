/*
 * Each message gives an id, title, time, introduction, picture and an is_see int read flag; the
 * list sits directly under data.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of User/message: one page of the user's system messages. */
public class XtxxBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String title;
        private String add_time;
        private String introduce;
        private String pic;
        /**
         * An int, not a boolean; a missing key reads as 0.
         */
        private int is_see;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPic() {
            return pic;
        }

        public int getIs_see() {
            return is_see;
        }
    }
}
