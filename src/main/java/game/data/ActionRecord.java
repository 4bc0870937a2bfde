/*
 * Plain holder for one action row, filled field by field by loadActionRecords.
 */
package game.data;

public class ActionRecord
{
	public int targetId;
	public int type;
	public int key;
	public int state;
	public int nextState;
	public String nextStateList = null;
	public String[] args;
	public String recheckList = null;
	public String doneList = null;
}
