package com.zalvorix.earlysummer.bean;

import java.util.List;

/**
 * One spec group of a goods (its name, such as a colour or a size) with the values to choose
 * from. Built by hand from the goods' "attr" data.
 */
public class SkuBean {

    private String pop_list_name;
    private List<PopGoods> popGoodses;

    public String getPop_list_name() {
        return pop_list_name;
    }

    public void setPop_list_name(String pop_list_name) {
        this.pop_list_name = pop_list_name;
    }

    public List<PopGoods> getPopGoodses() {
        return popGoodses;
    }

    public void setPopGoodses(List<PopGoods> popGoodses) {
        this.popGoodses = popGoodses;
    }

    /** One value of a spec group: its val_id, its name and whether it is chosen. */
    public static class PopGoods {
        private String id;
        private String label;
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
