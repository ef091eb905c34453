package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The spec groups of one goods, handed to the spec chooser. */
public class GoodsDetail {

    private List<SkuBean> skuBean;

    public List<SkuBean> getSkuBean() {
        return skuBean;
    }

    public void setSkuBean(List<SkuBean> skuBean) {
        this.skuBean = skuBean;
    }
}
