/*
 * Bean holding a single uid string, with a getter and a setter.
 */
package com.brineria.kaouyu.entity;

/**
 * 词汇服务的用户
 */
public class TYUserData {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
