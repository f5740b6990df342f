/*
 * Bean of eleven string fields describing one user's profile, with getters and setters only and no
 * logic.
 */
package com.brineria.kaouyu.entity;

/**
 * 用户资料，由userinfo.php的login/getUserInfo返回的data解析而来
 */
public class UserInfo {
    private String nickName;
    private String mobile;
    /**
     * photo is stored as a plain string, and nothing here checks whether it is a URL or a path.
     */
    private String photo;
    /**
     * schoolId and schoolName are stored independently. Setting one does not update the other, so
     * a change of school must set both.
     */
    private String schoolId;
    private String schoolName;
    private String major;
    private String classes;
    private String gender;
    private String number;
    private String level;
    /**
     * point is a String, so callers must parse it before any arithmetic. gender and level are also
     * kept as raw strings.
     */
    private String point;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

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

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
