/*
 * Account profile held by the app for every kind of account, including the public accounts that
 * sex value 2 marks. The setters cover the fields the app changes after login: password, nickname,
 * token, points and contact details. The tests read the logged-in copy through Const.user and
 * compare it with the server's copy of the same user.
 */
package com.xh.shm.javaBean;

import java.io.Serializable;

public class Users implements Serializable {
    /**
     * Boxed, so it is null until filled in; GetTokenTask formats it into the token refresh URL.
     */
    private Integer id;
    private String username; // 学号
    /**
     * Holds MD5Utils.md5 of the plain password, 32 lowercase hex characters; AccountTest expects
     * it to match the server after a password change.
     */
    private String password; // MD5
    private String name; // 真实姓名
    private String nickname;
    /* 性别：0 男，1 女，2 公众号 */
    private int sex;
    /**
     * GetTokenTask overwrites this together with Const.token whenever a new chat token arrives.
     */
    private String token; // 融云 token
    /**
     * Reloaded from the server; AccountTest expects PersonalInfoActivity to show the updated
     * number.
     */
    private int points;
    private String phoneNumber;
    private String academe;
    private String profession;
    private String qqnumber;
    private String signature;
    private String portraitUrl;
    private int picid;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAcademe() {
        return academe;
    }

    public void setAcademe(String academe) {
        this.academe = academe;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getQqnumber() {
        return qqnumber;
    }

    public void setQqnumber(String qqnumber) {
        this.qqnumber = qqnumber;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getPicid() {
        return picid;
    }
}
