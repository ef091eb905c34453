/*
 * Carries the signed-in user's profile: picture, nickname, birthday, rank, sign and real-name
 * flags, order counts by status, unread message count, invitation code and bank details. The whole
 * reply object, not just data, implements Serializable, so it can ride in an Intent extra.
 */
package com.zalvorix.earlysummer.bean;

import java.io.Serializable;

/** The reply of User/index; handed between screens as the extra "User". */
public class UserBean implements Serializable {

    /**
     * Serialization walks this field, so DataBean must be Serializable too, or writing the extra
     * throws NotSerializableException.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String pic;
        /**
         * An int flag; a missing key reads as 0.
         */
        private int is_sign;
        private int rank;
        private int order_status0_number;
        private int order_status1_number;
        private int order_status2_number;
        private int message_number;
        private String nickname;
        private String birthday_time;
        private int auth_status;
        private String invitation_code;
        /**
         * BankInfoBean is Serializable for the same reason; it is nested in UserBean, not in
         * DataBean, yet is reached only through this field.
         */
        private BankInfoBean bank_info;

        public String getPic() {
            return pic;
        }

        public int getIs_sign() {
            return is_sign;
        }

        public int getRank() {
            return rank;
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

        public int getMessage_number() {
            return message_number;
        }

        public String getNickname() {
            return nickname;
        }

        public String getBirthday_time() {
            return birthday_time;
        }

        public int getAuth_status() {
            return auth_status;
        }

        public String getInvitation_code() {
            return invitation_code;
        }

        public BankInfoBean getBank_info() {
            return bank_info;
        }
    }

    public static class BankInfoBean implements Serializable {
        private String bank_name;
        private String bank_number;
        private String bank_account;
        private String bank_address;

        public String getBank_name() {
            return bank_name;
        }

        public String getBank_number() {
            return bank_number;
        }

        public String getBank_account() {
            return bank_account;
        }

        public String getBank_address() {
            return bank_address;
        }
    }
}
