/*
 * Result of loadBundle: asset records plus a ragged integer index table.
 */
package game.data;

public class DataBundle
{
	public AssetRecord records[] = null;
	public int[][] indexTable = null;
}
