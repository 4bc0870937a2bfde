/*
 * One quest step. It holds an NpcConfig record, keeps its own state, count and threshold, and
 * reacts when execute is called with a value. data.type picks the behaviour: 5 and 6 finish at
 * once, 2 adds to a count, 3 compares a level with the threshold, 0 is a choice, 4 and 9 give or
 * take rewards, and 8 ends the story. setState links the steps: opening a step runs onOpen, and
 * with notify it calls recheck on the steps named in data.recheckList, which may change their own
 * states in turn.
 */
package com.calroren.example.rpg.event;

import com.calroren.example.dialog.MovieDialog;
import com.calroren.example.resource.NpcConfig;
import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;

import java.util.Vector;

/**
 * 任务步骤, one game_task record: data.targetId is the NPC, monster, item or exit id it waits
 * for. States: STATE_WAITING, STATE_OPEN, STATE_DONE.
 */
public class EventHandler {

	/**
	 * The target for types 1 to 3, parsed from the first argument; it stays 0 for the other types.
	 */
	private int threshold;
	/**
	 * Progress toward the threshold: type 2 adds to it, while type 3 replaces it.
	 */
	private int count;
	private int state = ResourceLoader.STATE_WAITING;
	protected Quest quest = null;
	public NpcConfig data = null;

	private GameScreen game = null;

	/**
	 * Only types 1 to 3 read a threshold from the first argument.
	 */
	public EventHandler(Quest quest, NpcConfig data) {
		game = GameScreen.getInstance();
		this.quest = quest;
		this.data = data;
		// The record's state replaces the STATE_WAITING default above.
		state = data.state;

		if (data.args != null && data.args.length > 0) {
			switch (data.type) {
			case 1:
			case 2:
			case 3:
				// A first argument that is not a number throws NumberFormatException here.
				threshold = Integer.parseInt(data.args[0]);
				break;
			default:
			}
		}
	}

	// true when every key in the list is in the state given by its group
	private boolean listMet(String list) {
		// Takes the ids at allIndex from the list; entries of -1 are skipped below.
		int[] targets = ResourceLoader.parseIntsAt(list, ResourceLoader.allIndex);
		if (targets == null) {
			return false;
		}
		String flat = ResourceLoader.flattenGroups(list);
		for (int i = 0; i < targets.length; i++) {
			// A target passes only when its key and current state appear in the flattened list as
			// "key_state;". For example, key 12 in state 2 needs "12_2;".
			if (targets[i] != -1 && flat.indexOf(targets[i] + "_" + quest.getStateByKey(targets[i]) + ";") == -1) {
				return false;
			}
		}
		// A list whose targets are all -1, or that has none, counts as met.
		return true;
	}

	public Object execute(Object value) {
		Object ret = null;
		switch (data.type) {
		case 6:
		case 5:
			setState(ResourceLoader.STATE_DONE, true);
			break;
		case 2:
			// Type 2 adds each value: with threshold 5, values of 2 and then 3 complete the step
			// on the second call. A value that is not an Integer adds 0.
			count += (value instanceof Integer) ? ((Integer) value).intValue() : 0;
			if (count >= threshold) {
				setState(ResourceLoader.STATE_DONE, true);
			}
			break;
		case 0:
			ret = choose();
			break;
		case 3:
			// Type 3 replaces the count, so only the latest value decides.
			count = (value instanceof Integer) ? ((Integer) value).intValue() : 0;
			if (threshold <= count) {
				setState(ResourceLoader.STATE_DONE, true);
			}
			break;
		case 4:
			setState(ResourceLoader.STATE_DONE, true);
			reward(1);
			break;
		case 8:
			// endGame sets this step's state itself.
			endGame();
			break;
		case 9:
			setState(ResourceLoader.STATE_DONE, true);
			reward(-1);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * "true" as the first argument completes the step; the second, split on '#', is what is said.
	 */
	private Object choose() {
		boolean accepted = true;
		String[] lines = null;
		if (data.args != null && data.args.length > 0) {
			// Any first argument other than exactly "true" leaves the step unfinished, but the
			// lines are still returned.
			accepted = data.args[0].equals("true");
			if (data.args.length > 1) {
				lines = ResourceLoader.split(data.args[1], "#");
			}
		}
		if (accepted) {
			setState(ResourceLoader.STATE_DONE, true);
		}
		return lines;
	}

	/**
	 * Arguments are experience, gold and "id:count" items; sign 1 gives them, -1 takes them away.
	 */
	private void reward(int sign) {
		// Needs both the experience slot and the gold slot; a slot that is blank is skipped below.
		if (data.args == null || data.args.length < 2) {
			return;
		}
		HeroSprite hero = game.hero;
		Vector lines = new Vector();
		if (data.args[0].trim().length() > 0) {
			int exp = Integer.parseInt(data.args[0]);
			// addExperience's result decides whether the level line, read from stats[0], is added.
			boolean changed = hero.addExperience(sign * exp);
			lines.addElement((sign > 0 ? "得到经验:" : "失去经验:") + exp);
			if (changed) {
				lines.addElement("等级上升为 " + hero.stats[0]);
			}
		}
		if (data.args[1].trim().length() > 0) {
			int gold = Integer.parseInt(data.args[1]);
			// Gold is kept in stats[9].
			hero.stats[9] += sign * gold;
			lines.addElement((sign > 0 ? "得到钱:" : "失去钱:") + gold);
		}
		if (data.args.length > 2) {
			String[] items = ResourceLoader.split(data.args[2], ",");
			for (int i = 0; i < items.length; i++) {
				String[] pair = ResourceLoader.split(items[i], ":");
				// Each item is written "id:count"; for example, "200001:2" gives id 200001 and n
				// 2.
				int id = Integer.parseInt(pair[0]);
				int n = Integer.parseInt(pair[1]);
				// Ids the goods table does not hold are skipped without a message.
				if (game.goodsConfig.getItem(id) == null) {
					continue;
				}
				if (sign > 0) {
					hero.addItem(id, n);
				} else {
					hero.removeItem(id, n);
				}
				lines.addElement((sign > 0 ? "得到物品:" : "失去物品:") + game.goodsConfig.getItem(id).name);
			}
		}
		// Messages are queued only after every change is made, in the order experience, level,
		// gold, items.
		for (int i = 0; i < lines.size(); i++) {
			game.dialogManager.addMessage((String) lines.elementAt(i));
		}
	}

	/**
	 * The last words of the story close into the title menu; any other text is only shown.
	 */
	private void endGame() {
		if (data.args != null && data.args.length > 0) {
			// Only this exact closing text opens the movie dialog.
			if (data.args[0].equals("千年的夙愿终于完结")) {
				game.dialogManager.pushScreen(new MovieDialog(data.args[0], game.dialogManager, game, false, 90, "剧    情"));
			} else {
				game.dialogManager.showMessage(data.args[0]);
			}
		}
		// The step completes even when it has no arguments.
		setState(ResourceLoader.STATE_DONE, true);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getThreshold() {
		return threshold;
	}

	public int getTargetId() {
		return data.targetId;
	}

	public String[] getArgs() {
		return data.args;
	}

	public int getValue() {
		return data.key;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return data.type;
	}

	/**
	 * Re-checked when a step it waits on changes: the nextStateList moves it to data.nextState, the
	 * doneList completes it.
	 */
	public void recheck() {
		// The state check keeps a step that is already in nextState from being set again. The done
		// list is checked afterwards, so when both lists are met the step ends in STATE_DONE.
		if (state != data.nextState && listMet(data.nextStateList)) {
			setState(data.nextState, true);
		}
		if (listMet(data.doneList)) {
			setState(ResourceLoader.STATE_DONE, true);
		}
	}

	/**
	 * On opening, collect and level steps count what the hero already has, and reward, end and
	 * penalty steps run at once.
	 */
	private void onOpen() {
		switch (data.type) {
		case 2:
		case 3:
			// Type 2 counts the items with targetId that the hero already holds, and type 3 uses
			// the level in stats[0], so a step that is already satisfied completes as it opens.
			count = data.type == 2 ? game.hero.getItemQuantity(data.targetId) : game.hero.stats[0];
			if (count >= threshold) {
				setState(ResourceLoader.STATE_DONE, true);
			}
			break;
		case 4:
		case 8:
		case 9:
			// Runs the same code as a live event, so a reward or penalty step applies as soon as
			// it opens.
			execute(null);
			break;
		default:
			break;
		}
	}

	/**
	 * With notify, the steps listed in data.recheckList for the new state are re-checked.
	 */
	public void setState(int state, boolean notify) {
		// An unchanged state does nothing, so a recheck that leaves a step's state as it was ends
		// the chain there.
		if (this.state == state) {
			return;
		}
		this.state = state;
		if (state == ResourceLoader.STATE_OPEN) {
			onOpen();
		}
		if (notify) {
			// Reads this.state, which onOpen may already have moved to STATE_DONE, and takes the
			// keys listed for that state.
			int[] keys = ResourceLoader.parseIntsAt(data.recheckList, this.state);
			for (int i = 0; keys != null && i < keys.length; i++) {
				// Keys are looked up as Integer in the quest's entries; a key of -1 or one with no
				// handler is skipped.
				EventHandler handler = (EventHandler) quest.getEntries().get(new Integer(keys[i]));
				if (keys[i] != -1 && handler != null) {
					handler.recheck();
				}
			}
		}
	}
}
