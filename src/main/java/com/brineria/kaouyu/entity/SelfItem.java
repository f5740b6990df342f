/*
 * Holds the data for one item: two text contents, a type string and an int id.
 */
package com.brineria.kaouyu.entity;

public class SelfItem {
    private String item_tv_content2;
    /**
     * item_iv_id is a primitive int, so it reads 0 until set; item_tv_content and type are
     * declared at the bottom of the class, which Java allows.
     */
    private int item_iv_id;

    public String getItem_tv_content2() {
        return item_tv_content2;
    }

    public void setItem_tv_content2(String item_tv_content2) {
        this.item_tv_content2 = item_tv_content2;
    }

    public int getItem_iv_id() {
        return item_iv_id;
    }

    public void setItem_iv_id(int item_iv_id) {
        this.item_iv_id = item_iv_id;
    }

    public String getItem_tv_content() {
        return item_tv_content;
    }

    public void setItem_tv_content(String item_tv_content) {
        this.item_tv_content = item_tv_content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String item_tv_content;
    private String type;
}
