package com.zalvorix.earlysummer.bean;

import com.google.gson.Gson;

/**
 * One warehouse row chosen to take out, with its count. The list of these is handed on as
 * goods_info in the text of its toString(), so each one gives its JSON object and the list reads
 * as a JSON array.
 */
public class Goods_info {

    private String id;
    private String goods_number;

    public void setId(String id) {
        this.id = id;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
