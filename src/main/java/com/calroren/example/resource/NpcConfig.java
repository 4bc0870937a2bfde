package com.calroren.example.resource;

/**
* NPC配置文件数据
*/
public class NpcConfig {
    public String imagePath = null;
    public int id;
    public int kind;
    public int direction;
    public int x;
    /**
     * id, x and y are read as single signed bytes, range -128..127.
     */
    public int y;
    public String name = null;
    public String title = null;
    public String[] dialogs = null;
    public NpcConfig() {
    }
}
