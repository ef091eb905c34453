/*
 * Holds one goods' detail under data: its name, introduce text, price, pic, content, the is_attr
 * flag and the pics list. There are no setters, so only deserialisation fills these seven fields.
 */
package com.zalvorix.earlysummer.bean;

import java.util.List;

/** The answer of Goods/goodsDateils: one goods. Its "attr" and "compose" are read by hand. */
public class DetailMainBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String introduce;
        /**
         * price is text, so any arithmetic needs it parsed first.
         */
        private String price;
        private String pic;
        private String content;
        /**
         * The same int field that DetailBean.DataBean carries for list rows.
         */
        private int is_attr;
        private List<String> pics;

        public String getName() {
            return name;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }

        public String getContent() {
            return content;
        }

        public int getIs_attr() {
            return is_attr;
        }

        public List<String> getPics() {
            return pics;
        }
    }
}
