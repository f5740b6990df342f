/*
 * Bean for one city holding its own code, the code of its province and its display name. Field
 * names keep the underscore spelling, so the getters are getProvince_code and getCity_code.
 */
package com.brineria.kaouyu.entity;

/**
 * 城市
 */
public class City {
    private String province_code;
    private String city_code;
    private String city;

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
