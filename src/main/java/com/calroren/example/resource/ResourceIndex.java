/*
 * Maps resource names to the byte offset of each resource inside the packed resource file. A
 * static initializer fills one shared Hashtable at class load, storing each offset as a decimal
 * string. getOffset looks a name up and parses the string into a long, giving -1 for any name not
 * in the table. The table is private and only fillTable writes to it, so after loading, lookups
 * see a fixed set of entries.
 */
package com.calroren.example.resource;

import java.util.Hashtable;

public class ResourceIndex {
  public ResourceIndex() {
  }

  /**
   * Keys are resource names and values are offsets kept as decimal strings; the raw Hashtable
   * means getOffset must cast each value back to String.
   */
  private static Hashtable offsets = new Hashtable();

  /**
   * 根据资源的名称采寻找到该资源的偏移量
   * @param name 资源名称
   * @return 偏移地址，若资源文件中找不到则返回-1
   */
  public static long getOffset(String name) {
    // Lookup is exact and case-sensitive; a null name makes Hashtable.get throw
    // NullPointerException rather than return -1.
    String offset = (String) offsets.get(name);//得到字符串偏移量
    // -1 is the not-found result, so callers must test for it before using the value as an offset.
    long _offset = -1L; //返回状态
    if(offset != null) {
      // Every value put by fillTable is plain decimal digits, so parseLong succeeds; for example
      // "start.png" gives "447" and then 447L.
      _offset = Long.parseLong(offset);
    }
    return _offset;
  }

  static {
    // Runs once when the class is initialised, so the table is full before the first getOffset
    // call can reach it.
    fillTable();
  }
  /**
   * 把索引填入表中
   */
  private static void fillTable() {
    // The offsets grow steadily down this list, from 0 here to the largest on the last entry,
    // while the names run in roughly reverse alphabetical order; put order does not affect
    // Hashtable lookups, and a repeated key would replace the earlier value.
    offsets.put("transport.png", "0");
    offsets.put("start.png", "447");
    offsets.put("sp_bar.png", "11452");
    offsets.put("sp.png", "11736");
    // Each scene number has three entries, with the suffixes _npc, _map and _bud, each at its own
    // offset.
    offsets.put("scene_8_npc", "12002");
    offsets.put("scene_8_map", "12268");
    offsets.put("scene_8_bud", "12694");
    offsets.put("scene_7_npc", "13445");
    offsets.put("scene_7_map", "13783");
    offsets.put("scene_7_bud", "16161");
    offsets.put("scene_6_npc", "17389");
    offsets.put("scene_6_map", "17777");
    offsets.put("scene_6_bud", "20156");
    offsets.put("scene_5_npc", "20754");
    offsets.put("scene_5_map", "21231");
    offsets.put("scene_5_bud", "23417");
    offsets.put("scene_4_npc", "24529");
    offsets.put("scene_4_map", "24756");
    offsets.put("scene_4_bud", "26676");
    offsets.put("scene_3_npc", "27354");
    offsets.put("scene_3_map", "27896");
    offsets.put("scene_3_bud", "29958");
    offsets.put("scene_2_npc", "31400");
    offsets.put("scene_2_map", "31683");
    offsets.put("scene_2_bud", "33351");
    offsets.put("scene_1_npc", "34414");
    offsets.put("scene_1_map", "34892");
    offsets.put("scene_1_bud", "36622");
    offsets.put("s-8.png", "37468");
    offsets.put("s-0.png", "39043");
    offsets.put("pr.png", "40944");
    offsets.put("pm.png", "41245");
    offsets.put("pl.png", "41541");
    offsets.put("npc_xihe.png", "41842");
    offsets.put("npc_task_zhanshen.png", "42254");
    offsets.put("npc_task_yandi.png", "42840");
    offsets.put("npc_task_yanan.png", "43326");
    offsets.put("npc_task_xingtianhun.png", "43747");
    offsets.put("npc_task_totem_2.png", "44923");
    offsets.put("npc_task_tippler.png", "45351");
    offsets.put("npc_task_shaikh_1.png", "45745");
    offsets.put("npc_task_sanshengshi.png", "46178");
    offsets.put("npc_task_luwu.png", "46926");
    offsets.put("npc_task_gonggong.png", "47407");
    offsets.put("npc_task_fengbo.png", "47862");
    offsets.put("npc_task_buhuyanting.png", "48506");
    offsets.put("npc_smith_1.png", "50211");
    offsets.put("npc_ogre_9.png", "50593");
    offsets.put("npc_ogre_8.png", "51655");
    offsets.put("npc_ogre_7.png", "54062");
    offsets.put("npc_ogre_6.png", "56825");
    offsets.put("npc_ogre_5.png", "59393");
    offsets.put("npc_ogre_4.png", "62005");
    offsets.put("npc_ogre_3.png", "64373");
    offsets.put("npc_ogre_2.png", "65828");
    offsets.put("npc_ogre_12.png", "68215");
    offsets.put("npc_ogre_11.png", "69098");
    offsets.put("npc_ogre_10.png", "71202");
    offsets.put("npc_ogre_1.png", "72752");
    offsets.put("npc_houtu.png", "74601");
    offsets.put("npc_hero_3.png", "75026");
    offsets.put("npc_hero_2.png", "76790");
    offsets.put("ms9.png", "81619");
    offsets.put("ms8.png", "81877");
    offsets.put("ms6.png", "82127");
    offsets.put("ms5.png", "82360");
    offsets.put("ms4.png", "82606");
    offsets.put("ms3.png", "82851");
    offsets.put("ms2.png", "83112");
    offsets.put("ms12.png", "83366");
    offsets.put("ms11.png", "83593");
    offsets.put("ms10.png", "83854");
    offsets.put("ms1.png", "84106");
    offsets.put("move.png", "84360");
    offsets.put("mf4.png", "87528");
    offsets.put("mf3.png", "87699");
    offsets.put("mf2.png", "87833");
    offsets.put("mf1.png", "88001");
    offsets.put("menu_text.png", "88145");
    offsets.put("mb3.png", "88807");
    offsets.put("mb2.png", "89011");
    offsets.put("mb1.png", "90263");
    // Names are stored with their extension, so a caller must pass "mapb_wood_1.png", not
    // "mapb_wood_1".
    offsets.put("mapb_wood_1.png", "92598");
    offsets.put("mapb_woodwall_1.png", "93159");
    offsets.put("mapb_well_1.png", "93918");
    offsets.put("mapb_tree_2.png", "96322");
    offsets.put("mapb_tree_1.png", "99012");
    offsets.put("mapb_stone_1.png", "102311");
    offsets.put("mapb_statue_1.png", "102804");
    offsets.put("mapb_seat_1.png", "104177");
    offsets.put("mapb_scar_4.png", "105620");
    offsets.put("mapb_scar_3.png", "108117");
    offsets.put("mapb_scar_2.png", "112098");
    offsets.put("mapb_scar_1.png", "113925");
    offsets.put("mapb_rug_2.png", "116272");
    offsets.put("mapb_rug_1.png", "117449");
    offsets.put("mapb_pillar_1.png", "118626");
    offsets.put("mapb_ladder_1.png", "119490");
    offsets.put("mapb_house_3.png", "120636");
    offsets.put("mapb_house_2.png", "122962");
    offsets.put("mapb_house_1.png", "125225");
    offsets.put("mapb_ground_2.png", "127541");
    offsets.put("mapb_ground_1.png", "129006");
    offsets.put("mapb_grass_1.png", "139315");
    offsets.put("mapb_firepan_1.png", "143061");
    offsets.put("mapb_bush_3.png", "143894");
    offsets.put("mapb_bush_2.png", "144738");
    offsets.put("mapb_bush_1.png", "145744");
    offsets.put("ji4.png", "146189");
    offsets.put("ji3.png", "146694");
    offsets.put("ji1.png", "147191");
    offsets.put("jerySkill.png", "147663");
    offsets.put("hp_bar.png", "149132");
    offsets.put("hp.png", "149416");
    offsets.put("hand.png", "149676");
    offsets.put("gti5.png", "149931");
    offsets.put("gti4.png", "150408");
    offsets.put("gti2.png", "150905");
    offsets.put("gte4.png", "151379");
    offsets.put("gte3.png", "151817");
    offsets.put("gte2.png", "152313");
    offsets.put("gtb7.png", "152780");
    offsets.put("gtb6.png", "153156");
    offsets.put("gtb5.png", "153615");
    offsets.put("gtb2.png", "154064");
    offsets.put("gtb1.png", "154443");
    offsets.put("gt3.png", "154914");
    offsets.put("gt2.png", "155311");
    offsets.put("gt1.png", "155850");
    offsets.put("gs7.png", "156374");
    offsets.put("gs6.png", "156719");
    offsets.put("gs5.png", "157064");
    offsets.put("gs4.png", "157426");
    offsets.put("gs3.png", "157811");
    offsets.put("gs2.png", "158259");
    offsets.put("gs1.png", "158680");
    // Entries without an extension sit in the same table; getOffset gives them no special
    // treatment, and the caller decides which reader decodes the block.
    offsets.put("goodsconf_goods", "159110");
    offsets.put("gd2.png", "161034");
    offsets.put("gd1.png", "161532");
    offsets.put("game_task", "162034");
    offsets.put("ga3.png", "175251");
    offsets.put("ga2.png", "175749");
    offsets.put("ga1.png", "176225");
    // A non-image name, looked up exactly like the images.
    offsets.put("blip.wav", "176712");
    offsets.put("back.png", "177655");
    // The last entry; any name not put in this method, such as a misspelt key, returns -1 from
    // getOffset instead of throwing.
    offsets.put("awp_game_logo.png", "177816");
  }
}
