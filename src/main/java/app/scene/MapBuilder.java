/*
 * Builds a scene's map state on a GameCanvas in three steps: loadMap reads the "<map>_map" string
 * table into mapData and zeroes unitGrid; buildObjects reads the "<map>_bud" bundle; buildNpcs
 * reads the "<map>_npc" records. buildObjects creates a Unit for each index entry in slots from 2
 * upward, marks blocking cells around some scenery and adds a transport entry for each labelled
 * record. buildNpcs places NPCs and shops in slots from 40 upward and monsters in slots from 50
 * upward, and queues shop data on the canvas. loadMap must run first, because zeroing the grid
 * would erase the cells the later steps mark or test.
 */
package app.scene;

import game.data.AssetRecord;
import game.data.ConfigRecord;
import game.data.DataBundle;
import game.data.ResourceLoader;
import game.data.ResourceOffsets;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import ixmevex.GameCanvas;
import ixmevex.Unit;

public class MapBuilder {
    GameCanvas game = null;
    String mapName = null;

    /**
     * Pixel x values are divided by this to get a grid column, and pixel y values by TILE_HEIGHT
     * to get a row. For example, (96, 48) maps to column 3, row 3.
     */
    public final static int TILE_WIDTH = 32;

    public final static int TILE_HEIGHT = 16;

    public MapBuilder(String mapName, GameCanvas canvas) {
        this.mapName = mapName;
        this.game = canvas;
    }

    /**
     * Cells outside 40 rows by 20 columns are silently skipped, so marks around objects near the
     * map edge are clipped instead of throwing.
     */
    private void setCell(int row, int col, int tileType) {
        if ((row < 0) || (col < 0) || row >= 40 || col >= 20)
            return;
        try {
            game.unitGrid[row][col] = (short)tileType;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Vector pending = new Vector();

    /**
     * On a null table it returns false and leaves unitGrid untouched. On success it zeroes every
     * cell, so anything set before this call is lost.
     */
    public boolean loadMap(Vector debugList) {
        long offset = ResourceOffsets.getOffset(mapName + "_map");
        game.mapData = ResourceLoader.loadStringTable(offset, debugList);
        if (game.mapData == null)
            return false;
        // Clear the cell map
        for (int i = 0; i < game.unitGrid.length; i++) {
            // Every row uses the width of row 0, so the grid is taken to be rectangular.
            for (int j = 0; j < game.unitGrid[0].length; j++) {
                game.unitGrid[i][j] = 0;
            }
        }
        return true;

    }

    /**
     * Output goes into the sprites array and game.transports rather than into the returned Vector.
     * The method returns null when the bundle or its index table is missing.
     */
    public Vector buildObjects(Unit[] sprites, Vector debugList) {
        Vector myObjects = new Vector();

        java.util.Hashtable recordsById = new java.util.Hashtable();
        
        DataBundle recordSet = ResourceLoader.loadBundle(ResourceOffsets.getOffset(mapName + "_bud"));
        if (recordSet != null) {
            AssetRecord[] records = recordSet.records;
            for (int i = 0; i < records.length; i++) {
                // Keys are the string form of each record id, which is why the lookup below builds
                // its key with "" + entry[0].
                recordsById.put("" + records[i].id, records[i]);
            }
        }

        if ((recordSet == null) || (recordSet.indexTable == null)
                || (recordsById == null))
            return null;

        // Each index row is read as {record id, pixel x, pixel y, a fourth value that is passed
        // straight to Unit}.
        int[][] indices = recordSet.indexTable;

        Vector transports = game.transports;
        for (int i = 0; i < indices.length; i++) {
            // Progress is reported once, at the halfway entry. For example, with 10 entries it is
            // reported at i = 5.
            if (i == indices.length / 2)
                game.setProgress(50);
            int[] entry = indices[i];
            AssetRecord record = (AssetRecord) recordsById.get("" + entry[0]);
            // An entry whose record or image is missing is skipped, and its sprite slot keeps
            // whatever it held.
            if (record == null)
                continue;
            Image image = ImageCache.getImage(ResourceOffsets.getOffset(record.path));
            if (image == null) {
                continue;
            }
            // Slots stop at 39, so only entries 0 to 37 get a unit, and slots from 40 upward stay
            // free for buildNpcs.
            if (2 + i > 39)
                continue;

            // Create the sprite in slot 2 + i at the record's tile position
            sprites[2 + i] = new Unit(image, entry[1] / TILE_WIDTH, entry[2]
                    / TILE_HEIGHT, record.heightOffset, (short) (2 + i), game,
                    entry[3], 0, 0, "");
            // Kind 1 records are scenery that mark cells. Any other kind becomes a transport only
            // when its label parses.
            if (record.kind == 1) {
                // Mark the cells around this object
                int iRow = entry[2] / TILE_HEIGHT;
                int iCol = entry[1] / TILE_WIDTH;
                // The object's own cell is left unmarked. For a house at row 10, column 5, the
                // marks are (10,4)=1, (10,6)=2, (9,4)=4, (9,5)=5 and (9,6)=3.
                if (record.path.substring(0, 10).equals("mapb_house")) {
               		setCell(iRow, iCol - 1, 1);
      			    setCell(iRow, iCol + 1, 2);
      			    setCell(iRow - 1, iCol - 1, 4);
      			    setCell(iRow - 1, iCol, 5);
      			    setCell(iRow - 1, iCol + 1, 3);
                
                } else if (record.path.equals("mapb_grass_1.png")) {
    			    // Marks cells in columns iCol-2 to iCol+1 and rows iRow-1 to iRow+2, but not
    			    // every cell in that range, and not the object's own cell.
    			    setCell(iRow - 1, iCol, 5);
    			    setCell(iRow + 1, iCol, 5);
    			    setCell(iRow + 2, iCol, 2);
 
    			    setCell(iRow - 1, iCol + 1, 1);
    			    setCell(iRow, iCol + 1, 5);
    			    setCell(iRow + 1, iCol + 1, 2);

    			    setCell(iRow - 1, iCol - 2, 4);
    			    setCell(iRow, iCol - 2, 5);
    			    setCell(iRow + 1, iCol - 2, 3);

    			    setCell(iRow - 1, iCol - 1, 5);
     			   setCell(iRow, iCol - 1, 5);
      			    setCell(iRow + 1, iCol - 1, 5);
      			    setCell(iRow + 2, iCol - 1, 3);
				} else if (record.path.equals("mapb_scar_2.png")) {
    			    // Marks the cells above and below the object, and the column to its right from
    			    // row iRow-1 to iRow+1.
    			    setCell(iRow - 1, iCol, 5);
    			    setCell(iRow + 1, iCol, 5);
 
    			    setCell(iRow - 1, iCol + 1, 1);
    			    setCell(iRow, iCol + 1, 5);
    			    setCell(iRow + 1, iCol + 1, 2);
    			    
				}else if (record.path.equals("mapb_scar_4.png")) {
	    			    // Uses the same five offsets and values as the house case.
	    			    setCell(iRow, iCol - 1, 1);
	 
	    			    setCell(iRow, iCol + 1, 2);

	    			    setCell(iRow - 1, iCol - 1, 4);
	     			    setCell(iRow - 1, iCol, 5);
	    			    
	    			    setCell(iRow - 1, iCol + 1, 3);
	    			    
					}
            } else {
                // Without a label, the plain unit created above stays in its slot and no transport
                // is added.
                if (record.label == null) {
                    continue;
                }
                // labelled records: "scene key,x,y,value"
                String[] fields = ResourceLoader.split(record.label, ",");
                // A label with any number of fields other than four is skipped, leaving the plain
                // unit in place.
                if (fields.length != 4) {
                    continue;
                }
                String sceneKey = fields[0];// scene key
                int x = (Integer.parseInt(fields[1]));
                int y = (Integer.parseInt(fields[2]));
                int value = (Integer.parseInt(fields[3]));

                // The scene number is the key's last character. For example, "scene_4" gives 4.
                int sceneNumber = Integer
                        .parseInt(sceneKey.substring(sceneKey.length() - 1, sceneKey.length()));
                // Replaces the unit made above with one of kind 6 that carries the record id and
                // the destination scene's title.
                sprites[2 + i] = new Unit(image, entry[1] / TILE_WIDTH,
                        entry[2] / TILE_HEIGHT, record.heightOffset, (short) (2 + i), game,
                        entry[3], 6, record.id, SceneLoader
                                .sceneTitle(sceneKey));
                // Transport rows are {slot, record id, scene number, x, y, value}, using the slot
                // that was just filled.
                transports.addElement(new int[] { 2 + i, 
                		record.id, sceneNumber, x, y, value });
            }
            // References are dropped before each System.gc call so the loaded record and image can
            // be reclaimed between entries.
            record = null;
            image = null;
            entry = null;
            System.gc();
        }
        if (pending != null) {
            pending.removeAllElements();
            pending = null;
        }
        if (recordsById != null) {
            recordsById.clear();
            recordsById = null;
        }
        recordSet = null;
        
        System.gc();

        
        return myObjects;
    }

    /**
     * Each record spawns npc.copies units. Types 1 and 3 take slots from 40 upward in order, and type
     * 2 takes slots from 50 upward, so types 1 and 3 together must stay under ten copies to keep
     * the ranges apart.
     */
    public Vector buildNpcs(Unit[] sprites, String[] labels, Vector debugList) {
        Vector sprites2 = new Vector();
        // Kinds 1 and 3 share this counter, so their units take consecutive slots in record order.
        short npcSlot = 40;
        // Read in map sprite npcs data
        ConfigRecord[] records = ResourceLoader.loadConfigRecords(ResourceOffsets.getOffset(mapName + "_npc"));
        if (records == null) {
            return sprites2;
        }
        Image image = null;

        int monsterCount = 0;
        for (int i = 0; i < records.length; i++) {
            ConfigRecord npc = records[i];
            // The image is looked up once per record and shared by every copy of it.
            image = ImageCache.getImage(ResourceOffsets.getOffset(
                    npc.imageName));

            for (int c = 0; c < npc.copies; c++) {
                if (npc.kind == 1) {
                    String label = null;
                    if (npc.tags != null && npc.tags.length > 0)
                        label = npc.tags[0];
                    // The labels array is indexed by the same slot as the sprite, and holds the
                    // first tag or null.
                    labels[npcSlot] = label;
                    sprites[npcSlot] = new Unit(image, npc.x
                            / TILE_WIDTH, npc.y / TILE_HEIGHT, 10,
                            (short) npcSlot, game, 0, npc.kind, npc.id,
                            npc.name);
                    npcSlot += 1;
                } else if (npc.kind == 2) {
                    // Drops are "id:chance" pairs separated by ","
                	int hp = 0;
                	// Stays null when tag 5 is empty.
                	int[][] drops = null;
                	int money = 0;
                	int exp = 0;
                	int attack = 0;
                	int defence = 0;
                	int elementType = 1;
                	try {
                    if (npc.tags != null && npc.tags.length > 0) {
                       // Tags 2 to 8 are read in order, and an empty string keeps the default (0,
                       // or 1 for elementType). A shorter tag array or a bad number throws, and
                       // that copy is skipped without advancing monsterCount.
                       if(npc.tags[2].length()!=0)
                    	   hp = Integer.parseInt(npc.tags[2]);
                       if(npc.tags[3].length()!=0)
                    	   money =  Integer.parseInt(npc.tags[3]);
                       if(npc.tags[4].length()!=0)
                    	   exp = Integer.parseInt(npc.tags[4]);
                       if(npc.tags[5].length()!=0) {
                       String[] dropEntries = ResourceLoader.split(npc.tags[5], ",");
				        int dropCount = dropEntries.length;
				        if (dropCount > 0) {
				            drops = new int[dropCount][2];
				            for (int k = 0; k < dropCount; k++) {
				                String dropEntry = dropEntries[k];
				                String[] pair = ResourceLoader.split(dropEntry,
				                        ":");
				                // For example, the tag "7:30,9:5" gives {{7,30},{9,5}}.
				                drops[k][0] = Integer.parseInt(pair[0]);
				                drops[k][1] = Integer.parseInt(pair[1]);
				            }
				        }
                       }
				       if(npc.tags[6].length()!=0)
				    	   attack = Integer.parseInt(npc.tags[6]);
				       if(npc.tags[7].length()!=0)
				    	   defence = Integer.parseInt(npc.tags[7]);
				       if(npc.tags[8].length()!=0)
				    	   elementType = Integer.parseInt(npc.tags[8]);

					// The order differs from the tag order: attack and defence come before money
					// and exp.
					int[] stats = { hp, attack, defence,
					        money, exp, elementType };
					int randomRow, randomCol;
					// Pick a random free cell
					do {
						// The absolute remainder keeps randomRow in 3..37 and randomCol in 1..18.
						// The loop repeats until it lands on a zero cell.
						randomRow = Math.abs(GameCanvas.random.nextInt() % 35) + 3;
					    randomCol = Math.abs(GameCanvas.random.nextInt() % 18) + 1;
					} while (!(game.unitGrid[randomRow][randomCol] == 0));

					// The column is passed before the row.
					sprites[50 + monsterCount] = new Unit(image, npc.frameWidth,
					        npc.frameHeight, randomCol, randomRow, 10, (short) (50 + monsterCount),
					        stats, drops, game, npc.kind, npc.id);
					// The counter spans all kind 2 records, so monsters from different records
					// fill consecutive slots 50, 51 and so on.
					monsterCount += 1;
                    }
                	}catch(Exception e) {
                		e.printStackTrace();
                	}
                } else if (npc.kind == 3) {
                    // shop[0] holds the slot this NPC takes. tags[0] is not parsed and the last
                    // entry stays 0, e.g. three tags give {slot, t1, t2, 0}. Without tags a null
                    // is queued.
                    int[] shop = null;
                    if (npc.tags != null && npc.tags.length > 0) {
                        int pLength = npc.tags.length;
                        shop = new int[pLength + 1];
                        shop[0] = npcSlot;
                        for (int k = 1; k < pLength; k++) {
                            shop[k] = Integer.parseInt(npc.tags[k]);
                        }
                    }
                    // Shops are appended in slot order, and null entries are kept in place.
                    game.shops.addElement(shop);

                    sprites[npcSlot] = new Unit(image, npc.x
                            / TILE_WIDTH, npc.y / TILE_HEIGHT, 10,
                            (short) npcSlot, game, 0, npc.kind, npc.id,
                            npc.name);
                    npcSlot += 1;
                }
            }
            // Clearing the per-record references lets the System.gc call after the loop reclaim
            // them.
            image = null;
            npc = null;
        }
        records = null;
        System.gc();
        return sprites2;
    }

}
