/*
 * Bean holding a region code in rcode and a display name in count_region, with plain getters and
 * setters and no logic.
 */
package com.brineria.kaouyu.entity;

/**
 * 区县
 */
public class County {
    private String rcode;
    private String count_region;

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public String getCount_region() {
        return count_region;
    }

    public void setCount_region(String count_region) {
        this.count_region = count_region;
    }
}
