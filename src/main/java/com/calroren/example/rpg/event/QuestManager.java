/*
 * Holds an ordered list of Quest objects and answers queries by asking each Quest in list order
 * until one gives a hit. findState, findCount, findDoneFlag and findText stop at the first Quest
 * whose answer is not the not-found value, while collectAll gathers status messages from every
 * Quest in order. dispatch differs: it hands events only to the Quest at index 0. add, remove,
 * removeAt, clear and indexOfQuest lock the list; the query methods do not.
 */
package com.calroren.example.rpg.event;

import java.util.Vector;

/**
 * 事件管理器
 */
public class QuestManager {
	Vector items;
	
	public QuestManager() {
		items = new Vector();
	}
	
	/*
	 * 增加一个entry
	 */
	public int add(Quest item) {
		synchronized(items) {
			int result = -1;
			if (item != null) {
				items.addElement(item);
				// indexOf returns the first position of item, so adding the same Quest twice
				// returns 0 both times when it was first at 0.
				result = items.indexOf(item);
			}
			return result;
		}
	}
		
	/**
	 * 交给第一个Quest处理
	 */
	public Object dispatch(final int targetId, final int type, final Object value) {
		// Only the first Quest receives the event; an empty list returns null without calling
		// anything.
		int index = 0;
		if (index >= items.size()) {
			return null;
		}
		return ((Quest) items.elementAt(index)).applyEntry(targetId, type, value);
	}
	
	public Quest first() {
		// firstElement throws NoSuchElementException on an empty list, so a Quest must have been
		// added before this is called.
		Object o = items.firstElement();
		if (o != null) {
			return (Quest)o;
		}
		return null;
	}
	
	/**
	 * 根据某个id返回一个名字
	 */
	public String lookupName(int id) {
		String name = null;
		
		// Ids not listed give null, which makes Quest.buildMessages skip the message for that
		// target.
		switch(id) {
		default:
			break;
		case 3001:
			name = "不归村的晏安";
			break;
		case 3003:
			name = "不归村的醉老头";
			break;
		case 3005:
			name = "不归村的村长";
			break;
		case 3006:
			name = "不归村的守护兽图腾";
			break;
		case 3007:
			name = "常羊山麓的少女石像";
			break;
		case 3009:
			name = "常羊山颠的刑天之魂";
			break;
		case 3010:
			name = "常羊山颠的共工氏";
			break;
		case 3011:
			name = "常羊山颠的后土";
			break;
		case 3013:
			name = "不周山的昆仑守护神陆吾";
			break;
		case 3014:
			name = "不周山的三生石";
			break;
		case 3015:
			name = "不周山的后土元神";
			break;
		case 3016:
			name = "紫火平原的战神雕像";
			break;
		case 3017:
			name = "紫火平原的炎帝化身";
			break;
		case 3018:
			name = "凶犁土丘的共工氏元神";
			break;
		case 3019:
			name = "凶犁土丘的风伯";
			break;
		case 3021:
			name = "凶犁土丘的旱魅女";
			break;
		case 1015:
			name = "应龙神殿的黄帝";
			break;
		}
		
		return name;
	}
	
	/**
	 * 根据类型和Id返回第一个匹配条目的状态
	 */
	public int findState(int id, int eventType) {
		int result = -1;
		for (int i = 0; i < items.size(); i++) {
			Quest item = (Quest)items.elementAt(i);
			result = item.stateOf(id, eventType);
			if (result != -1) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取目前事件列表
	 */
	public Vector collectAll() {
		int size = 0;
		int i = 0, j = 0;
		Vector allMessage = new Vector();
	
		for (i = 0; i < items.size(); i++) {
			Vector localMessages = ((Quest)items.elementAt(i)).buildMessages();
			size = localMessages.size();
			for (j = 0; j < size; j++) {
				allMessage.addElement(localMessages.elementAt(j));
			}
		}
		return allMessage;
	}
	
	/**
	 * 根据事件类型返回相关文字
	 */
	public String findText(int id, int eventType) {
		// With no quests the initial empty string is returned; with quests but no match the result
		// is the null from the last textOf call.
		String text = "";
		for (int i = 0; i < items.size(); i++) {
			Quest item = (Quest)items.elementAt(i);
			text = item.textOf(id, eventType);
			if (text != null) {
				break;
			}
		}
		return text;
	}
	
	/**
	 * 返回第一个匹配的doneFlag结果,未找到为-1
	 */
	public int findDoneFlag(int id) {
		int result = -1;
		for (int i = 0; i < items.size(); i++) {
			Quest item = (Quest)items.elementAt(i);
			result = item.doneFlag(id);
			// doneFlag gives -1, 0 or 1, so both 0 and 1 count as found.
			if (result > -1) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * 根据ID找第一个匹配的数量
	 */
	public int findCount(int id) {
		int result = -1;
		for (int i = 0; i < items.size(); i++) {
			Quest item = (Quest)items.elementAt(i);
			result = item.countOf(id);
			if (result != -1) {
				break;
			}
		}
		return result;
	}
	
	public int indexOfQuest(Quest entry) {
		synchronized(items) {
			return items.indexOf(entry);
		}
	}
	
	public void clear() {
		synchronized(items) {
			items.removeAllElements();
		}
	}

	public void remove(Quest entry) {
		synchronized(items) {
			if (entry != null) {
				items.removeElement(entry);
			}
		}
	}

	public void removeAt(int index) {
		synchronized(items) {
			// An index outside the list makes Vector throw ArrayIndexOutOfBoundsException.
			items.removeElementAt(index);
		}
	}
}
