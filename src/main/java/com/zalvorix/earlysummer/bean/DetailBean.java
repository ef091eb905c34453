package com.zalvorix.earlysummer.bean;

import java.util.List;

/**
 * A page of goods (Goods/goods). In the package screen each row also carries the user's choice:
 * its count, its spec combination and whether it is selected.
 */
public class DetailBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String introduce;
        private String price;
        private String pic;
        private int is_attr;
        /** The spec groups, as in Goods/goodsDateils: [{type_name, val: [{val_id, val_name}]}]. */
        private List<AttrBean> attr;
        /** The combinations that can be bought: [{id, attr_name, price, val_ids: [one val_id a group]}]. */
        private List<ComposeBean> compose;
        /** Client-side: the chosen count, 1 until changed (Gson keeps the initialiser). */
        private int goods_number = 1;
        /** Client-side: the chosen spec combination. */
        private String goods_compose;
        /** Client-side selection flag. */
        private boolean choosed;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPic() {
            return pic;
        }

        public int getIs_attr() {
            return is_attr;
        }

        public List<AttrBean> getAttr() {
            return attr;
        }

        public void setAttr(List<AttrBean> attr) {
            this.attr = attr;
        }

        public List<ComposeBean> getCompose() {
            return compose;
        }

        public int getGoods_number() {
            return goods_number;
        }

        public void setGoods_number(int goods_number) {
            this.goods_number = goods_number;
        }

        public String getGoods_compose() {
            return goods_compose;
        }

        public void setGoods_compose(String goods_compose) {
            this.goods_compose = goods_compose;
        }

        public boolean isChoosed() {
            return choosed;
        }

        public void setChoosed(boolean choosed) {
            this.choosed = choosed;
        }

        public static class AttrBean {
            private String type_name;
            private List<ValBean> val;

            public String getType_name() {
                return type_name;
            }

            public List<ValBean> getVal() {
                return val;
            }

            public static class ValBean {
                private String val_id;
                private String val_name;

                public String getVal_id() {
                    return val_id;
                }

                public String getVal_name() {
                    return val_name;
                }
            }
        }
    
        public static class ComposeBean {
            private String id;
            private String attr_name;
            private String price;
            private List<String> val_ids;

            public String getId() {
                return id;
            }

            public String getAttr_name() {
                return attr_name;
            }

            public String getPrice() {
                return price;
            }

            public List<String> getVal_ids() {
                return val_ids;
            }
        }
    }
}
