package com.zalvorix.earlysummer.uitls.Card;

/** One choice of BankPopupWindow: its name and id (Activity_wdkh: a member rank). */
public class BankModel {
    public String bankName;
    private String bankID;

    public BankModel() {
    }

    public BankModel(String bankName, String bankID) {
        this.bankName = bankName;
        this.bankID = bankID;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankID() {
        return bankID;
    }

    public void setBankID(String bankID) {
        this.bankID = bankID;
    }
}
