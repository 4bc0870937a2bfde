/*
 * Pairs an array of frame records with rows of integer indices; both fields stay null until
 * filled.
 */
package com.calroren.example.resource;

/**
* 帧列表及索引表
*/
public class ActionData {
    public Frame[] frames = null;
    public int[][] indices = null;
    public ActionData() {
    }
}
