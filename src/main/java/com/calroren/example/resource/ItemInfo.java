/*
 * Holds one item's id, kind, name, description, price, numeric stats and icon image name as public
 * fields that callers fill.
 */
package com.calroren.example.resource;

public class ItemInfo {
  public int id;
  public int kind;
  public String name;
  public String description;
  public int price;
  public int hpRestore;
  public int defense;
  public int spRestore;
  public int attackOrSkill;
  public String iconImage;
  public ItemInfo() {
  }
}
