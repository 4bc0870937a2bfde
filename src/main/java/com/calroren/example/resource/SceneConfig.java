/*
 * Holds one scene entry: id, name, kind, image path, frame size, position, a copy count, parsed
 * frame rows and link strings.
 */
package com.calroren.example.resource;

/**
* 场景配置表
*/
public class SceneConfig {
    public String name;
    public int id;
    public int kind;
    /** 图片的资源名 */
    public String imagePath;
    /** 帧宽、帧高 */
    public int frameWidth;
    public int frameHeight;

    /** 解析完成的矩阵数据*/
    public int frameRows[][];

    public String[] links;

    public int x;
    public int y;
    public int copies;
    public SceneConfig() {
    }
}
