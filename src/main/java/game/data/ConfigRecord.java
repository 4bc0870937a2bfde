/*
 * Plain holder for one config row, filled in stream order by loadConfigRecords.
 */
package game.data;

public class ConfigRecord
{
	public int id;
	public int x;
	public int y;
	public int copies;
	public int kind;
	public int frameHeight;
	public int frameWidth;
	public String name;
	public String imageName;
	public int[][] pairs;
	public String[] tags;
}
