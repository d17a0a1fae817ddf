/*
 * One posted question of one of four kinds, with its author, reward points and solved flag; Solve
 * refers back to it.
 */
package com.xh.shm.javaBean;

import java.io.Serializable;

public class Problems implements Serializable {
    private Integer id;
    private String title;
    private String content;
    /* 类型：0 学习，1 失物，2 招领，3 爱心传递 */
    private int type;
    private long time; // 毫秒
    private int givedpoints; // 悬赏积分
    /**
     * Boxed and possibly null, so compare it with equals or check for null first; unboxing a null
     * state throws NullPointerException.
     */
    private Integer state; // 1 已解决
    private Users users; // 提问者

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public int getGivedpoints() {
        return givedpoints;
    }

    public Integer getState() {
        return state;
    }

    public Users getUsers() {
        return users;
    }
}
