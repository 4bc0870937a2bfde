/*
 * Plain holder for one asset row read by loadBundle.
 */
package game.data;

public class AssetRecord
{
	public int id;
	public int countA;
	public int heightOffset;
	public int level;
	public int kind;
	public String path;
	public String label;
	public byte[] data;
}
