/*
 * Shows an array of messages one at a time in a box, two wrapped rows per page. paintDialog lays
 * out the current message every frame and records in lineComplete whether the page drawn reaches
 * the end of its text. onKey reads that flag to show the next page or the next message, or to
 * close after the last one. Messages starting with M or H become a bubble pointing at a map
 * position converted through the GameScreen camera; all others sit in a plain box at the bottom of
 * the screen.
 */
package com.calroren.example.dialog;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.calroren.example.rpg.GameScreen;
import com.calroren.ui.GameCanvas;

public class MessageDialog
extends BaseDialog {
    private GameScreen screen = null;
    private final int boxPadding = 20;
    private final int charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("\u725b");
    private final int visibleLines = 2;
    private final int charsPerLine;
    private final int boxHeight;
    private final int boxWidth;
    private int boxTop;
    private final int screenHeight;
    private final int screenWidth;
    private final int textInset = 5;
    private final int borderWidth = 3;
    private int targetX;
    private int targetY;
    private String[] messages;
    private int scrollOffset = 0;
    /**
     * Describes the last painted page, so a key press acts on what paintDialog drew most recently.
     */
    private boolean lineComplete = true;
    private int currentLine;
    private int boxX;
    private int boxY;

    public MessageDialog(int boxX, int boxY, int targetX, int targetY, String[] messages, SceneManager sceneManager, GameCanvas gameCanvas) {
        super(sceneManager, gameCanvas);
        this.currentLine = 0;
        this.setState(BaseDialog.STATE_ACTIVE);
        this.targetX = targetX;
        this.targetY = targetY;
        this.messages = messages;
        this.boxX = boxX;
        this.boxY = boxY;
        this.screen = GameScreen.getInstance();
        this.screenWidth = this.screen.width;
        this.screenHeight = this.screen.height;
        this.boxTop = this.screenHeight / 2 + 15;
        // The box is drawn from x 5 and leaves 5 pixels on each side: width 176 gives 166, and
        // charWidth 12 then fits 166 / 12 = 13 characters per row.
        this.boxWidth = this.screenWidth - 10;
        this.boxHeight = 46;
        this.charsPerLine = this.boxWidth / this.charWidth;
    }

    public String getName() {
        return "DialogMessageDlg";
    }

    boolean isInputEnabled() {
        return true;
    }

    boolean isPaintable() {
        return false;
    }

    public void onKey(int keyCode) {
        if (keyCode == GameCanvas.KEY_FIRE || keyCode == GameCanvas.KEY_NUM5) {
            if (this.lineComplete) {
                if (this.currentLine < this.messages.length - 1) {
                    ++this.currentLine;
                    this.scrollOffset = 0;
                } else {
                    this.close();
                }
            } else {
                ++this.scrollOffset;
            }
        }
    }

    public int paintDialog(Graphics graphics) {
        // Reports STATE_HIDDEN without drawing for an empty array, a currentLine past the end, or
        // a state other than STATE_ACTIVE.
        if (0 != this.messages.length && this.currentLine < this.messages.length && this.getState() == BaseDialog.STATE_ACTIVE) {
            int cameraX = this.screen.cameraX;
            int cameraY = this.screen.cameraY;
            int targetScreenX = this.targetX - cameraX;
            int targetScreenY = this.targetY - cameraY;
            int boxScreenX = this.boxX - cameraX;
            int boxScreenY = this.boxY - cameraY;
            String string = "";
            // An empty message string makes this substring call throw.
            String prefix = this.messages[this.currentLine].substring(0, 1);
            // Messages starting with "M" or "H" are drawn as a speech bubble pointing at a map position.
            if (!prefix.equals("M") && !prefix.equals("H")) {
                // A screen height of 208 puts the top of the plain box at 208 - 46 - 2 = 160.
                this.boxTop = this.screenHeight - this.boxHeight - 2;
                graphics.setColor(255, 255, 255);
                graphics.fillRoundRect(5, this.boxTop, this.boxWidth, this.boxHeight, 10, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRoundRect(5, this.boxTop, this.boxWidth, this.boxHeight, 10, 10);
                string = this.messages[this.currentLine];
                graphics.setColor(0);
            } else {
                int pointerY;
                int pointerX;
                // M aims the pointer at the target offset by (5, 10), and H aims it at the box
                // position offset by (10, 25). The box then hangs 10 pixels below that tip, joined
                // to it by a triangle from 5 pixels either side of the screen centre.
                if (prefix.equals("M")) {
                    pointerX = targetScreenX + 5;
                    pointerY = targetScreenY + 10;
                } else {
                    pointerX = boxScreenX + 10;
                    pointerY = boxScreenY + 25;
                }
                // The marker and the character after it are not shown.
                string = this.messages[this.currentLine].substring(2);
                this.boxTop = pointerY + 10;
                graphics.setColor(0);
                graphics.fillRoundRect(5, this.boxTop, this.boxWidth, this.boxHeight, 10, 10);
                graphics.setColor(255, 151, 43);
                graphics.drawRoundRect(5, this.boxTop, this.boxWidth, this.boxHeight, 10, 10);
                graphics.setColor(0);
                graphics.fillTriangle(this.screenWidth / 2 - 5, this.boxTop + 1, this.screenWidth / 2 + 5, this.boxTop + 1, pointerX, pointerY);
                graphics.setColor(255, 151, 43);
                graphics.drawLine(this.screenWidth / 2 - 5, this.boxTop, pointerX, pointerY);
                graphics.drawLine(this.screenWidth / 2 + 5, this.boxTop, pointerX, pointerY);
                graphics.setColor(255, 255, 255);
            }
            int length = string.length();
            int row = 0;
            while (row < 2) {
                // At 13 per row, a 40-character text shows characters 0-13 and 13-26 on page 0 and
                // leaves lineComplete false. On page 1, row 0 shows 26-39; row 1 starts at 39, and
                // 40 fits within 39 + 13, so the tail is drawn and lineComplete turns true.
                int start = (row + this.scrollOffset * 2) * this.charsPerLine;
                if (length < start) {
                    this.lineComplete = true;
                    return BaseDialog.STATE_READY;
                }
                if (length <= start + this.charsPerLine) {
                    graphics.drawString(string.substring(start), 10, this.boxTop + 3 + row * 20, 0);
                    this.lineComplete = true;
                    return BaseDialog.STATE_READY;
                }
                graphics.drawString(string.substring(start, start + this.charsPerLine), 10, this.boxTop + 3 + row * 20, 0);
                // Both rows are full and text is left over, so the next key scrolls instead of
                // advancing.
                this.lineComplete = false;
                ++row;
            }
            return BaseDialog.STATE_READY;
        }
        return BaseDialog.STATE_HIDDEN;
    }
}
