/*
 * Holds one saved game for the game's own code, with the pack as a KeyCounter. GameStorage
 * converts it to and from app.save.GameRecord, which has the same fields but keeps the pack in a
 * Vector.
 */
package com.calroren.example.store;

import com.calroren.core.KeyCounter;

/**
 * One saved game: the quest and its handler states, the scene, the hero's place, facing, stats,
 * pack and learned skills, and whether the intro still plays.
 */
public class GameRecord {
  public String taskName;
  public int[][] taskState;
  public String sceneName;
  public int sceneJerryX;
  public int sceneJerryY;
  public int jerryWay;
  public int[] jerryState;
  /**
   * May be null, and GameStorage keeps null as null in both directions.
   */
  public KeyCounter pack;
  public int outoPlay;
  public int[][] saveAnagenesis;
  public int[][] saveintSkills;

  public GameRecord(String taskName, int[][] taskState, String sceneName, int sceneJerryX,
      int sceneJerryY, int jerryWay, int[] jerryState, KeyCounter pack, int outoPlay,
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
