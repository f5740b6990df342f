/*
 * Serializable address bean holding a contact name and mobile, province, city and county values
 * with separate display-name fields, and an address line. Because it is Serializable, it survives
 * restarts when stored with AppCacheUtils.put.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class OrderAddress implements Serializable {
    private String user_name;
    private String mobile;
    /**
     * province, city and county are stored separately from province_name, city_name and
     * count_region_name below. Setting one never updates the other, so callers must set both.
     */
    private String province;
    private String city;
    private String county;
    private String province_name;
    private String city_name;
    private String count_region_name;
    /**
     * Free-text remainder of the address, with no length or format checks.
     */
    private String address;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCount_region_name() {
        return count_region_name;
    }

    public void setCount_region_name(String count_region_name) {
        this.count_region_name = count_region_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
