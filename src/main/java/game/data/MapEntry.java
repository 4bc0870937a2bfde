/*
 * Plain holder for one row of loadFrameTable, which keys it by key.
 */
package game.data;

public class MapEntry
{
	public int key;
	public int attackOrSkill;
	public String description;
	public int price;
	public int hpRestore;
	public int kind;
	public int defence;
	public int mpRestore;
	public String text;
	public String name;
}
