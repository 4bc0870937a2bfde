package com.calroren.example.resource;

/**
* NPC配置文件数据
*/
public class NpcConfig {
    public String nextStateList = null;
    public int state;
    public int targetId;
    public int type;
    public int nextState;
    /**
     * key, type, state and nextState are read as single signed bytes, range -128..127.
     */
    public int key;
    public String recheckList = null;
    public String doneList = null;
    public String[] args = null;
    public NpcConfig() {
    }
}
