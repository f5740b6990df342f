/*
 * Bean pairing an int type with a String level. type defaults to 0 until setType is called.
 */
package com.brineria.kaouyu.entity;

/**
 * 考保
 */
public class Kaobao {
    private int type;
    private String level;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
