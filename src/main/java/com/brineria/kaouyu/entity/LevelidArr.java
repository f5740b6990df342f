/*
 * Holds one row of six strings, namely id, level, low_num, position, tors and up_num. Each setter
 * stores its argument unchecked and each getter returns it unchanged.
 */
package com.brineria.kaouyu.entity;

/**
 * Package-private and not a BaseEntity, so only classes in com.brineria.kaouyu.entity can use it
 * directly.
 */
class LevelidArr {
    private String id;
    private String level;
    /**
     * If low_num and up_num are read as a numeric pair, they must be parsed first, and no ordering
     * between them is enforced here, so low_num may exceed up_num.
     */
    private String low_num;
    private String position;
    private String tors;
    private String up_num;

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLow_num(String low_num) {
        this.low_num = low_num;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTors(String tors) {
        this.tors = tors;
    }

    public void setUp_num(String up_num) {
        this.up_num = up_num;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getLow_num() {
        return low_num;
    }

    public String getPosition() {
        return position;
    }

    public String getTors() {
        return tors;
    }

    public String getUp_num() {
        return up_num;
    }
}
