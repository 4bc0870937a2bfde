/*
 * Reads an item table once, in the constructor, and then answers lookups by id from the Hashtable.
 */
package com.calroren.example.rpg;

import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.resource.ResourceLoader;

import java.util.Hashtable;

/**
 * An item table read once from res.map, such as goodsconf_goods, looked up by item id.
 */
public class DataTable {
  private Hashtable items;

  public DataTable(String name) {
    items = ResourceLoader.readItemTable(ResourceIndex.getOffset(name));
  }

  /**
   * Returns null for an id the table does not hold.
   */
  public ItemInfo getItem(int id) {
    // The id is boxed as an Integer because the table's keys are Integer objects.
    return (ItemInfo) items.get(new Integer(id));
  }
}
