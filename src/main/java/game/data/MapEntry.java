package game.data;

/**
 * Value type of the table built by loadFrameTable, keyed there by key.
 */
public class MapEntry
{
	public int key;
	public int id;
	public String name;
	public int valueA;
	public int valueC;
	public int kind;
	public int valueB;
	public int flagA;
	public String description;
	public String iconName;
}
