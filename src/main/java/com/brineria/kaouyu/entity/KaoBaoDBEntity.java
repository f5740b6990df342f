/*
 * Row bean that inherits the int id from BaseEntity. It adds a time string, a type string and an
 * int count num, which defaults to 0.
 */
package com.brineria.kaouyu.entity;

/**
 * 考保每日完成记录
 */
public class KaoBaoDBEntity extends BaseEntity {
    private String time;
    private String type;
    private int num;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
