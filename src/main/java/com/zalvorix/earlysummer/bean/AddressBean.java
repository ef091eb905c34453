/*
 * Holds the address list reply: a code and a list of DataBean rows, each with the consignee's name
 * and phone, the pro, city and area names with their ids, the street address and a default flag.
 * There are no setters, so the fields get values only by deserialisation.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of User/shippingAddress: the user's delivery addresses. */
public class AddressBean {

    /**
     * The status code is held as a String, so checks must compare text rather than numbers.
     */
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String consignee_name;
        private String consignee_phone;
        private String pro_name;
        private String city_name;
        private String area_name;
        private String pro_id;
        private String city_id;
        private String area_id;
        private String address;
        /**
         * is_default arrives as an int, whereas DeliveryAddressInfoBean keeps a boolean, so
         * copying a row from here to there needs an explicit test of this number.
         */
        private int is_default;

        public int getId() {
            return id;
        }

        public String getConsignee_name() {
            return consignee_name;
        }

        public String getConsignee_phone() {
            return consignee_phone;
        }

        public String getPro_name() {
            return pro_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public String getPro_id() {
            return pro_id;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getArea_id() {
            return area_id;
        }

        public String getAddress() {
            return address;
        }

        public int getIs_default() {
            return is_default;
        }
    }
}
