/*
 * Builds six shared game objects on a background thread and lets another thread block until they
 * exist. startLoad resets progress, loadObjects fills the array, then progress becomes 100 and
 * waiters on lock are woken; awaitObjects returns the array only after that.
 */
package com.calroren.ui;

import com.calroren.example.dialog.MenuDialog;
import com.calroren.example.dialog.PauseMenuDialog;
import com.calroren.example.rpg.DataTable;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.event.QuestManager;

public class GameDataLoader {
	Object[] objects;
	private int progress = 0;
	Object lock = new Object();

	public GameDataLoader() {
		super();
	}

	public Object[] awaitObjects() {
		// A loop rather than a single wait, so an interrupted or early return waits again until
		// progress reads 100.
		while (getProgress() != 100) {
			try {
				synchronized (lock) {
					// checked again under the lock, so a notify sent since the loop's check is not lost
					if (getProgress() != 100)
						lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return objects;
	}

	public int getProgress() {
		return progress;
	}

	public void loadObjects() {
		objects = new Object[6];

		GameScreen gs = GameScreen.getInstance();
		// Order matters: entries 4 and 5 are built from entry 1.
		objects[0] = new com.calroren.example.rpg.scene.SceneManager(gs);
		objects[1] = new com.calroren.example.dialog.SceneManager(gs);
		objects[2] = new QuestManager();
		objects[3] = new DataTable("goodsconf_goods");
		objects[4] = new MenuDialog(null,
				(com.calroren.example.dialog.SceneManager) objects[1], gs);
		objects[5] = new PauseMenuDialog(null,
				(com.calroren.example.dialog.SceneManager) objects[1], gs);
	}

	public void startLoad(Object parameter) {
		this.setProgress(0);
		(new Thread() {
			public void run() {
				loadObjects();
				setProgress(100);
				synchronized (lock) {
					lock.notifyAll();
				}
			}
		}).start();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
	}
}
