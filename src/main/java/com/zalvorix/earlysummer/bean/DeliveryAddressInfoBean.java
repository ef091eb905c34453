/*
 * An immutable row: all eleven fields are final and set once by the constructor, with getters
 * only, so a changed address means building a new instance.
 */
package com.zalvorix.earlysummer.bean;

/** One row of the delivery address list. */
public class DeliveryAddressInfoBean {

    private final int id;
    private final String consignee_name;
    private final String consignee_phone;
    private final String pro_name;
    private final String city_name;
    private final String area_name;
    private final String pro_id;
    private final String city_id;
    private final String area_id;
    /**
     * Its getter is getAdress, not getAddress as on AddressBean.DataBean.
     */
    private final String adress;
    /**
     * Held as a boolean here; its getter is isIs_default.
     */
    private final boolean is_default;

    /**
     * The arguments are positional and mostly Strings, so a swapped pair such as pro_id and
     * pro_name still compiles; pass them in the order of the fields.
     */
    public DeliveryAddressInfoBean(int id, String consignee_name, String consignee_phone, String pro_name,
                                   String city_name, String area_name, String pro_id, String city_id,
                                   String area_id, String adress, boolean is_default) {
        this.id = id;
        this.consignee_name = consignee_name;
        this.consignee_phone = consignee_phone;
        this.pro_name = pro_name;
        this.city_name = city_name;
        this.area_name = area_name;
        this.pro_id = pro_id;
        this.city_id = city_id;
        this.area_id = area_id;
        this.adress = adress;
        this.is_default = is_default;
    }

    public int getId() {
        return id;
    }

    public String getConsignee_name() {
        return consignee_name;
    }

    public String getConsignee_phone() {
        return consignee_phone;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public String getPro_id() {
        return pro_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getAdress() {
        return adress;
    }

    public boolean isIs_default() {
        return is_default;
    }
}
