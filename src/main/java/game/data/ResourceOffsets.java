/*
 * Holds a fixed table from resource names to offsets and answers lookups by name. The static block
 * fills it through populateOffsets when the class loads, so getOffset sees every entry from its
 * first call. Nothing in the class changes the table afterwards. Offsets are stored as decimal
 * strings and turned into long on each lookup.
 */
package game.data;

import java.util.Hashtable;

public class ResourceOffsets
{
	// ================================== RESOURCE OFFSET ==================================
 
	private static Hashtable offsets = new Hashtable();

	/**
	 * Returns -1 for a name not in the table. Lookup is exact and case-sensitive, so "scene_7_map"
	 * matches but "Scene_7_map" does not. Each hit parses the stored string, so "503" gives 503L.
	 */
	public static long getOffset(String key)
	{
		String offset = (String) offsets.get(key);
		return (offset != null ? Long.parseLong(offset) : -1);
	}

	/**
	 * Runs once at class load, before any getOffset call can read the table.
	 */
	static
	{
		populateOffsets();
	}

	/**
	 * Adding an entry here is the only way to make a name resolvable; a repeated key would replace
	 * the earlier value.
	 */
	private static void populateOffsets()
	{
		offsets.put("transport.png", "0");
		offsets.put("scene_7_npc", "302");
		offsets.put("scene_7_map", "503");
		offsets.put("scene_7_bud", "2881");
		offsets.put("scene_6_npc", "4053");
		offsets.put("scene_6_map", "4441");
		offsets.put("scene_6_bud", "6820");
		offsets.put("scene_5_npc", "7379");
		offsets.put("scene_5_map", "7856");
		offsets.put("scene_5_bud", "10042");
		offsets.put("scene_4_npc", "11037");
		offsets.put("scene_4_map", "11264");
		offsets.put("scene_4_bud", "13184");
		offsets.put("scene_3_npc", "13823");
		offsets.put("scene_3_map", "14365");
		offsets.put("scene_3_bud", "16427");
		offsets.put("scene_2_npc", "17753");
		offsets.put("scene_2_map", "18043");
		offsets.put("scene_2_bud", "19711");
		offsets.put("scene_1_npc", "20735");
		offsets.put("scene_1_map", "21213");
		offsets.put("scene_1_bud", "22943");
		offsets.put("npc_xihe.png", "23746");
		offsets.put("npc_task_zhanshen.png", "24226");
		offsets.put("npc_task_yandi.png", "24812");
		offsets.put("npc_task_yanan.png", "25298");
		offsets.put("npc_task_xingtianhun.png", "25832");
		offsets.put("npc_task_totem_2.png", "26560");
		offsets.put("npc_task_tippler.png", "26988");
		offsets.put("npc_task_shaikh_1.png", "27382");
		offsets.put("npc_task_sanshengshi.png", "27936");
		offsets.put("npc_task_luwu.png", "28684");
		offsets.put("npc_task_gonggong.png", "29165");
		offsets.put("npc_smith_1.png", "29620");
		offsets.put("npc_ogre_9.png", "30114");
		offsets.put("npc_ogre_8.png", "31176");
		offsets.put("npc_ogre_7.png", "32924");
		offsets.put("npc_ogre_6.png", "34432");
		offsets.put("npc_ogre_3.png", "36336");
		offsets.put("npc_ogre_11.png", "37791");
		offsets.put("npc_ogre_10.png", "39895");
		offsets.put("npc_ogre_1.png", "41445");
		offsets.put("npc_houtu.png", "43294");
		offsets.put("npc_hero_3.png", "43826");
		offsets.put("npc_hero_2.png", "45590");
		offsets.put("mapb_well_1.png", "49008");
		offsets.put("mapb_tree_2.png", "49622");
		offsets.put("mapb_tree_1.png", "51680");
		offsets.put("mapb_stone_1.png", "54194");
		offsets.put("mapb_statue_1.png", "54681");
		offsets.put("mapb_scar_4.png", "55347");
		offsets.put("mapb_scar_2.png", "56609");
		offsets.put("mapb_house_3.png", "57381");
		offsets.put("mapb_house_2.png", "58355");
		offsets.put("mapb_house_1.png", "59404");
		offsets.put("mapb_grass_1.png", "60493");
		offsets.put("mapb_bush_3.png", "61928");
		offsets.put("mapb_bush_2.png", "62772");
		offsets.put("mapb_bush_1.png", "63778");
		offsets.put("jerySkill.png", "64223");
		offsets.put("goodsconf_goods", "65161");
		offsets.put("game_task", "67085");
	}

}
