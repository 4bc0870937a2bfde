/*
 * Plain holder for one saved game's values. GameStore.saveGame turns it into a byte record and
 * loadGame rebuilds it field by field, so each field must be written and read in the same order
 * there. The arrays and the pack may be null. The two strings are stored as empty when they are
 * null.
 */
package app.save;

import java.util.Vector;

/**
 * One saved game: the quest group and its task states, the scene and the hero's place, stats,
 * pack and learned skills. GameStore writes it to and reads it from an RMS record.
 */
public class GameRecord {
    public String taskName;
    public int[][] taskState;
    public String sceneName;
    public int sceneJerryX;
    public int sceneJerryY;
    public int jerryWay;
    public int[] jerryState;
    /** Entries are int[]{item id, count}. */
    public Vector pack;
    public int outoPlay;
    public int[][] saveAnagenesis;
    public int[][] saveintSkills;

    /**
     * Keeps the given arrays and Vector as they are, so later changes the caller makes to them
     * show up in this record.
     */
    public GameRecord(String taskName, int[][] taskState, String sceneName, int sceneJerryX,
            int sceneJerryY, int jerryWay, int[] jerryState, Vector pack, int outoPlay,
            int[][] saveAnagenesis, int[][] saveintSkills) {
        this.taskName = taskName;
        this.taskState = taskState;
        this.sceneName = sceneName;
        this.sceneJerryX = sceneJerryX;
        this.sceneJerryY = sceneJerryY;
        this.jerryWay = jerryWay;
        this.jerryState = jerryState;
        this.pack = pack;
        this.outoPlay = outoPlay;
        this.saveAnagenesis = saveAnagenesis;
        this.saveintSkills = saveintSkills;
    }
}
