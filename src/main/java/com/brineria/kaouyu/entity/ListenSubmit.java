/*
 * Wraps one listening submission: the task_no and time_exp strings plus the result list of
 * ListenSubmitContent groups, each of which holds its ListenSubmitAnswer entries.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 听力
 */
public class ListenSubmit {

    private String task_no;
    private String time_exp;
    /**
     * The list is kept and returned by reference and is null until set.
     */
    private List<ListenSubmitContent> result;

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

    public List<ListenSubmitContent> getResult() {
        return result;
    }

    public void setResult(List<ListenSubmitContent> result) {
        this.result = result;
    }

    public String getTime_exp() {
        return time_exp;
    }

    public void setTime_exp(String time_exp) {
        this.time_exp = time_exp;
    }
}
