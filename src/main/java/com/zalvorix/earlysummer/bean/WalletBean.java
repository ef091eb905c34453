/*
 * A wallet page puts the entries under data and the balance under other; each entry has an id, an
 * explanation, its time, a type int and an amount as text.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The reply of User/myWallet: one page of wallet entries and the balance. */
public class WalletBean {

    private List<DataBean> data;
    private OtherBean other;

    public List<DataBean> getData() {
        return data;
    }

    public OtherBean getOther() {
        return other;
    }

    public static class OtherBean {
        /**
         * The balance is text, like each entry's money, so it shows just as it was sent.
         */
        private String money;

        public String getMoney() {
            return money;
        }
    }

    public static class DataBean {
        private int id;
        private String explain;
        private String add_time;
        private int type;
        private String money;

        public int getId() {
            return id;
        }

        public String getExplain() {
            return explain;
        }

        public String getAdd_time() {
            return add_time;
        }

        public int getType() {
            return type;
        }

        public String getMoney() {
            return money;
        }
    }
}
