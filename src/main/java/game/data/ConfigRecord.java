package game.data;

/**
 * One entry from loadConfigRecords. pairs always has 8 rows, some possibly null.
 */
public class ConfigRecord
{
	public int id;
	public int countA;
	public int countB;
	public int levelA;
	public int levelB;
	public int flagA;
	public int flagB;
	public String descText;
	public String nameText;
	public int[][] pairs;
	public String[] tags;
}
