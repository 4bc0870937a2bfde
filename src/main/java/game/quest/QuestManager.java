/*
 * Keeps an ordered list of quest groups and asks them each query in that order, stopping at the
 * first group that gives a found answer. Events, unlike queries, go only to the group at index 0.
 * Adding and removing lock the list, while the query loops read it without locking. getNameById is
 * a fixed table from ids to display names and returns null for any other id.
 */
package game.quest;

import java.util.Vector;

public class QuestManager {
  Vector groups = new Vector();

  public int addGroup(QuestGroup g) {
    synchronized(this.groups) {
      int ret = -1;
      if (g != null) {
        this.groups.addElement(g);
        // indexOf finds the first occurrence, so a group added twice reports its earlier index.
        ret = this.groups.indexOf(g);
      }
      return ret;
    }
  }

  public void clearGroups() {
    synchronized(this.groups) {
      this.groups.removeAllElements();
    }
  }

  public int findTaskState(int id, int eventType) {
    int ret = -1;
    for (int i = 0; i < this.groups.size(); i++) {
      QuestGroup group = (QuestGroup)this.groups.elementAt(i);
      ret = group.findState(id, eventType);
      if (ret != -1) {
        break;
      }
    }
    return ret;
  }

  public Vector getAllMessages() {
    // Messages keep group order, and within a group the order that buildMessages gives.
    Vector allMsgs = new Vector();
    for (int i = 0; i < this.groups.size(); i++) {
      Vector msgs = ((QuestGroup)this.groups.elementAt(i)).buildMessages();
      int len = msgs.size();
      for (int j = 0; j < len; j++) {
        allMsgs.addElement(msgs.elementAt(j));
      }
    }
    return allMsgs;
  }

  public String getFirstParam(int id, int eventType) {
    // The empty string survives only when there are no groups; otherwise a search that finds
    // nothing returns the last group's null.
    String ret = "";
    for (int i = 0; i < this.groups.size(); i++) {
      QuestGroup g = (QuestGroup)this.groups.elementAt(i);
      ret = g.getFirstParam(id, eventType);
      if (ret != null) {
        break;
      }
    }
    return ret;
  }

  public int getTaskStatus(int id) {
    int ret = -1;
    for (int i = 0; i < this.groups.size(); i++) {
      ret = ((QuestGroup)this.groups.elementAt(i)).getCompletion(id);
      // getCompletion gives 1, 0 or -1, so the loop stops at the first group holding a type 5 task
      // for the id.
      if (ret > -1) {
        break;
      }
    }
    return ret;
  }

  public int getProgressById(int itemId) {
    int ret = -1;
    for (int i = 0; i < this.groups.size(); i++) {
      ret = ((QuestGroup)this.groups.elementAt(i)).getProgressFor(itemId);
      if (ret != -1) {
        break;
      }
    }
    return ret;
  }

  public Object dispatchEvent(int id, int eventType, Object param)
  {
    // Only the first group receives events, so tasks in later groups are never executed from here.
    if (this.groups.isEmpty()) {
      return null;
    }
    QuestGroup routed = (QuestGroup)this.groups.elementAt(0);

    return routed.handleEvent(id, eventType, param);
  }

  public QuestGroup getFirstGroup() {
    // Vector.firstElement throws NoSuchElementException on an empty list, so call this only after
    // a group has been added.
    Object first = this.groups.firstElement();
    if (first != null) {
      return (QuestGroup)first;
    }
    return null;
  }

  public int indexOfGroup(QuestGroup g) {
    synchronized(this.groups) {
      return this.groups.indexOf(g); } //returns -1 if not found
  }

  public void removeGroup(QuestGroup g) {
    synchronized(this.groups) {
      if (g != null)
        this.groups.removeElement(g);  }
  }

  public void removeGroupAt(int index) {
    synchronized(this.groups) {
      // Removing shifts later groups down, so indexes returned earlier by addGroup change; an
      // index out of range throws.
      this.groups.removeElementAt(index);  }
  }
  public String getNameById(int npcId) {
    String ret = null;
    switch (npcId) {
    case 1015:
      ret = "应龙神殿的黄帝";
      break;
    case 3001:
      ret = "不归村的晏安";
      break;
    case 3003:
      ret = "不归村的醉老头";
      break;
    case 3005:
      ret = "不归村的村长";
      break;
    case 3006:
      ret = "不归村的守护兽图腾";
      break;
    case 3007:
      ret = "常羊山麓的少女石像";
      break;
    case 3009:
      ret = "常羊山颠的刑天之魂";
      break;
    case 3010:
      ret = "常羊山颠的共工氏";
      break;
    case 3011:
      ret = "常羊山颠的后土";
      break;
    case 3013:
      ret = "不周山的昆仑守护神陆吾";
      break;
    case 3014:
      ret = "不周山的三生石";
      break;
    case 3015:
      ret = "不周山的后土元神";
      break;
    case 3017:
      ret = "紫火平原的炎帝化身";
      break;
    case 3016:
      ret = "紫火平原的战神雕像";
      break;
    case 3018:
      ret = "凶犁土丘的共工氏元神";
      break;
    case 3019:
      ret = "凶犁土丘的风伯";
      break;
    case 3021:
      ret = "凶犁土丘的旱魅女";
    }
    return ret;
  }
}
