/*
 * Bean extending BaseEntity, so it carries both the inherited int id and its own String schoolId,
 * which are separate values. firstLetter is stored as given and is not derived from schoolName.
 */
package com.brineria.kaouyu.entity;

/**
 * 学校
 */
public class School extends BaseEntity {
    private String schoolId;
    private String schoolName;
    private String firstLetter;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
