/*
 * Reads length-prefixed blocks out of the packed classpath file /res.map and turns them into game
 * data. readResourceBytes and loadImage open the file afresh, skip to the given byte offset, read
 * a four-byte big-endian length and then that many bytes. The five typed readers wrap those bytes
 * in a DataInputStream and decode frames, items, animation tables, scenes and NPC entries in a
 * fixed field order. Each of them catches its own exceptions, prints them and returns whatever it
 * built so far. The string helpers split delimiter-separated config text and parse integers; the
 * only shared state is the lazily created instance used to reach getResourceAsStream.
 */
package com.calroren.example.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
  /**
   * Private, so the only instance is the one the static loaders create lazily to reach getClass().
   */
  private ResourceLoader() {
  }

  /**
     * 将字符串数据解析成二维整型数组,格式如"-1,-1,13,10,28,28,-1,-1;
     * -1,-1,-1,-1,28,28,-1,-1;
     * ..."
     * @param text 存储二维数据的字符串
     * @return 解析完成的二维数据，“;”分隔的字符串，无数据的位置为new int[0]
     */
  private static int[][] parseIntMatrix(String text) {
    // Always eight rows. Text with more than eight ';' segments throws
    // ArrayIndexOutOfBoundsException, and with fewer segments the trailing rows stay null; for
    // example "1,2;;3" gives {1,2}, {}, {3} and five nulls.
    int ret[][] = new int[8][]; //保存结果
    //处理过程
    //1.分成行
    String value[] = splitKeepEmpty(text, ";", true);
    //2.行分成列
    String t[];
    // Empty segments are kept by the split above, so row i always matches the i-th ';' segment.
    for (int i = 0; i < value.length; i++) {
      if (value[i].length() > 0) {
        //包含实际内容
        t = split(value[i], ",");
        // split drops empty cells, so "4,,5" becomes {4,5} and later cells shift left.
        ret[i] = new int[t.length];
        for (int k = 0; k < t.length; k++) {
          if (t[k].length() > 0) {
            // A non-numeric cell throws NumberFormatException to the caller.
            ret[i][k] = Integer.parseInt(t[k]);
          }
        }
      }
      else {
        // An empty row becomes a zero-length array, not null, so callers can read its length.
        ret[i] = new int[0];
      }
    }
    return ret;
  }

  /**
     * 将分组字符串数据,格式如"npc1,npc2;npc3,......"
     * 使用_拼接组号成一维数据，格式为“npc1_0;npc2_0;npc3_1;”
     * @param text 存储二维数据的字符串
     * @return 拼接完成的字符串，无数据时返回null
     */
  public static String flattenGroups(String text) {
    // text.equals runs first, so a null text throws NullPointerException; ";;;" or blank text
    // gives null. For example "a,b;c" becomes "a_0;b_0;c_1;".
    if (text.equals(";;;") || text.trim().length() == 0) {return null; }
    //保存结果
    StringBuffer s = new StringBuffer();
    //二维数据
    String data[] = null;
    //一维数据
    String value[] = null;
    //1.分组
    data = splitKeepEmpty(text, ";", true);
    // data keeps empty groups, so i is the group's position in the original text: ";x" yields
    // "x_1;".
    for (int i = 0; i < data.length; i++) {
      if ( (data[i].trim().length() == 0)) {
        continue;
      }
      //拆解组数据
      value = split(data[i], ",");
      //拼接成新数据
      for (int k = 0; k < value.length; k++) {
        // If every group is empty, for example ";;", nothing is appended and the result is an
        // empty string rather than null.
        if (value[k].trim().length() > 0) {
          s.append(value[k]).append("_").append(i).append(";");
        }
      }
    }
    return s.toString();
  }

  /**
     * 读取帧及索引配置信息
     * @param offset long 资源偏移地址
     * @return ActionData 读取结果
     */
  public static ActionData readActionData(long offset) {
    // Layout: a signed byte frame count; then per frame an int id, a byte kind, a UTF image name,
    // ints for width, height and foot offset, a UTF comma list and a UTF label; then a byte index
    // count and, per index, a byte length followed by that many ints.
    ActionData action = new ActionData();
    InputStream is = null;
    try {
      is = new ByteArrayInputStream(readResourceBytes(offset));
      DataInputStream dis = new DataInputStream(is);
      //frame
      byte frameCount = dis.readByte();
      // A count byte above 127 reads as negative, so the allocation throws and frames stays null.
      action.frames = new Frame[frameCount];
      for (int i = 0; i < frameCount; i++) {
        action.frames[i] = new Frame();
        action.frames[i].id = dis.readInt();
        action.frames[i].kind = dis.readByte();
        action.frames[i].imageName = dis.readUTF();
        action.frames[i].width = dis.readInt();
        action.frames[i].height = dis.readInt();
        action.frames[i].footOffset = dis.readInt();
        // An empty list gives a zero-length array; a non-integer throws and stops the rest of the
        // parse.
        action.frames[i].frameSequence = splitToInts(dis.readUTF(), ",");
        action.frames[i].label = dis.readUTF();
      }
      //index
      byte indexCount = dis.readByte();
      action.indices = new int[indexCount][];
      for (int i = 0; i < indexCount; i++) {
        byte blockCount = dis.readByte();
        action.indices[i] = new int[blockCount];
        for (int k = 0; k < blockCount; k++) {
          action.indices[i][k] = dis.readInt();
        }
      }
      dis.close();
    }
    catch (Exception e) {
      // On a read error, or an entry that cannot be read at all, the partly filled object is
      // returned, not null.
      e.printStackTrace();
    }
    return action;
  }

  /**
     * 读取道具表
     * @param offset long 道具表偏移地址
     * @return Hashtable 以道具编号为键的道具表
     */
  public static Hashtable readItemTable(long offset) {
    // Items are keyed by Integer id, so a repeated id keeps only the later item; after a failure
    // the table holds the items read before it, possibly none.
    Hashtable table = new Hashtable();
    InputStream is = null;
    try {
      is = new ByteArrayInputStream(readResourceBytes(offset));
      DataInputStream dis = new DataInputStream(is);
      byte count = dis.readByte();
      for (int i = 0; i < count; i++) {
        ItemInfo item = new ItemInfo();
        item.id = dis.readInt();
        item.kind = dis.readByte();
        item.name = dis.readUTF();
        item.description = dis.readUTF();
        item.price = dis.readInt();
        item.hpRestore = dis.readInt();
        item.defense = dis.readInt();
        item.spRestore = dis.readInt();
        item.attackOrSkill = dis.readInt();
        item.iconImage = dis.readUTF();
        //存入缓存
        table.put(new Integer(item.id), item);
      }
      dis.close();
    }
    catch (Exception e) {
        e.printStackTrace();
      }
    return table;
  }

  /**
   * 读取动画表配置信息
   * @param offset long 动画表偏移地址
   * @return 动画配置信息，失败时返回new AnimIndex
   */
  public static AnimIndex readAnimIndex(long offset) {
    // Both fields are assigned only after both tables parse, so on any failure the returned object
    // has both fields null, never one table without the other.
    AnimIndex ret = new AnimIndex();
    InputStream is = null;
    try {
      is = new ByteArrayInputStream(readResourceBytes(offset));
      DataInputStream dis = new DataInputStream(is);
      //读取二维表格
      byte length = dis.readByte();
      int[][] index = new int[length][];
      for (int i = 0; i < length; i++) {
        index[i] = splitToInts(dis.readUTF(), ",");
      }
      //2.第二维度表
      length = dis.readByte();
      int[][] index1 = new int[length][];
      for (int i = 0; i < length; i++) {
        index1[i] = splitToInts(dis.readUTF(), ",");
      }
      ret.primaryIndex = index;
      ret.secondaryIndex = index1;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 读取场景配置表
   * @param offset long 场景索引偏移地址
   * @return 场景配置信息数组
   */
  public static SceneConfig[] readSceneConfigs(long offset) {
    // Stays null if the read fails before the count; a later failure leaves filled entries
    // followed by a partly filled one and nulls.
    SceneConfig ret[] = null;
    InputStream is = null;
    try {
      is = new ByteArrayInputStream(readResourceBytes(offset));
      DataInputStream dis = new DataInputStream(is);
      //读取
      byte count = dis.readByte();
      ret = new SceneConfig[count];
      for (int i = 0; i < count; i++) {
        ret[i] = new SceneConfig();
        ret[i].id = dis.readInt();
        ret[i].name = dis.readUTF();
        ret[i].kind = dis.readByte();
        ret[i].imagePath = dis.readUTF();
        // Unlike x and y, frame width and height are single signed bytes, so only -128..127 can be
        // stored.
        ret[i].frameWidth = dis.readByte();
        ret[i].frameHeight = dis.readByte();
        ret[i].x = dis.readInt();
        ret[i].y = dis.readInt();
        ret[i].copies = dis.readByte();
        // Parsed by parseIntMatrix, so a scene has at most eight frame rows.
        ret[i].frameRows = parseIntMatrix(dis.readUTF());
        // Empty link segments are dropped, unlike empty frame rows.
        ret[i].links = split(dis.readUTF(), ";");
      }
      dis.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 读取NPC配置表
   * @param offset long 偏移地址
   * @return NPC配置表
   */
  public static NpcConfig[] readNpcConfigs(long offset) {
    // Same failure rule as readSceneConfigs: null before the count, a partly filled array after
    // it.
    NpcConfig ret[] = null;
    InputStream is = null;
    try {
      is = new ByteArrayInputStream(readResourceBytes(offset));
      DataInputStream dis = new DataInputStream(is);
      byte count = dis.readByte();
      ret = new NpcConfig[count];
      for (int i = 0; i < count; i++) {
        ret[i] = new NpcConfig();
        // The stored order differs from the declaration order. key, type, state and nextState are
        // single signed bytes.
        ret[i].key = dis.readByte();
        ret[i].type = dis.readByte();
        ret[i].targetId = dis.readInt();
        ret[i].state = dis.readByte();
        ret[i].nextState = dis.readByte();
        ret[i].nextStateList = dis.readUTF();
        ret[i].recheckList = dis.readUTF();
        ret[i].doneList = dis.readUTF();
        ret[i].args = split(dis.readUTF(), ";");
      }
      dis.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * 解析分组字符串中的指定每个分组内部的一维数据
   * @param text String 分组数据，如“1,3,22,22,;1,2,333,33;”
   * @param index int 指定的位置（0顺序从开头第一行算起）
   * @return 返回分割好的整型数组，无数据的位置填入-1
   */
  public static int[] parseIntsAt(String text, int index) {
    int[] ret = null; //解析结果
    String raw = null;
    // equals on the literal is null-safe, so both a null text and ";;;" return null.
    if (";;;".equals(text) || text == null) {
      return null;
    }
    // With the allIndex value every group is merged by turning ';' into ','; for example "1,3;;5"
    // becomes "1,3,,5" and then {1,3,5}.
    if (index == allIndex) {raw = text.replace(';', ','); } else {
      String t[] = splitKeepEmpty(text, ";", true);
      if (t != null) {
        // An index past the last group leaves raw null, so the result is null.
        if (t.length > index) {
          raw = t[index];
        }
      }
    }
    String t[] = null;
    if (raw != null) {
      if (raw.trim().length() > 0) {
        // split drops empty cells, so "1,,2" here becomes {1,2}.
        t = split(raw, ",");
        if (t != null) {
          ret = new int[t.length];
          for (int i = 0; i < t.length; i++) {
            if (t[i].trim().length() > 0) {
              ret[i] = Integer.parseInt(t[i]);
            }
            else {
              ret[i] = -1;
            }
          }
        }
      }
    }
    return ret;
  }

  /**
     * 按分隔符拆分字符串，各段去掉首尾空格，isKeep为true时保留空段
     * @param str String
     * @param delim String
     * @param isKeep boolean
     * @return String[]
     */
  public static String[] splitKeepEmpty(String str, String delim, boolean isKeep) {
    // Each segment is trimmed and the delimiter is matched literally, whatever its length. For
    // example " a ; ;b" with ";" gives {"a","","b"} when isKeep is true and {"a","b"} when false.
    if (str == null) {
      return null;
    }
    Vector vect = new Vector();
    String s = null;
    int start = 0;
    int index = str.indexOf(delim, start);
    for (; index != -1; ) {
      s = str.substring(start, index).trim(); //空格去掉
      if (s.trim().length() == 0) {
        if (isKeep) {
          vect.addElement(s);
        }
      }
      else {
        //去掉空
        vect.addElement(s);
      }
      // Moves past the whole delimiter so a multi-character one is not matched again partway.
      start = index + delim.length();
      index = str.indexOf(delim, start);
    }
    // Text after the last delimiter; a trailing delimiter yields one more empty segment, kept only
    // when isKeep is true, and an empty str gives {""} or {}.
    s = str.substring(start, str.length()).trim();
    if (s.trim().length() == 0) {
      if (isKeep) {
        vect.addElement(s);
      }
    }
    else {
      //去掉空
      vect.addElement(s);
    }
    String[] ret = new String[vect.size()];
    vect.copyInto(ret);
    return ret;
  }

  public static String[] split(String str, String delim) {
    return splitKeepEmpty(str, delim, false);
  }

  /** 实例 */
  private static ResourceLoader instance = null;

  /**
   * Several codes share a value, such as CHAR_KIND and NEW_KIND at 0 and GOTO_KIND and DO_KIND at
   * 2, so the value alone cannot tell them apart; the STATE_ fields and tryFlag are not final.
   */
  public static final int VOID_KIND = 1;
  public static final int GOTO_KIND = 2;
  public static final int CHAR_KIND = 0;
  public static int STATE_WAITING = 1;
  public static final int DO_KIND = 2;
  public static final int ELSE_KIND = 6;
  public static final int FOR_KIND = 3;
  public static final int CASE_KIND = 4;
  public static final int BYTE_KIND = 5;
  public static final int INT_KIND = 9;
  public static final int NEW_KIND = 0;
  public static final int NULL_KIND = 8;
  public static final int sceneCount = 7;
  public static final int defaultValue = 1;
  public static int STATE_OPEN = 0;
  public static int STATE_DONE = 2;
  public static int tryFlag = 3;
  //表示分组数据拼接而成的一维数据索引
  public static int allIndex = 99;

  /**
   * Skips n bytes of the stream. skip may skip fewer than asked, so it is repeated, and where it
   * skips none a byte is read instead; the end of the stream throws EOFException.
   */
  private static void skipFully(InputStream is, long n) throws IOException {
    while (n > 0) {
      long skipped = is.skip(n);
      if (skipped <= 0) {
        if (is.read() < 0) {
          throw new EOFException();
        }
        skipped = 1;
      }
      n -= skipped;
    }
  }

  /**
   * 通过资源地址读入该资源
   * @param offset long 资源起始地址
   * @return byte[] 该资源的字节数据，失败时返回null
   */
  public static byte[] readResourceBytes(long offset) {
    // Created on first use and then kept; it serves only as the receiver for getClass().
    if (instance == null) {
      //需要首次创建实例
      instance = new ResourceLoader();
    }
    InputStream is = null;
    int length = 0;
    byte data[] = null;
    try {
      is = instance.getClass().getResourceAsStream("/res.map");
      // The file is reopened for every call and skipped from its start. A missing file makes this
      // first use of is throw NullPointerException, so null is returned; a negative offset skips
      // nothing, so the block at the start of the file is read.
      skipFully(is, offset);
      // Big-endian block length: bytes 00 00 01 02 give 258. At the end of the file each read
      // returns -1, all four low bytes become 0xFF, the length is -1 and the allocation throws.
      length = (is.read() & 0xFF) << 24 | (is.read() & 0xFF) << 16 |
          (is.read() & 0xFF) << 8 | is.read() & 0xFF;
      data = new byte[length];
      // readFully either fills all length bytes or throws EOFException, so a short file never
      // yields a partly filled array.
      new DataInputStream(is).readFully(data);
      is.close();
      is = null;
      System.gc();
      return data;
    }
    catch (Exception e) {
      // A failure on close is ignored so that the original exception is the one printed.
      try {
        if (is != null) {
          is.close();
        }
      }
      catch (IOException ex) {
      }
      is = null;
      e.printStackTrace();
      System.gc();
      return null;
    }
  }

  /**
   * 通过资源地址读入该图片资源
   * @param offset long 资源起始地址
   * @return Image 图片实例
   */
  public static Image loadImage(long offset) {
    if (instance == null) {
      //需要首次创建实例
      instance = new ResourceLoader();
    }
    InputStream is = null;
    int length = 0;
    byte data[] = null;
    try {
      is = instance.getClass().getResourceAsStream("/res.map");
      skipFully(is, offset);
      length = (is.read() & 0xFF) << 24 | (is.read() & 0xFF) << 16 |
          (is.read() & 0xFF) << 8 | is.read() & 0xFF;
      data = new byte[length];
      new DataInputStream(is).readFully(data);
      is.close();
      is = null;
      System.gc();
    }
    catch (Exception e) {
      try {
        if (is != null) {
          is.close();
        }
      }
      catch (IOException ex) {
      }
      is = null;
      e.printStackTrace();
      System.gc();
      return null;
    }
    // Outside the try, so bytes that are not a valid image make Image.createImage throw
    // IllegalArgumentException to the caller instead of returning null.
    return Image.createImage(data, 0, data.length);
  }

  /**
     * 该函数是用来解析配置文件中的类似"12,22,2,4,22"格式的字符串
     * @param str String
     * @param delim String
     * @return int[]
     */
  private static int[] splitToInts(String str, String delim) {
    // Empty segments are dropped, so "" gives a zero-length array; any non-integer segment throws
    // NumberFormatException.
    String value[] = split(str, delim);
    int ret[] = new int[value.length];
    for (int i = 0; i < value.length; i++) {
      ret[i] = Integer.parseInt(value[i]);
    }
    return ret;
  }
}
