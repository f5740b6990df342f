/*
 * Serializable product bean with a name, price, purchase flag, image, purchase count and
 * description, all strings. Because it is Serializable, AppCacheUtils.put writes it to disk as
 * well as to memory.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;

/**
 * 神器商品
 */
public class Shenqi implements Serializable {
    private String product_name;
    /**
     * price is a String, so it keeps whatever formatting it was given and must be parsed before
     * any arithmetic.
     */
    private String price;
    /**
     * isBuy is a String, not a boolean, and this class defines no values for it.
     */
    private String isBuy;
    private String image;
    private String buyNum;
    private String desc;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
