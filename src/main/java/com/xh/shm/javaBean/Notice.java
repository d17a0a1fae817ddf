/*
 * Notice or sign-up activity as the app receives it, together with its publisher. It has getters
 * only and is Serializable, so a whole notice can go into an Intent extra or a Bundle.
 */
package com.xh.shm.javaBean;

import java.io.Serializable;

public class Notice implements Serializable {
    private Integer id;
    private String title;
    private String content;
    /**
     * Epoch milliseconds, the form that DateUtil.formatDate expects.
     */
    private long time; // 毫秒
    /* 类型：0 通知，1 可报名的活动 */
    private int type;
    private int number; // 剩余名额
    private Users users; // 发布者

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public Users getUsers() {
        return users;
    }
}
