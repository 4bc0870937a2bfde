/*
 * Holds one frame record: numeric id, kind and size fields, an image name, an integer sequence and
 * a text label.
 */
package com.calroren.example.resource;

/**
* 帧数据
*/
public class Frame {
  /** 索引 */
  public int id;
  public int kind;
  public String imageName;
  public int width;
  public int height;
  public int footOffset;
  /** 逗号分隔的整型参数 */
  public int[] frameSequence;
  public String label;
  public Frame() {
  }
}
