/*
 * Packages a submission: a task number, a time value kept as text, and result, a list of
 * ReadSubmitContent groups that each pair a parent id with its answers.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ReadSubmit {

    private String task_no;

    private List<ReadSubmitContent> result;

    private String time_exp;

    public String getTask_no() {
        return task_no;
    }

    public void setTask_no(String task_no) {
        this.task_no = task_no;
    }

    public List<ReadSubmitContent> getResult() {
        return result;
    }

    public void setResult(List<ReadSubmitContent> result) {
        this.result = result;
    }

    public String getTime_exp() {
        return time_exp;
    }

    public void setTime_exp(String time_exp) {
        this.time_exp = time_exp;
    }
}
