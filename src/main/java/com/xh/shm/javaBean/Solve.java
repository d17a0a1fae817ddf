/*
 * One answer to a Problems question, holding its text, time in milliseconds, author and the
 * question it belongs to. A state of 1 marks the accepted answer.
 */
package com.xh.shm.javaBean;

import java.io.Serializable;

public class Solve implements Serializable {
    private Integer id;
    private String content;
    private long time; // 毫秒
    private int state; // 1 被采纳
    private Users users; // 回答者
    private Problems problems;

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getState() {
        return state;
    }

    public Users getUsers() {
        return users;
    }

    public Problems getProblems() {
        return problems;
    }
}
