/*
 * Stores three ints set by the constructor: how many numbers, how many digits each has, and a
 * level value. The setters change them with no range checks.
 */
package com.sytetor.smart.classroom.entity;

public class Level {

    private int numCount;//数字个数
    private int numLength;//数字位数
    private int level;

    public Level(int numCount, int numLength, int level) {
        this.numCount = numCount;
        this.numLength = numLength;
        this.level = level;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getNumLength() {
        return numLength;
    }

    public void setNumLength(int numLength) {
        this.numLength = numLength;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
