/*
 * Converts between the game's GameRecord and app.save's record. Both directions copy every field
 * unchanged except the pack, which is rebuilt entry by entry. The other methods pass straight
 * through to GameStore.
 */
package com.calroren.example.store;

import app.save.GameStore;

import com.calroren.core.KeyCounter;

import java.util.Vector;

/**
 * Saved games and the list of what was bought by SMS, kept in RMS record stores through the
 * game's shared GameStore; only the pack changes form, from KeyCounter to {id, count} rows.
 */
public class GameStorage {

  /**
   * Returns null when no game is saved under that name.
   */
  public static GameRecord loadRecord(String name) {
    app.save.GameRecord saved = GameStore.loadGame(name);
    if (saved == null) {
      return null;
    }
    KeyCounter pack = null;
    if (saved.pack != null) {
      pack = new KeyCounter();
      for (int i = 0; i < saved.pack.size(); i++) {
        int[] entry = (int[]) saved.pack.elementAt(i);
        // put drops counts of 0 or below, so such saved entries disappear on load, and for a
        // repeated id the last count wins.
        pack.put(entry[0], entry[1]);
      }
    }
    return new GameRecord(saved.taskName, saved.taskState, saved.sceneName, saved.sceneJerryX,
        saved.sceneJerryY, saved.jerryWay, saved.jerryState, pack, saved.outoPlay,
        saved.saveAnagenesis, saved.saveintSkills);
  }

  public static void saveRecord(String name, GameRecord record) {
    Vector pack = null;
    if (record.pack != null) {
      pack = new Vector();
      // getEntries returns fresh rows, so the saved rows do not share arrays with the live pack.
      int[][] entries = record.pack.getEntries();
      for (int i = 0; i < entries.length; i++) {
        pack.addElement(entries[i]);
      }
    }
    // The other arrays are passed as the same references, so this record shares taskState,
    // jerryState and the skill tables with the live one while it is written.
    GameStore.saveGame(name, new app.save.GameRecord(record.taskName, record.taskState,
        record.sceneName, record.sceneJerryX, record.sceneJerryY, record.jerryWay,
        record.jerryState, pack, record.outoPlay, record.saveAnagenesis, record.saveintSkills));
  }

  public static void deleteGameRecord(String name) {
    GameStore.deleteGame(name);
  }

  public static String loadSms() {
    return GameStore.readSms();
  }

  public static void saveSms(String sms) {
    GameStore.saveSms(sms);
  }
}
