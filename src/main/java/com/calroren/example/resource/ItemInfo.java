package com.calroren.example.resource;

/**
 * Filled by readItemTable and stored under its id as an Integer key.
 */
public class ItemInfo {
  public int id;
  public int quality;
  public String icon;
  public String name;
  public int price;
  public int level;
  public int stack;
  public int type;
  public int key;
  public String description;
  public ItemInfo() {
  }
}
