/*
 * Reads typed tables and images out of the single packed resource /res.map. For a given byte
 * offset, readResourceBytes opens the resource, skips to that offset, reads a 4-byte big-endian
 * length and returns that many bytes. The loaders wrap those bytes in a DataInputStream and read
 * fields in a fixed order into record objects or byte tables. List-valued text fields are broken
 * up by splitTrimmed and split, then turned into numbers by parseIntGrid, parseIntsAt or
 * splitToBytes.
 */
package game.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// 资源加载器 信息都存在 res.map 里面
public class ResourceLoader
{
	/**
	 * Created lazily by readResourceBytes and loadImage only so getClass() can locate /res.map; it
	 * holds no other state.
	 */
	private static ResourceLoader instance = null;

	public static final int TYPE_ZERO = 0, TYPE_ONE = 1, TYPE_TWO = 2;

	public static int STATE_DONE = 2, FIELD_INDEX_B = 3;
	// parseIntsAt 中表示取全部字段
	public static int ALL_FIELDS = 99;
	public static final int TYPE_THREE = 3, TYPE_FOUR = 4, TYPE_FIVE = 5,
			TYPE_SIX = 2, TYPE_SEVEN = 6, TYPE_EIGHT = 8, TYPE_NINE = 9;
	public static int STATE_WAITING = 1;
	public static final int TYPE_CODE_ONE = 1,TYPE_EIGHT_MASK = 7;
	public static final int TYPE_NONE = 0;

	public static int STATE_OPEN = 0;

	private ResourceLoader()
	{
	}

	/**
	 * 字符串转化成int[][]
	 */
	private static int[][] parseIntGrid(String text)
	{
		// Always 8 rows. Groups are split on ';' with empties kept, so each row keeps its group's
		// position; an empty group gives an empty row and rows past the last group stay null.
		// Example: "1,2;;3" gives {1,2}, {}, {3} and five null rows.
		final int grid[][] = new int[8][];
		String[] groups = splitTrimmed(text, ";", true);
		for (int n = 0; n < groups.length; n++)
		{
			if (groups[n].length() > 0)
			{
				String values[] = split(groups[n], ",");
				int row[] = new int[values.length];
				for (int k = 0; k < values.length; k++)
				{
					if (values[k].length() > 0)
					{
						row[k]= Integer.parseInt(values[k]);
					}
				}
				grid[n]=row;
			}
			else
			{
				grid[n] = new int[0];
			}
		}
		return grid;
	}

	// 每个非空项输出为 "值_分组序号;"
	public static String encodeIndexedList(String list)
	{
		// Blank input and exactly ";;;" give null. Empty groups are kept, so i counts them too:
		// "5,6;;7" gives "5_0;6_0;7_2;". Non-blank input with no items, such as ";;", gives an
		// empty string, not null.
		if (list.equals(";;;") ||  list.trim().length() == 0)
		{
			return null;
		}
		StringBuffer result = new StringBuffer();
		String[] subList = splitTrimmed(list, ";", true);
		String[] subItems = null;
		for (int i = 0; i < subList.length; i++)
		{
			if (subList[i].trim().length() > 0)
			{
				subItems = split(subList[i], ",");
				for (int j = 0; j < subItems.length; j++)
				{
					if (subItems[j].trim().length() > 0)
					{
						result.append(subItems[j]).append("_").append(i).append(
								";");
					}
				}
			}
		}
		return result.toString();
	}
	/**
	 * 加载
	 */
	public static DataBundle loadBundle(long offset)
	{
		// Stream layout: a signed count byte, so at most 127 records; then per record int id, byte
		// kind, UTF path, ints countA, level and heightOffset, a UTF comma list turned into bytes,
		// and a UTF label. Next comes a count byte of index rows, each a width byte and that many
		// ints. On IOException the bundle is still returned, with the failing record half filled
		// and later ones null.
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		DataBundle bundle = new DataBundle();
		try
		{
			bais = new ByteArrayInputStream(readResourceBytes(offset));
			dis = new DataInputStream(bais);

			int idCount = dis.readByte(); 
			bundle.records = new AssetRecord[idCount];
			for (int i = 0; i < idCount; i++)
			{
				bundle.records[i] = new AssetRecord();
				bundle.records[i].id = dis.readInt();
				bundle.records[i].kind = dis.readByte();
				bundle.records[i].path = dis.readUTF();
				bundle.records[i].countA = dis.readInt();
				bundle.records[i].level = dis.readInt();
				bundle.records[i].heightOffset = dis.readInt();
				bundle.records[i].data = splitToBytes(dis.readUTF(), ",");
				bundle.records[i].label = dis.readUTF();
			}

			int indexCount = dis.readByte();
			bundle.indexTable = new int[indexCount][];
			for (int i = 0; i < indexCount; i++)
			{
				int width = dis.readByte();
				bundle.indexTable[i] = new int[width];
				for (int j = 0; j < width; j++)
				{
					bundle.indexTable[i][j] = dis.readInt();
				}
			}

			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bundle;
	}

	/**
	 * 加载
	 */
	public static Hashtable loadFrameTable(long offset)
	{
		// Layout: count byte, then per entry int key, byte mpRestore, UTF name and description,
		// ints price, hpRestore, attackOrSkill, kind and defence, and UTF text. A repeated key
		// keeps only the later entry; on IOException the entries read so far are returned.
		Hashtable frameTable = new Hashtable();
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try
		{
			bais = new ByteArrayInputStream(readResourceBytes(offset));
			dis = new DataInputStream(bais);

			int idCount = dis.readByte();
			for (int i = 0; i < idCount; i++)
			{
				MapEntry entry = new MapEntry();
				entry.key = dis.readInt();
				entry.mpRestore = dis.readByte();
				entry.name = dis.readUTF();
				entry.description = dis.readUTF();
				entry.price = dis.readInt();
				entry.hpRestore = dis.readInt();
				entry.attackOrSkill = dis.readInt();
				entry.kind = dis.readInt();
				entry.defence = dis.readInt();
				entry.text = dis.readUTF();
				frameTable.put(new Integer(entry.key), entry);
			}
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return frameTable;
	}


	/**
	 * 加载字符串表
	 */
	public static byte[][] loadStringTable(long offset, Vector debugList)
	{
		// debugList must not be null, since it is written before the try. msg names the last stage
		// reached and is appended only on an exception; a normal run appends "OK ". The trailing
		// extra byte is read and dropped; if it is missing, stage "22" is recorded but the filled
		// table is still returned.
		String msg = "99";
		debugList.addElement(msg + " . 1");
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		byte[][] stringTable = null;
		debugList.addElement(msg + " . 2");
		try
		{
			msg = "00";
			bais = new ByteArrayInputStream(readResourceBytes(offset));
			msg = "--- 01";
			dis = new DataInputStream(bais);

			msg = "--- 02";
			int count = dis.readByte();
			msg = "--- 03  " + count;
			stringTable = new byte[count][];
			msg = "11";
			for (int i = 0; i < count; i++)
			{
				String str = dis.readUTF();
				stringTable[i] = splitToBytes(str, ",");
			}
			msg = "22";
			dis.readByte();
			debugList.addElement("OK ");
		}
		catch (Exception e)
		{
			debugList.addElement(msg);
		}

		return stringTable;
	}

	/**
	 * 加载
	 */
	public static ConfigRecord[] loadConfigRecords(long offset)
	{
		// Layout: count byte, then per record int id, UTF name, byte kind, UTF imageName, bytes
		// frameWidth and frameHeight, ints x and y, byte copies, a UTF grid for parseIntGrid and a
		// UTF ';' tag list. An IOException before the count gives null, a later one a partly
		// filled array.
		ConfigRecord[] records = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try
		{
			bais = new ByteArrayInputStream(readResourceBytes(offset));
			dis = new DataInputStream(bais);

			int recordCount = dis.readByte();

			records = new ConfigRecord[recordCount];

			for (int i = 0; i < recordCount; i++)
			{
				records[i] = new ConfigRecord();

				records[i].id = dis.readInt();
				records[i].name = dis.readUTF();
				records[i].kind = dis.readByte();
				records[i].imageName = dis.readUTF();
				records[i].frameWidth = dis.readByte();
				records[i].frameHeight = dis.readByte();
				records[i].x = dis.readInt();
				records[i].y = dis.readInt();
				records[i].copies = dis.readByte();
				records[i].pairs = parseIntGrid(dis.readUTF());
				records[i].tags = split(dis.readUTF(),";");
			}
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 加载
	 */
	public static ActionRecord[] loadActionRecords(long offset)
	{
		// Layout: count byte, then per record bytes key and type, int targetId, bytes state and
		// nextState, three UTF strings kept unsplit, and a UTF ';' list split into args.
		ActionRecord[] records = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		try
		{
			bais = new ByteArrayInputStream(readResourceBytes(offset));
			dis = new DataInputStream(bais);

			int count = dis.readByte();
			records = new ActionRecord[count];

			for (int i = 0; i < count; i++)
			{
				records[i] = new ActionRecord();
				records[i].key = dis.readByte();
				records[i].type = dis.readByte();
				records[i].targetId = dis.readInt();
				records[i].state = dis.readByte();
				records[i].nextState = dis.readByte();
				records[i].nextStateList = dis.readUTF();
				records[i].recheckList = dis.readUTF();
				records[i].doneList = dis.readUTF();
				records[i].args = split(dis.readUTF(), ";");
			}
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 解析字符串
	 */
	public static int[] parseIntsAt(String s, int index)
	{
		// Returns null for null input, ";;;", an index past the last group or a blank group;
		// groups count empty ones. ALL_FIELDS merges all groups by turning ';' into ','. Example:
		// with "1,2;3", index 1 gives {3}, ALL_FIELDS gives {1,2,3} and index 2 gives null.
		int[] out = null;
		String element = null;
		if (!";;;".equals(s) && s != null)
		{
			if (index == ALL_FIELDS)
			{
				element = s.replace(';', ',');
			}
			else
			{
				String[] tmp = splitTrimmed(s, ";", true);
				if (tmp != null && tmp.length > index)
				{
					element = tmp[index];
				}
			}
			if (element != null && element.trim().length() > 0)
			{
				String[] idstring = split(element, ",");
				if (idstring != null)
				{
					out = new int[idstring.length];
					for (int i = 0; i < idstring.length; i++)
					{
						if (idstring[i].trim().length() > 0)
						{
							out[i] = Integer.parseInt(idstring[i]);
						}
						else
						{
							out[i] = -1;
						}
					}
				}
			}
		}
		return out;
	}

	
	/**
	 * 分隔字符串，keepEmpty 为 true 时保留空项
	 */
	public static String[] splitTrimmed(String aString, String splitBy, boolean keepEmpty)
	{
		// Items are trimmed. With keepEmpty true, empty items are kept, otherwise they are dropped:
		// "a; ;b" gives {"a","","b"} or {"a","b"}. Null input returns null.
		if (aString == null)
		{
			return null;
		}
		Vector vStrings = new Vector();
		String instr = null;
		int index = 0;
		int findIndex = aString.indexOf(splitBy, index);
		while (findIndex != -1)
		{
			instr = aString.substring(index, findIndex).trim();
			if (instr.trim().length() == 0)
			{
				if (keepEmpty)
				{
					vStrings.addElement(instr);
				}
			}
			else
			{
				vStrings.addElement(instr);
			}
			index = findIndex + splitBy.length();
			findIndex = aString.indexOf(splitBy, index);
		}
		// The tail after the last separator, or the whole string if none; with keepEmpty, "a;"
		// gives {"a",""} and "" gives {""}.
		instr = aString.substring(index, aString.length()).trim();
		if (instr.trim().length() == 0)
		{
			if (keepEmpty)
			{
				vStrings.addElement(instr);
			}
		}
		else
		{
			vStrings.addElement(instr);
		}
		String[] sts = new String[vStrings.size()];
		vStrings.copyInto(sts);
		return sts;
	}
	/**
	 * Empties dropped, so runs of separators collapse: "1,,2" gives {"1","2"}.
	 */
	public static String[] split(String aString, String splitBy)
	{
		return splitTrimmed(aString, splitBy, false);
	}
	
	
	/**
	 * Skips n bytes of the stream. skip may skip fewer than asked, so it is repeated, and where it
	 * skips none a byte is read instead; the end of the stream throws EOFException.
	 */
	private static void skipFully(InputStream in, long n) throws IOException
	{
		// A zero or negative n skips nothing, so offset -1 reads from the start of the resource.
		while (n > 0)
		{
			long skipped = in.skip(n);
			if (skipped <= 0)
			{
				if (in.read() < 0)
				{
					throw new EOFException();
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}

	/**
	 * 读取byte
	 */
	public static byte[] readResourceBytes(long offset)
	{ 
		// Each call opens /res.map anew and skips from its start, so offsets are absolute and
		// calls share no stream position. The length prefix is big-endian: bytes 00 00 01 2C give
		// 300. A short stream, a missing resource or any other exception ends in a printed trace
		// and null.
		byte[] data;
		if (null == instance)
		{
			instance = new ResourceLoader();
		}
		try
		{ 
			InputStream in = instance.getClass().getResourceAsStream(
					"/res.map");
			skipFully(in, offset);
			int size = (in.read() & 0xFF) << 24;
			size |= (in.read() & 0xFF) << 16;
			size |= (in.read() & 0xFF) << 8;
			size |= (in.read() & 0xFF);
			data = new byte[size];
			new DataInputStream(in).readFully(data);
			in.close();
			in = null;
			System.gc();
		}
		catch (Exception ex)
		{
			data = null;
			ex.printStackTrace();
			System.gc();
			return null;
		}
		return data;
	}

	/** 
	 * 读取图片
	 */
	public static Image loadImage(long offset)
	{
		// Same framing as readResourceBytes. Read failures return null, but Image.createImage runs
		// outside the try, so a decode exception reaches the caller.
		byte[] data;
		if (instance == null)
		{
			instance = new ResourceLoader();
		}
		try
		{
			InputStream in = instance.getClass().getResourceAsStream("/res.map");
			skipFully(in, offset);
			
			int size = ((in.read() & 0xFF) << 24);
			size |= ((in.read() & 0xFF) << 16);
			size |= ((in.read() & 0xFF) << 8);
			size |= (in.read() & 0xFF);
			
			data = new byte[size];
			new DataInputStream(in).readFully(data);
			in.close();
  
			in = null;
			System.gc();
		}
		catch (Exception ex)
		{
			data = null;
			ex.printStackTrace();
			System.gc();
			return null;
		}
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Each item is parsed as int and keeps its low 8 bits: "1,200" gives {1, -56}. Non-numeric
	 * items throw NumberFormatException to the caller.
	 */
	private static byte[] splitToBytes(String aString, String splitBy)
	{
		String[] tmp = split(aString, splitBy);
		byte[] out = new byte[tmp.length];
		for (int i = 0; i < tmp.length; i++)
		{
			out[i] = (byte) Integer.parseInt(tmp[i]);
		}
		return out;
	}
	
}
