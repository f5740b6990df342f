/*
 * Bean for one list entry with a title, description, number and image, all strings with no checks.
 * The number is kept as a String, so leading zeros or letters stay as given.
 */
package com.brineria.kaouyu.entity;

/**
 * 订阅的公众号
 */
public class Dingyue {
    private String title;
    private String desc;
    private String number;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
