/*
 * Describes one product: id, name, price, discount, freight, image, usage, validity, buy count, a
 * bought flag, product type, a second product id, description text and image, source, and a sample
 * image. Each of its 16 fields is a String with a getter and setter that only read or assign, so a
 * new instance has every field null. It implements Serializable, and since all fields are Strings
 * an instance can be serialized as it is.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;

public class Shangpin implements Serializable{
    private String prodid;
    private String product_name;
    /**
     * price, discount and freight are text; nothing here combines them, so any sum or comparison
     * of them has to parse each value first and handle null.
     */
    private String price;
    private String discount;
    private String freight;
    private String image;
    private String usage;
    private String validity;
    private String buyNum;
    /**
     * isBuy and buyNum are strings too, so a count or flag check is a text comparison unless the
     * value is parsed.
     */
    private String isBuy;
    private String product_type;
    private String vprodid;
    private String desc_txt;
    private String desc_img;
    private String source;
    private String sample_img;

    public String getSample_img() {
        return sample_img;
    }

    public void setSample_img(String sample_img) {
        this.sample_img = sample_img;
    }

    /**
     * The setters for desc_img and source come before the other accessors and their getters sit at
     * the end of the class; they work the same as the rest.
     */
    public void setDesc_img(String desc_img) {
        this.desc_img = desc_img;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProdid() {
        return prodid;
    }

    public void setProdid(String prodid) {
        this.prodid = prodid;
    }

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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getVprodid() {
        return vprodid;
    }

    public void setVprodid(String vprodid) {
        this.vprodid = vprodid;
    }

    public void setDesc_txt(String desc_txt) {
        this.desc_txt = desc_txt;
    }

    public String getDesc_txt() {
        return desc_txt;
    }

    public String getDesc_img() {
        return desc_img;
    }

    public String getSource() {
        return source;
    }
}
