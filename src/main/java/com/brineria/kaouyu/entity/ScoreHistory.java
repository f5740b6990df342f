/*
 * Bean for one past score record: a task label, the score, an item type and a time, all kept as
 * strings. Because score is a String, callers must parse it before doing arithmetic or sorting by
 * value.
 */
package com.brineria.kaouyu.entity;

/**
 * 历次成绩
 */
public class ScoreHistory {
    private String taskNoStr;
    private String score;
    private String itemType;
    private String time;

    public String getTaskNoStr() {
        return taskNoStr;
    }

    public void setTaskNoStr(String taskNoStr) {
        this.taskNoStr = taskNoStr;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
