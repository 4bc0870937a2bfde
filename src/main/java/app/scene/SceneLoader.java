/*
 * Loads a named scene into the GameCanvas. loadScene first clears the unit slots from 2 upward,
 * resets pathState and empties the transports and its own sprites vector. It then drives
 * MapBuilder to load the map, copies mapData into the map layer, and builds objects and then NPCs,
 * reporting progress 40, 60 and 70. Finally it writes fixed cell overrides for scene_1 and
 * scene_4. sceneTitle maps scene keys to display names, and applyCells writes (row, column, value)
 * triples straight into unitGrid.
 */
package app.scene;

import java.util.Vector;

import ixmevex.GameCanvas;

public class SceneLoader {
    public Vector sprites;
    private String sceneName = "";
    GameCanvas game = null;
    /**
     * Holds three values, each reset to -1 on every loadScene.
     */
    public int[] pathState = null;

    public SceneLoader(GameCanvas app) {
        sprites = new Vector();
        game = app;
    }

    public boolean loadScene(String sceneName, String[] objects, GameCanvas canvas) {
        // Slots 0 and 1 are kept across scene loads, and every slot after them is cleared.
        for (int i = 2; i < game.units.length; i++) {
            game.units[i] = null;
        }

        if (pathState != null) {
            // Both branches end with {-1, -1, -1}. This branch holds the old array's lock while it
            // replaces the array.
            synchronized (pathState) {
                // Reset path state to default values
                pathState = new int[] { -1, -1, -1 };
            }
        } else {
            pathState = new int[] { -1, -1, -1 };
        }

        canvas.transports.removeAllElements();
        sprites.removeAllElements();
        Vector debugList = new Vector();
        boolean loaded = true;
        try {
            // Load map data
            this.sceneName = sceneName;
            MapBuilder mapManager = new MapBuilder(sceneName, canvas);
            // Retries until loadMap returns true, since a false return leaves mapData unusable.
            for (;;) {
                if (mapManager.loadMap(debugList))
                    break;
            }
            for (byte i = 0; i < 40; i++) {
                for (byte j = 0; j < 20; j++) {
                    // mapData is indexed [row][column], over 40 rows by 20 columns, but setCell
                    // takes the column first.
                    canvas.mapLayer
                            .setCell(j, i, (GameCanvas.mapData[i][j]));
                }
            }
            canvas.setProgress(40);

            // Objects are built after loadMap, because loadMap zeroes unitGrid and would erase the
            // cells objects mark.
            mapManager.buildObjects(canvas.units, debugList);
            canvas.setProgress(60);
            mapManager.buildNpcs(game.units, game.labels, debugList);
            canvas.setProgress(70);

        } catch (Exception e) {
            e.printStackTrace();
            loaded = false;
        }
        // Apply hard-coded cell overrides for some scenes
        applySceneOverrides(sceneName);
        // False when a step inside the try block threw.
        return loaded;
    }

    /**
     * Keys other than scene_1 and scene_4 leave unitGrid unchanged.
     */
    void applySceneOverrides(String sceneKey) {
        if (sceneKey.equals("scene_1")) {
            short[] cellData = { 19, 10, 3, 20, 11, 3, 20, 10,
                    5, 21, 12, 3, 21, 11, 5, 22, 13,
                    3, 22, 12, 5, 23, 14, 3, 23, 13,
                    5, 21, 7, 4, 20, 8, 4, 19, 9,
                    4, 22, 7, 1, 22, 8, 5, 23, 8,
                    1, 23, 9, 5, 24, 9, 1, 26, 8,
                    4, 25, 9, 4, 27, 8, 1, 27, 9,
                    5, 28, 10, 1, 28, 11, 2, 27, 12,
                    2, 26, 13, 2, 25, 14, 2 };
            applyCells(cellData);
        } else if (sceneKey.equals("scene_4")) {
            short[] cellData = { 0, 15, 3, 1, 16, 3, 2, 17,
                    3, 3, 17, 2, 4, 17, 3, 5, 18,
                    3, 6, 19, 5, 7, 19, 5, 8, 18,
                    2, 9, 17, 5, 10, 16, 2, 11, 16,
                    5, 12, 15, 2, 13, 14, 2, 14, 14,
                    3, 15, 15, 3, 16, 16, 3, 17, 17,
                    5, 18, 17, 3, 19, 18, 3, 20, 18,
                    5, 21, 18, 5, 22, 18, 3, 23, 18,
                    2, 24, 18, 5, 25, 17, 2, 26, 16,
                    5, 26, 15, 5, 26, 14, 5, 26, 13,
                    5, 25, 13, 5, 24, 13, 5, 23, 13,
                    1, 23, 12, 5, 23, 11, 5, 23, 10,
                    2, 24, 10, 5, 25, 10, 5, 26, 10,
                    5, 26, 9, 2, 27, 9, 3, 27, 10,
                    5, 28, 11, 3, 29, 12, 3, 30, 13,
                    5, 31, 13, 3, 32, 14, 5, 33, 13,
                    2, 34, 12, 2, 35, 11, 2, 36, 10,
                    5, 36, 9, 2, 37, 8, 2, 38, 7,
                    2, 39, 6, 2 };
            applyCells(cellData);
        }
    }

    /**
     * Returns an empty string for any key without a listed title.
     */
    public static String sceneTitle(String sceneKey) {
        String sceneName = "";
        if (sceneKey.equals("scene_1")) {
            sceneName = "不归村";
        } else if (sceneKey.equals("scene_2")) {
            sceneName = "常羊山麓";
        } else if (sceneKey.equals("scene_3")) {
            sceneName = "常羊山颠";
        } else if (sceneKey.equals("scene_4")) {
            sceneName = "西海之滨";
        } else if (sceneKey.equals("scene_5")) {
            sceneName = "不周山";
        } else if (sceneKey.equals("scene_6")) {
            sceneName = "紫火平原.";
        } else if (sceneKey.equals("scene_7")) {
            sceneName = "凶犁土丘";
        } else if (sceneKey.equals("scene_8")) {
            sceneName = "应龙神殿";
        }
        return sceneName;
    }

    /**
     * Holds the name from the last loadScene call. It is set before the map loads, so it changes
     * even when loading fails.
     */
    public String getSceneName() {
        return sceneName;
    }

    // data holds triples of (row, column, cell value)
    void applyCells(short[] data) {
        // Each triple writes one cell, e.g. {19, 10, 3} sets unitGrid[19][10] to 3. The array
        // length must be a multiple of three, and no bounds check is made.
        for (int i = 0; i < data.length; i += 3)
            game.unitGrid[data[i]][data[i + 1]] = data[i + 2];
    }
}
