/*
 * Serializable bean describing one enrollment: the enrolling user's name, real name, picture
 * value, phone number and sex, plus a notice id, a record id and a url. It has a no-argument
 * constructor and one that fills every field except id and url, with a getter and setter for each
 * field.
 */
package com.xh.shm.javaBean;

import java.io.Serializable;

public class Enroll implements Serializable {
    private Integer id;
    private String enrollUsername; // 报名用户的用户名
    private String enrollName; // 报名用户的真实姓名
    private Integer enrollPic; // 报名用户头像
    private String phoneNumber; //报名用户的电话
    private Integer noticeid;

    public Enroll() {
    }

    /**
     * Leaves id and url null; they can only be filled through their setters.
     */
    public Enroll(String enrollUsername, String enrollName, Integer enrollPic, String phoneNumber, Integer noticeid, Integer enrollSex) {

        this.enrollUsername = enrollUsername;
        this.enrollName = enrollName;
        this.enrollPic = enrollPic;
        this.phoneNumber = phoneNumber;
        this.noticeid = noticeid;
        this.enrollSex = enrollSex;
    }

    /**
     * Declared between the constructors and the sex field but handled like the others, through
     * getUrl and setUrl.
     */
    private String url;

    /* 性别 */
    private Integer enrollSex;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEnrollUsername() {
        return enrollUsername;
    }

    public void setEnrollUsername(String enrollUsername) {
        this.enrollUsername = enrollUsername;
    }

    public String getEnrollName() {
        return enrollName;
    }

    public void setEnrollName(String enrollName) {
        this.enrollName = enrollName;
    }

    public Integer getEnrollPic() {
        return enrollPic;
    }

    public void setEnrollPic(Integer enrollPic) {
        this.enrollPic = enrollPic;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Integer getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(Integer noticeid) {
        this.noticeid = noticeid;
    }

    public Integer getEnrollSex() {
        return enrollSex;
    }

    public void setEnrollSex(Integer enrollSex) {
        this.enrollSex = enrollSex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
