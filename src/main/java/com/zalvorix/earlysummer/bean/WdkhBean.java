/*
 * Each invited user in data gives an id, nickname, phone, picture, rank and number of orders,
 * while other holds only their total count.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of UserCustomer/myCustomer: a page of the users this user invited, and in "other" their number. */
public class WdkhBean {

    private OtherBean other;
    private List<DataBean> data;

    public OtherBean getOther() {
        return other;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class OtherBean {
        /**
         * The total is text, not an int, so counting needs a parse; it need not equal the size of
         * this page's list.
         */
        private String number;

        public String getNumber() {
            return number;
        }
    }

    public static class DataBean {
        private int id;
        private String nickname;
        private String phone;
        private int order_number;
        private String pic;
        /**
         * Rank is an int; an absent key reads as 0.
         */
        private int rank;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public int getOrder_number() {
            return order_number;
        }

        public String getPic() {
            return pic;
        }

        public int getRank() {
            return rank;
        }
    }
}
