package game.data;

/**
 * One entry from loadActionRecords. args comes from a semicolon list with empties dropped.
 */
public class ActionRecord
{
	public int valueA;
	public int flagC;
	public int valueC;
	public int kindA;
	public int valueB;
	public String extra = null;
	public String[] args;
	public String title = null;
	public String text = null;
}
