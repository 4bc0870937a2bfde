/*
 * Holds two integer tables whose rows are separate int arrays; both fields start null.
 */
package com.calroren.example.resource;

/**
* 动画数据缓存类
*/
public class AnimIndex {
    public AnimIndex() {
    }

    /**
     * 第一维动画
     */
    public int[][] primaryIndex;
    /**
     * 第二维动画
     */
    public int[][] secondaryIndex;
}
