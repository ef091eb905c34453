/*
 * Gives the province's name, numeric code and city list; each city in turn keeps its areas as a
 * raw Gson JsonArray, left unparsed, so the caller walks them itself.
 */
package com.zalvorix.earlysummer.bean;

import com.google.gson.JsonArray;

import java.util.List;

/** One province of assets/area.json, with its cities; each city's areas stay JSON text. */
public class ProvinceBean {

    private String provincer_name;
    private int provincer_code;
    private List<CityBean> city;

    public String getProvincer_name() {
        return provincer_name;
    }

    public int getProvincer_code() {
        return provincer_code;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public static class CityBean {
        private String city_name;
        private int city_code;
        /**
         * A JsonArray, not a bean list, so its elements must be read as JsonElement.
         */
        private JsonArray area;

        public String getCity_name() {
            return city_name;
        }

        public int getCity_code() {
            return city_code;
        }

        public JsonArray getArea() {
            return area;
        }
    }
}
