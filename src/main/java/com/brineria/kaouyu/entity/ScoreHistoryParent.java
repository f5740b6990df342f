/*
 * Pairs a task number string with a list of ScoreHistory entries; the list is stored by reference
 * and both fields read null until set.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ScoreHistoryParent {
    private String taskNoStr;

    public String getTaskNoStr() {
        return taskNoStr;
    }

    public void setTaskNoStr(String taskNoStr) {
        this.taskNoStr = taskNoStr;
    }
    private List<ScoreHistory> scoreHistorieList;

    public List<ScoreHistory> getScoreHistorieList() {
        return scoreHistorieList;
    }

    public void setScoreHistorieList(List<ScoreHistory> scoreHistorieList) {
        this.scoreHistorieList = scoreHistorieList;
    }
}
