/*
 * Region bean that extends BaseEntity for its int id and adds a province_code and a province name.
 * The code and the inherited id are separate values.
 */
package com.brineria.kaouyu.entity;

/**
 * 省份
 */
public class Province extends BaseEntity {
    private String province_code;
    private String province;

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
