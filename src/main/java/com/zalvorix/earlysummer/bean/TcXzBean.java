package com.zalvorix.earlysummer.bean;

import com.google.gson.Gson;

/**
 * One goods chosen for a package order. The list of these is sent as goods_info in the text of
 * its toString(), so each one gives its JSON object and the list reads as a JSON array.
 */
public class TcXzBean {

    private String goods_id;
    private String goods_number;
    private String goods_compose;

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    public void setGoods_compose(String goods_compose) {
        this.goods_compose = goods_compose;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
