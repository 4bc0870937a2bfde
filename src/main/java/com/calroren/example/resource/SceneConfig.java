package com.calroren.example.resource;

/**
* 场景配置表
*/
public class SceneConfig {
    public String name;
    public int id;
    public int level;
    /** 场景的资源路径 */
    public String path;
    /** 场景的分组编号*/
    public int group;
    public int type;

    /** 解析完成的矩阵数据*/
    public int layout[][];

    public String[] links;

    public int width;
    public int height;
    public int depth;
    public SceneConfig() {
    }
}
