package com.calroren.example.rpg.event;

import com.calroren.example.dialog.MovieDialog;
import com.calroren.example.resource.NpcConfig;
import com.calroren.example.resource.ResourceLoader;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;

import java.util.Vector;

/**
 * 任务步骤, one game_task record: data.y is its key, data.direction its event type, data.kind the
 * NPC, monster, item or exit id it waits for, data.id its starting state, data.x the state that
 * the imagePath list moves it to, data.name the keys to re-check by new state, data.title the list
 * that completes it, data.dialogs its arguments. States: LONG_KIND waiting, ifFlag open,
 * groupSeparatorType done.
 */
public class EventHandler {

	private int threshold;
	private int count;
	private int state = ResourceLoader.LONG_KIND;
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
		state = data.id;

		if (data.dialogs != null && data.dialogs.length > 0) {
			switch (data.direction) {
			case 1:
			case 2:
			case 3:
				threshold = Integer.parseInt(data.dialogs[0]);
				break;
			default:
			}
		}
	}

	// true when every key in the list is in the state given by its group
	private boolean listMet(String list) {
		int[] targets = ResourceLoader.parseIntsAt(list, ResourceLoader.allIndex);
		if (targets == null) {
			return false;
		}
		String flat = ResourceLoader.flattenGroups(list);
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] != -1 && flat.indexOf(targets[i] + "_" + quest.getKind(targets[i]) + ";") == -1) {
				return false;
			}
		}
		return true;
	}

	public Object execute(Object value) {
		Object ret = null;
		switch (data.direction) {
		case 6:
		case 5:
			setState(ResourceLoader.groupSeparatorType, true);
			break;
		case 2:
			count += (value instanceof Integer) ? ((Integer) value).intValue() : 0;
			if (count >= threshold) {
				setState(ResourceLoader.groupSeparatorType, true);
			}
			break;
		case 0:
			ret = choose();
			break;
		case 3:
			count = (value instanceof Integer) ? ((Integer) value).intValue() : 0;
			if (threshold <= count) {
				setState(ResourceLoader.groupSeparatorType, true);
			}
			break;
		case 4:
			setState(ResourceLoader.groupSeparatorType, true);
			reward(1);
			break;
		case 8:
			endGame();
			break;
		case 9:
			setState(ResourceLoader.groupSeparatorType, true);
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
		if (data.dialogs != null && data.dialogs.length > 0) {
			accepted = data.dialogs[0].equals("true");
			if (data.dialogs.length > 1) {
				lines = ResourceLoader.split(data.dialogs[1], "#");
			}
		}
		if (accepted) {
			setState(ResourceLoader.groupSeparatorType, true);
		}
		return lines;
	}

	/**
	 * Arguments are experience, gold and "id:count" items; sign 1 gives them, -1 takes them away.
	 */
	private void reward(int sign) {
		if (data.dialogs == null || data.dialogs.length < 2) {
			return;
		}
		HeroSprite hero = game.hero;
		Vector lines = new Vector();
		if (data.dialogs[0].trim().length() > 0) {
			int exp = Integer.parseInt(data.dialogs[0]);
			boolean changed = hero.addExperience(sign * exp);
			lines.addElement((sign > 0 ? "得到经验:" : "失去经验:") + exp);
			if (changed) {
				lines.addElement("等级上升为 " + hero.stats[0]);
			}
		}
		if (data.dialogs[1].trim().length() > 0) {
			int gold = Integer.parseInt(data.dialogs[1]);
			hero.stats[9] += sign * gold;
			lines.addElement((sign > 0 ? "得到钱:" : "失去钱:") + gold);
		}
		if (data.dialogs.length > 2) {
			String[] items = ResourceLoader.split(data.dialogs[2], ",");
			for (int i = 0; i < items.length; i++) {
				String[] pair = ResourceLoader.split(items[i], ":");
				int id = Integer.parseInt(pair[0]);
				int n = Integer.parseInt(pair[1]);
				if (game.goodsConfig.getItem(id) == null) {
					continue;
				}
				if (sign > 0) {
					hero.castSkill(id, n);
				} else {
					hero.addItem(id, n);
				}
				lines.addElement((sign > 0 ? "得到物品:" : "失去物品:") + game.goodsConfig.getItem(id).icon);
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			game.dialogManager.addMessage((String) lines.elementAt(i));
		}
	}

	/**
	 * The last words of the story close into the title menu; any other text is only shown.
	 */
	private void endGame() {
		if (data.dialogs != null && data.dialogs.length > 0) {
			if (data.dialogs[0].equals("千年的夙愿终于完结")) {
				game.dialogManager.pushScreen(new MovieDialog(data.dialogs[0], game.dialogManager, game, false, 90, "剧    情"));
			} else {
				game.dialogManager.showMessage(data.dialogs[0]);
			}
		}
		setState(ResourceLoader.groupSeparatorType, true);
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
		return data.kind;
	}

	public String[] getArgs() {
		return data.dialogs;
	}

	public int getValue() {
		return data.y;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return data.direction;
	}

	/**
	 * Re-checked when a step it waits on changes: the imagePath list moves it to data.x, the title
	 * list completes it.
	 */
	public void recheck() {
		if (state != data.x && listMet(data.imagePath)) {
			setState(data.x, true);
		}
		if (listMet(data.title)) {
			setState(ResourceLoader.groupSeparatorType, true);
		}
	}

	/**
	 * On opening, collect and level steps count what the hero already has, and reward, end and
	 * penalty steps run at once.
	 */
	private void onOpen() {
		switch (data.direction) {
		case 2:
		case 3:
			count = data.direction == 2 ? game.hero.getItemQuantity(data.kind) : game.hero.stats[0];
			if (count >= threshold) {
				setState(ResourceLoader.groupSeparatorType, true);
			}
			break;
		case 4:
		case 8:
		case 9:
			execute(null);
			break;
		default:
			break;
		}
	}

	/**
	 * With notify, the steps listed in data.name for the new state are re-checked.
	 */
	public void setState(int state, boolean notify) {
		if (this.state == state) {
			return;
		}
		this.state = state;
		if (state == ResourceLoader.ifFlag) {
			onOpen();
		}
		if (notify) {
			int[] keys = ResourceLoader.parseIntsAt(data.name, this.state);
			for (int i = 0; keys != null && i < keys.length; i++) {
				EventHandler handler = (EventHandler) quest.getEntries().get(new Integer(keys[i]));
				if (keys[i] != -1 && handler != null) {
					handler.recheck();
				}
			}
		}
	}
}
