package com.brineria.kaouyu.entity;

/**
 * 实体基类。id 是 DbHelper 存库时的自增主键；从服务器 JSON 解析时也会接收 "id" 字段。
 */
public class BaseEntity {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
