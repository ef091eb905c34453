package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The reply of Public/customerDemandParameter: the withdrawal fee rate of each rank. */
public class BiliBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> withdrawal_service_charge;

        public List<String> getWithdrawal_service_charge() {
            return withdrawal_service_charge;
        }
    }
}
