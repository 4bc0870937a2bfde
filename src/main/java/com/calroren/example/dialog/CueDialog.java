/*
 * Shows queued text messages one at a time, each for 21 paint calls, wrapped into ten-character
 * lines, and reports STATE_HIDDEN once the queue is empty. Every queue access locks messages, so
 * adding a message and painting cannot interleave.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.calroren.ui.GameCanvas;

public class CueDialog extends BaseDialog {

    public  String getName() {
        return "CueDialog";
    }
    
    int defaultDuration = 20;
    int countdown = defaultDuration;

    boolean isPaintable() {
        return false;
    }

    boolean isInputEnabled() {
        return false;
    }

    void onKey(int key) {
    }

    public CueDialog(SceneManager aManager,GameCanvas canvas) {
        super(aManager,canvas);
    }

    private Vector messages = new Vector();

    /**
     * Replaces the queue but leaves countdown as it is, so the new message gets only the frames
     * that remain.
     */
    public void setMessage(String content) {
        synchronized (messages) {
            messages.removeAllElements();
            messages.addElement(content);
        }
    }

    public int paintDialog(Graphics g) {

        synchronized (messages) {
            if (messages.isEmpty()) {
                return BaseDialog.STATE_HIDDEN;
            } else {
                g.setColor(0xffffff);
                String content = (String) messages.firstElement();
                int len = content.length();
                // Wrap the message into lines of ten characters
                for (int i = 0; i < len / 10; i++) {
                    g.drawString(content.substring(i * 10, i * 10 + 10), 5,
                            (i + 1) * 20, 0);
                }
                g.drawString(content.substring(len - len % 10), 5,
                        (len / 10 + 1) * 20, 0);

                countdown--;
                // Countdown starts at 20, so the message is dropped on the 21st paint.
                if (countdown < 0) {
                    messages.removeElementAt(0);
                    countdown = defaultDuration;
                }
                return BaseDialog.STATE_READY;
            }
        }
    }

    public void addMessage(String message) {
        synchronized (messages) {
            messages.addElement(message);
        }
    }

}
