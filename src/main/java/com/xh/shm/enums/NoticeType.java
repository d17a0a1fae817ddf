/*
 * Declares three notice kinds in a fixed declaration order.
 */
package com.xh.shm.enums;

public enum NoticeType {
    NOTJOIN, JOIN, EX_SCHOOL
}
