/*
 * Mutable holder for one moving light circle: current and base radius, a radius offset, its x and
 * y position, and the distance it moves along each axis per step.
 */
package com.teltenex.flashlight.bean;

public class BulbBean {
    /**
     * 当前半径
     */
    public float nowRandius;
    /**
     * 半径
     */
    public float radius;
    /**
     * 半径偏移量
     */
    public int radiusSpring;
    /**
     * x当前位置
     */
    public int x;
    /**
     * y当前位置
     */
    public int y;
    /**
     * 每次移动x方向的距离
     */
    public int moveX;
    /**
     * 每次移动y方向的距离
     */
    public int moveY;
}
