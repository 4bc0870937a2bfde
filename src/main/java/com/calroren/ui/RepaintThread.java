package com.calroren.ui;


class RepaintThread extends Thread {

	public static final int STATE_STOPPED = 2;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_RUNNING = 0;
	private GameCanvas canvas;
	private int state = 0;
	private final long frameMillis = 100;

	public RepaintThread(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Each frame repaints, then sleeps the rest of 100 ms, giving at most about ten frames a
	 * second. A repaint taking 100 ms or more gets no sleep.
	 */
	public void run() {
		canvas.onLoopStart();
		while (true) {
			synchronized (this) {
				// While paused, the thread waits on this monitor until setState(RUNNING) or
				// setState(STOPPED) notifies it. STOPPED ends the loop at the next check.
				if (state == STATE_PAUSED) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (state == STATE_STOPPED) {
					break;
				}
			}
			long start = System.currentTimeMillis();
			canvas.repaint();
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed < frameMillis) {
				try {
					Thread.sleep(frameMillis - elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public synchronized void setState(int state) {
		this.state = state;
		// STOPPED also wakes a paused thread, so that it ends instead of waiting forever.
		if (state == STATE_RUNNING || state == STATE_STOPPED) {
			this.notifyAll();
		}
	}

}
