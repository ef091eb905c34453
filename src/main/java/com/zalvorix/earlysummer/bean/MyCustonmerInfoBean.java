/*
 * Describes one invited user in a single data object: their profile, when they joined and last
 * bought, how much and how often they bought, five counts of the users they invited split by rank
 * 0 to 4, and three order counts split by status 0 to 2. Each count is its own int field rather
 * than a list, so a rank or status beyond these has no place here.
 */
package com.zalvorix.earlysummer.bean;

/** The answer of UserCustomer/myCustomerInfo: one invited user, the users they invited by rank, and their orders by status. */
public class MyCustonmerInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String phone;
        private String pic;
        private String add_time;
        private String consume_time;
        /**
         * The money stays text while consume_number is an int.
         */
        private String consume_money;
        private int consume_number;
        /**
         * The rank counts are fixed fields named 0 through 4; a reply without one of them leaves
         * it at 0, which reads the same as no users of that rank.
         */
        private int customer_rank0_number;
        private int customer_rank1_number;
        private int customer_rank2_number;
        private int customer_rank3_number;
        private int customer_rank4_number;
        private int order_status0_number;
        private int order_status1_number;
        private int order_status2_number;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getPic() {
            return pic;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getConsume_time() {
            return consume_time;
        }

        public String getConsume_money() {
            return consume_money;
        }

        public int getConsume_number() {
            return consume_number;
        }

        public int getCustomer_rank0_number() {
            return customer_rank0_number;
        }

        public int getCustomer_rank1_number() {
            return customer_rank1_number;
        }

        public int getCustomer_rank2_number() {
            return customer_rank2_number;
        }

        public int getCustomer_rank3_number() {
            return customer_rank3_number;
        }

        public int getCustomer_rank4_number() {
            return customer_rank4_number;
        }

        public int getOrder_status0_number() {
            return order_status0_number;
        }

        public int getOrder_status1_number() {
            return order_status1_number;
        }

        public int getOrder_status2_number() {
            return order_status2_number;
        }
    }
}
