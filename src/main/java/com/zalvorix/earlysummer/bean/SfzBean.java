/*
 * Carries the photo URLs of both sides of the ID card and of a business licence, the name and ID
 * number, and a review status with its cause.
 */
package com.zalvorix.earlysummer.bean;

/** The reply of User/authenticationInfo: the user's real-name data and its review status. */
public class SfzBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Only URLs are held, not the pictures themselves.
         */
        private String id_photo_positive_url;
        private String id_photo_opposite_url;
        private String business_license_url;
        private String name;
        private String id_number;
        /**
         * The status is an int from the server; an absent key reads as 0, and cause sits beside it
         * as text.
         */
        private int status;
        private String cause;

        public String getId_photo_positive_url() {
            return id_photo_positive_url;
        }

        public String getId_photo_opposite_url() {
            return id_photo_opposite_url;
        }

        public String getBusiness_license_url() {
            return business_license_url;
        }

        public String getName() {
            return name;
        }

        public String getId_number() {
            return id_number;
        }

        public int getStatus() {
            return status;
        }

        public String getCause() {
            return cause;
        }
    }
}
