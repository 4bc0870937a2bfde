package game.quest;

import game.data.ActionRecord;
import game.data.MapEntry;
import game.data.ResourceLoader;

import java.util.Vector;

import ixmevex.GameCanvas;
import ixmevex.MIDletTest;
import ixmevex.MenuScreen;
import ixmevex.Unit;

public class QuestTask {
	
	private int target;
	private int progress;
	private int state = ResourceLoader.STATE_WAITING;
	protected QuestGroup group = null;
	protected ActionRecord data = null;
	
	private GameCanvas game = null;

	/**
	 * Initial state comes from data.state, not the field default. Only types 1 to 3 read a target
	 * from args[0], which must parse as an int. Every other type keeps target 0.
	 */
	public QuestTask(QuestGroup group, ActionRecord data) {
		game = MIDletTest.instance.screen;
		this.group = group;
		this.data = data;
		state = data.state;

		if (data.args != null && data.args.length > 0) {
			switch (data.type) {
			case 1:
			case 2:
			case 3:
				target = Integer.parseInt(data.args[0]);
				break;
			default:
			}
		}
	}

	// true when every task listed in the doneList field is in the state recorded for it
	private boolean doneListMet() {
		int[] targets = null;
		targets = ResourceLoader.parseIntsAt(data.doneList,	ResourceLoader.ALL_FIELDS);
		if (targets != null) {
			String encoded = ResourceLoader.encodeIndexedList(data.doneList);
			int taskState = -1;
			StringBuffer sb = new StringBuffer(5);
			for (int i = 0; i < targets.length; i++) {
				// Entries of -1 are placeholders and are skipped.
				if (targets[i] != -1) {
					taskState = group.getStateById(targets[i]);
					sb.delete(0, sb.length());
					sb.append(targets[i]).append("_").append(taskState);
					// A pair counts as met when "id_state" appears anywhere in the encoded list.
					// An id with no task gives state -1, so it is looked up as "id_-1".
					if ( encoded.indexOf(sb.toString()) == -1 ) {
						return false;
					}
				}
			}
			return true;
		} else {
			// If the field holds no ids, the condition is never met.
			return false;
		}
	}

	// same check on the nextStateList field; already true once the task is in state nextState
	private boolean nextStateListMet() {
		int[] targets = null;
		// Once in nextState this returns true. tryComplete's repeated setState(nextState) is then a
		// no-op.
		if ( state == data.nextState ) {
			return true;
		}
		targets = ResourceLoader.parseIntsAt(data.nextStateList, ResourceLoader.ALL_FIELDS);
		if (targets != null) {
			int taskState = -1;
			String encoded = ResourceLoader.encodeIndexedList(data.nextStateList);
			StringBuffer sb = new StringBuffer(5);
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != -1) {
					taskState = group.getStateById(targets[i]);
					sb.delete(0, sb.length());
					sb.append(targets[i]).append("_").append(taskState);
					if ( encoded.indexOf(sb.toString()) == -1 ) {
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Types 1 and 7 fall to default here and return null. Type 5 completes directly.
	 */
	public Object execute(Object param) {
		Object ret = null;
		switch (data.type) {
			case 6:
				ret = completeNow(param);
				break;
			case 2:
				ret = addProgress(param);
				break;
			case 0:
				ret = runChoice(param);
				break;
			case 5:
				setState(ResourceLoader.STATE_DONE, true);
				break;
			case 3:
				ret = assignProgress(param);
				break;
			case 4:
				ret = grantRewards(param);
				break;
			case 8:
				ret = endGame(param);
				break;
			case 9:
				ret = applyPenalty(param);
				break;
			default:
				break;
		}
		return ret;
	}
	
	/**
	 * add the param to progress
	 * @param param
	 */
	private Object addProgress(Object param) {
		// A non-Integer param adds 0. With target 0, any call completes the task.
		progress += (param instanceof Integer) ? ((Integer)param).intValue() : 0;
		if (progress >= target) {
			setState(ResourceLoader.STATE_DONE, true);
		}
		return null;
	}

	private Object completeNow(Object param) {
		setState(ResourceLoader.STATE_DONE, true);
		return null;
	}

	private Object assignProgress(Object param) {
		// Replaces progress rather than adding to it.
		progress = (param instanceof Integer) ? ((Integer)param).intValue() : 0;
		if ( target <= progress ) {
			setState(ResourceLoader.STATE_DONE, true);
		}
		return null;
	}

	private Object grantRewards(Object param) {
		setState(ResourceLoader.STATE_DONE, true);
		if ( data.args != null && data.args.length != 0 ) {
			StringBuffer buf = new StringBuffer();
			int exp = 0, money = 0;
			if ( data.args[0].trim().length() > 0 ) {
				exp = Integer.parseInt(data.args[0]);
				Unit.gainExp(exp, game.units[1].stats);
				if ( exp > 0 ) {
					buf.append("得到经验:");
					buf.append(exp);
					buf.append("  ");
				}
			}
			// Whenever args is non-empty, it needs at least two entries.
			if ( data.args[1].trim().length() > 0 ) {
				money = Integer.parseInt(data.args[1]);
				game.units[1].stats[9] += money;
				if ( money > 0 ) {
					buf.append("得到钱:");
					buf.append(money);
				}
			}
			if ( buf.length() != 0 ) {
				// The reward line is queued as a Vector of one line, as the message queue takes.
				Vector vt = new Vector();
				vt.addElement(buf.toString());
				game.messageQueue.addElement(vt);
			}
			buf.delete(0, buf.length());
			if ( data.args.length > 2 ) {
				// Items are comma-separated "id:count" pairs, e.g. "12:3,5:1" adds 3 of item 12
				// and 1 of item 5. Empty entries are skipped.
				String[] item = ResourceLoader.split(data.args[2], ",");
				if ( item != null && item.length > 0 ) {
					for ( int i=0; i < item.length; i++ ) {
						if ( item[i].length() > 0 ) {
							String[] pair = ResourceLoader.split(item[i], ":");
							int id = Integer.parseInt(pair[0]);
							int count = Integer.parseInt(pair[1]);
							game.addItem(id, count);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Takes away experience, money and items and queues a message listing the losses.
	 * @param param
	 */
	private Object applyPenalty(Object param) {
		setState(ResourceLoader.STATE_DONE, true);
		if ( data.args == null || data.args.length == 0 ) return null;
		Vector vt = new Vector();
		StringBuffer buf = new StringBuffer();
		int exp = 0, money = 0;
		boolean levelUp = false;
		if ( data.args[0].trim().length() > 0 ) {
			exp = Integer.parseInt(data.args[0]);
			// Exp is negated before gainExp. Its boolean result decides whether stats[0] is
			// reported after the change.
			levelUp = Unit.gainExp(-1 * exp, game.units[1].stats);
			if ( exp > 0 ) {
				vt.addElement("失去经验:" + exp);
			}
		}
		if ( data.args[1].trim().length() > 0 ) {
			money = Integer.parseInt(data.args[1]);
			game.units[1].stats[9] -= money;
			if ( money > 0 ) {
				vt.addElement("失去钱:" + money);
			}
		}
		if ( levelUp ) {
			vt.addElement("等级改变为 " + game.units[1].stats[0]);
		}
		buf.delete(0, buf.length());
		// args[2] is read unconditionally, so a penalty needs three entries.
		String[] item = ResourceLoader.split(data.args[2], ",");
		if ( item != null && item.length > 0 ) {
			MapEntry entry = null;
			for ( int i=0; i < item.length; i++ ) {
				if ( item[i].length() > 0 ) {
					String[] pair = ResourceLoader.split(item[i], ":");
					int id = Integer.parseInt(pair[0]);
					int count = Integer.parseInt(pair[1]);
					// Ids that findGoods cannot resolve are neither consumed nor listed.
					entry = game.findGoods(id);
					if ( entry != null ) {
						game.consumeItem(id, count);
						buf.append(" ").append(entry.name).append(" ");
					}
				}
			}
			if ( buf.length() != 0 ) {
				vt.addElement("失去物品:" + buf.toString());
			}
		}
		
		if ( !vt.isEmpty() ) {
			// All loss lines go in as one Vector element, so they are queued together.
			game.messageQueue.addElement(vt);
		}
		return null;
	}
	
	private Object runChoice(Object param) {
		boolean accepted = true;
		String[] lines = null;
		if ( data.args != null && data.args.length > 0 ) {
			// With no args, the choice counts as accepted and completes. The returned value is
			// args[1] split on '#', or null.
			accepted = data.args[0].equals("true");
			if ( data.args.length > 1 ) {
				lines = ResourceLoader.split(data.args[1], "#");
			}
		}
		if ( accepted ) {
			setState(ResourceLoader.STATE_DONE, true);
		}
		return lines;
	}

	private Object endGame(Object param) {
		if ( data.args != null && data.args.length > 0 ) {
			game.openDialog(MenuScreen.MODE_MESSAGE, -1, null);
			game.dialog.showMessage(data.args[0], MenuScreen.MODE_MESSAGE);
			// Only this exact text stops the loop, clears queued messages, sets gameState to
			// stateRestart and starts a new thread on game. The dialog is shown in every case.
			if ( data.args[0].equals("千年的夙愿终于完结") ) {
				game.messageQueue.removeAllElements();
				game.running = false;
				game.gameState = game.stateRestart;
				game.gameThread = new Thread(game);
				game.gameThread.start();
			}
		}
		setState(ResourceLoader.STATE_DONE, true);
		return null;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getTarget() {
		return target;
	}
	
	public int getTargetId() {
		return data.targetId;
	}
	
	public String[] getParams() {
		return data.args;
	}
	
	public int getKey() {
		return data.key;
	}
	
	public int getState() {
		return state;
	}
	
	public int getType() {
		return data.type;
	}

	/**
	 * The nextState check runs first, and its notification can finish before the STATE_DONE check.
	 */
	public void tryComplete() {
		if (nextStateListMet()) {
			setState(data.nextState, true);
		}
		if ( doneListMet() ) {
			setState(ResourceLoader.STATE_DONE, true);
		}
	}

	private void notifyDependents(int state) {
		// The ids to re-check are read from recheckList at the index given by the new state.
		int[] targets = ResourceLoader.parseIntsAt(data.recheckList, state);
		if (targets != null) {
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != -1) {
					System.out.print(targets[i] + " ");
				}
			}

			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != -1) {
					QuestTask task = (QuestTask) group.getTasks().get(new Integer(targets[i]));
					if (task != null) {
						task.tryComplete();
					}
				}
			}
		}
	}
	
	/**
	 * Reacts only when the task enters the STATE_OPEN state. Types 4, 7, 8 and 9 then execute at
	 * once with a null param.
	 */
	public void onEvent(int oldState, int newState) {
		switch (data.type) {
			case 2:
				if (newState == ResourceLoader.STATE_OPEN) {
					// Consumes zero and uses the returned value as current progress.
					progress = game.consumeItem(data.targetId, 0);
					if (progress >= target) {
						setState(ResourceLoader.STATE_DONE, true);
					}
				}
				break;
			case 3:
				if (newState == ResourceLoader.STATE_OPEN) {
					progress = game.units[1].stats[0];
					if (progress >= target) {
						setState(ResourceLoader.STATE_DONE, true);
					}
				}
				break;
			case 4:
				if (newState == ResourceLoader.STATE_OPEN) {
					execute(null);
				}
				break;
			case 5:
				if (newState == ResourceLoader.STATE_OPEN) {
				}
				break;
			case 6:
				if (newState == ResourceLoader.STATE_OPEN) {
				}
				break;
			case 7:
				if (newState == ResourceLoader.STATE_OPEN) {
					execute(null);
				}
				break;
			case 8:
				if (newState == ResourceLoader.STATE_OPEN) {
					execute(null);
				}
				break;
			case 9:
				if (newState == ResourceLoader.STATE_OPEN) {
					execute(null);
				}
				break;
			default:
				break;
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	/**
	 * Changes the state; when notify is set, the tasks listed for the new state are re-checked.
	 * @param state
	 */
	public void setState(int state, boolean notify) {
		int oldState = this.state;
		// Setting the current state again does nothing. So onEvent and notification run only on an
		// actual change.
		if (oldState == state) {
			return;
		}

		this.state = state;
		// onEvent runs before dependents are notified, and it may change state again. For example,
		// it can complete a type 2 or 3 task, or run execute. notifyDependents then reads
		// this.state, so it sees the latest state, not the one passed in.
		onEvent(oldState, state);
		if (notify) {
			notifyDependents(this.state);
		}
	}
}
