package com.calroren.example.rpg.event;

import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.NpcConfig;
import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.rpg.GameScreen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 活动项,一个话题就是一个Quest
 */
public class Quest {
	public String label;
	/**
	 * Handlers keyed by data.key. Hashtable enumeration order is unspecified, so "first match" below
	 * means first in that order.
	 */
	private Hashtable entries;
	
	public Quest(NpcConfig[] npcConfigs, String label) {
		this.entries = new Hashtable(5);
		this.label = label;
	
		// A null config array leaves the quest with no entries.
		if (npcConfigs == null) 
			return;
		
		for (int i = 0, length = npcConfigs.length; i < length; i++) {
			EventHandler entry = new EventHandler(this, npcConfigs[i]);
			putEntry(entry);
		}
	}
	
	private void putEntry(EventHandler handler) {
		// A later handler with the same data.key replaces the earlier one.
		entries.put(new Integer(handler.data.key), handler);		
	}
	
	/**
	 * 交给第一个状态、目标和类型都匹配的条目执行
	 */
	public Object applyEntry(int targetId, int eventType, Object value) {
		for (Enumeration it = entries.elements(); it.hasMoreElements(); ) {
			Object handlerObj = it.nextElement();
			if (handlerObj == null) 
				continue;

			// Handlers not in the STATE_OPEN state never run, even when target and type match. If
			// nothing runs, the result is null.
			EventHandler handler = (EventHandler)handlerObj;
			// 判断当前状态的指向
			if (handler.getState() == ResourceLoader.STATE_OPEN) {
				// 此handler事件对应相同的neededID
				if (targetId == handler.getTargetId()) {
					// 类型也必须一样
					if (eventType == handler.getType()) {
						return handler.execute(value);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 返回第一个匹配条目的状态
	 */
	public int stateOf(int id, int eventType) {
		int result = -1;
		
		Enumeration it = entries.elements();
		while(it.hasMoreElements()) {
			EventHandler handler = (EventHandler)it.nextElement();
			if(eventType == handler.data.type && handler.data.targetId == id) {
				// The handler is stored under its own data.key, so this yields its own state.
				result = getStateByKey(handler.data.key);

				break;
			}
		}
		return result;
	}
	
	public int countOf(int id) {
		int result = -1;

		Enumeration it = entries.elements();
		while(it.hasMoreElements()) {
			EventHandler handler = (EventHandler)it.nextElement();
			// Gives the handler's threshold, or 0 once its state equals STATE_DONE; -1
			// when no direction-2 handler has this kind.
			if (2 == handler.data.type && handler.data.targetId == id) {
				result = handler.getThreshold();
				if (handler.getState() == ResourceLoader.STATE_DONE) {
					result = 0;
				}
				break;
			}
		}
		return result;
	}
	
	public Vector buildMessages() {
		Vector messages = new Vector();
		Enumeration e = entries.elements();
		while(e.hasMoreElements()) {
			EventHandler handler = (EventHandler)e.nextElement();
			// Only handlers in the STATE_OPEN state produce text; types other than 0 to 3 produce
			// none.
			if (handler.getState() != ResourceLoader.STATE_OPEN) {
				continue;
			}
			
			// 对话事件
			if (handler.getType() == 0) {
				String[] args = handler.getArgs();
				if (args != null && args.length > 0) {
					// Type 0 shows a hint only when its first argument is the string "true".
					if (args[0] != null && args[0].equals("true")) {
						String desp = GameScreen.getInstance().questManager.lookupName(handler.getTargetId());
						if (desp != null) {
							// 去xx那里触发事件
							desp = "身在" + desp + "看起来有事情和你交谈，去看看吧";
							messages.addElement(desp);
						}
					}
				}
				continue;
			}
			
			// NPC怪物
			else if (handler.getType() == 1) {
				String desp = GameScreen.getInstance().questManager.lookupName(handler.getTargetId());
				if (desp != null) {
					desp = "见人杀人,遇神杀神,强者邢天要去击倒" + desp;
					messages.addElement(desp);
				}
				continue;
			}
			
			// 物品收集
			else if (handler.getType() == 2) {
				// 商品的名字 
				ItemInfo item = GameScreen.getInstance().goodsConfig.getItem(handler.getTargetId());
				if (item != null) {
					String desp = "收藏收藏,发财发财,贪心人刑天需要收集\"" +  item.name +  "\"，数量:" + 
						handler.getThreshold() +  
						",已经完成:" + handler.getCount();
					messages.addElement(desp);
				}
				continue;
			}
			// 等级要求
			else if (handler.getType() == 3) {					
				String desp = "小样,就这么点斤两也想玩大的,回去练练把。等级不足，需要等级" + 
					handler.getThreshold() +  ",目前等级:" + handler.getCount();
				messages.addElement(desp);
			}
		}
		return messages;
	}
	
	public int getStateByKey(int key) {
		try {
			EventHandler handler;
			handler = (EventHandler)entries.get(new Integer(key));
			// A missing key leaves handler null. The resulting NullPointerException is caught and
			// reported as -1.
			return handler.getState();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 取得对应的对话文字
	 */
	public String textOf(int id, int eventType) {
		String text = null;
		Enumeration it = entries.elements();
		while(it.hasMoreElements()) {
			EventHandler handler = (EventHandler)it.nextElement();
			if (eventType == handler.data.type && handler.data.targetId == id) {
				// Only the first dialog line is used. A match with no dialogs still ends the
				// search and gives null.
				if (handler.data.args.length > 0) {
					text = handler.data.args[0];
				}
				break;
			}
		}	
		return text;
	}
	
	public Hashtable getEntries() {
		// Returns the live table, so changes made through it alter this quest.
		return entries;
	}
	
	/**
	 * 判断doneFlag已发生
	 */
	public int doneFlag(int id) {
		// Checks event type 5 for this id: -1 when absent, 1 when the state equals
		// STATE_DONE, else 0.
		int doneFlag = stateOf(id, 5);
		if (doneFlag > -1) {
			doneFlag = doneFlag == ResourceLoader.STATE_DONE ? 1 : 0;
		}
		return doneFlag;
	}	
}
