/*
 * Holds the tasks built from one array of action records and answers queries about them by event
 * type and target id. Every lookup walks the Hashtable's enumeration, whose order is not the order
 * tasks were added, so when several tasks match, the table decides which one answers.
 * buildMessages turns open tasks into prompt lines, and handleEvent passes an event to one open
 * matching task, whose execute may change its state and re-check linked tasks through getStateById
 * and getTasks.
 */
package game.quest;

import game.data.ActionRecord;
import game.data.MapEntry;
import game.data.ResourceLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ixmevex.GameCanvas;
import ixmevex.MIDletTest;

public class QuestGroup {

  public String groupName = null;
  /**
   * Keyed by data.key. A second task with the same key replaces the first.
   */
  private Hashtable tasks = new Hashtable(5);

  public QuestGroup(ActionRecord[] records, String groupName)
  {
    this.groupName = groupName;
    // A null array leaves the group named but empty, so each lookup below returns its not-found
    // value.
    if (records == null)
      return;
    int i = 0;
    for (int len = records.length; i < len; i++)
      addTask(new QuestTask(this, records[i]));
  }

  public int findState(int id, int eventType)
  {
    int state = -1;
    Enumeration e = this.tasks.elements();
    while (e.hasMoreElements()) {
      QuestTask t = (QuestTask)e.nextElement();
      if ((eventType == t.data.type) && (t.data.targetId == id)) {
        // Reports the state of the task keyed by the match's key, which may be a different
        // task.
        state = getStateById(t.data.key);
        break;
      }
    }

    return state;
  }

  /**
   * Only type 2 tasks count here: the result is the required count, 0 once that task is done, or
   * -1 with no match. For example, a target of 5 gives 5 while open and 0 when done.
   */
  public int getProgressFor(int itemId)
  {
    int progress = -1;
    Enumeration e = this.tasks.elements();
    while (e.hasMoreElements()) {
      QuestTask t = (QuestTask)e.nextElement();
      if ((2 == t.data.type) && (t.data.targetId == itemId)) {
        progress = t.getTarget();
        if (t.getState() == ResourceLoader.STATE_DONE) {
          progress = 0;
        }
        break;
      }

    }

    return progress;
  }

  public Vector buildMessages()
  {
    Vector dialogBuffer = new Vector();
    Enumeration e = this.tasks.elements();
    GameCanvas game = MIDletTest.instance.screen;

    while (e.hasMoreElements()) {
      QuestTask t = (QuestTask)e.nextElement();
      // Only tasks in the STATE_OPEN state produce messages.
      if (t.getState() == ResourceLoader.STATE_OPEN) {
        int evType = t.getType();
        // Type 0 speaks only when args[0] is exactly "true"; types 0 and 1 get their names from
        // the task manager, type 2 from the goods table, and type 3 needs no lookup.
        if (evType == 0) {
          String[] params = t.getParams();
          if ((params != null) && (params.length > 0) && (params[0] != null) && (params[0].equals("true")))
          {
            String itemName = game.taskManager.getNameById(t.getTargetId());
            if (itemName != null)
              dialogBuffer.addElement("身在" + itemName + "看起来有事情和你交谈，去看看吧");
          }
        }
        else if (evType == 1) {
          String itemName = game.taskManager.getNameById(t.getTargetId());
          if (itemName != null)
            dialogBuffer.addElement("见人杀人，遇神杀神，强者邢天要去击倒" + itemName);
        }
        else if (evType == 2) {
          MapEntry item = game.findGoods(t.getTargetId());
          if (item != null)
            dialogBuffer.addElement("收藏收藏，发财发财，贪心人刑天需要收集“" + item.name + "”，" + "数量：" + t.getTarget() + "，" + "已经完成：" + t.getProgress()); 
        }
        else if (evType == 3)
        {
          dialogBuffer.addElement("小样，就这么点斤两也想玩大的，回去练炼把。等级不足，需要等级" + t.getTarget() + "，" + "目前等级：" + t.getProgress()); }
      }
    }
    return dialogBuffer;
  }

  /**
   * Returns args[0] of the first match, or null when nothing matches or args is empty.
   */
  public String getFirstParam(int id, int eventType)
  {
    String ret = null;
    Enumeration e = this.tasks.elements();
    while (e.hasMoreElements()) {
      QuestTask t = (QuestTask)e.nextElement();
      if ((eventType == t.data.type) && (t.data.targetId == id)) {
        int len = t.data.args.length;
        if (len > 0)
          ret = t.data.args[0];
        break;
      }
    }
    return ret;
  }

  /**
   * An unknown key makes get return null, so getState throws; the exception is caught and printed,
   * and -1 is returned.
   */
  public int getStateById(int key)
  {
    int ret = -1;
    try {
      QuestTask t = (QuestTask)this.tasks.get(new Integer(key));
      ret = t.getState();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  /**
   * Returns what execute returns, which can be non-null only for type 0 (its split message lines),
   * or null when no open task matches.
   */
  public Object handleEvent(int id, int eventType, Object param)
  {
    Enumeration e = this.tasks.elements();
    while (e.hasMoreElements()) {
      QuestTask task = (QuestTask)e.nextElement();
      if (task != null) {
        if ((task.getState() == ResourceLoader.STATE_OPEN) && (id == task.getTargetId()) && (eventType == task.getType()))
        {
          // Only the first matching task in the STATE_OPEN state handles the event.
          return task.execute(param);
        }
      }
    }

    return null;
  }

  private void addTask(QuestTask task)
  {
    // Keys are boxed as Integer because Hashtable takes objects; getStateById and QuestTask look
    // tasks up with the same boxing.
    this.tasks.put(new Integer(task.data.key), task);
  }

  public Hashtable getTasks() {
    return this.tasks;
  }

  public int getCompletion(int id) {
    int ret = findState(id, 5);
    if (ret > -1) {
      // 1 when the type 5 task is in STATE_DONE, 0 in any other state, and -1 left unchanged.
      ret = ret == ResourceLoader.STATE_DONE ? 1 : 0;
    }
    return ret;
  }
}
