/*
 * Shows a scrollable text panel with a prompt whose key code -6 sends one SMS through SmsSender
 * and, on success, records buildId in GameStorage. The constructor wraps every string of the given
 * Vector into fixed-width lines. It also pre-renders the title bar and the content frame into two
 * off-screen images, so drawContent only blits them and draws the visible lines from scrollOffset
 * on. onKey and drawContent share state2: 0 waits for input, 1 is set while sending, then 3
 * follows success and 2 follows failure. Any key in state 2 returns to 0, and any key in state 3
 * closes the dialog.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.calroren.core.SmsSender;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.store.GameStorage;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

public class HelpDialog2
extends Actor {
    String title;
    private Vector lines = new Vector();
    int leftPadding;
    int buttonAreaWidth;
    Image titleBarImage;
    Image contentImage;
    Image logoImage;
    Image arrowImage;
    Image scrollIcon;
    Image buttonImage;
    Image backIcon;
    private final int charWidth;
    private final int charsPerLine;
    private final int maxRows;
    private final int rowHeight;
    private int lineCount;
    private int visibleLineCount;
    int titleBarHeight;
    int bottomY;
    private int scrollOffset;
    private int state2;
    private final int stateIdle;
    private final int stateFetching;
    private final int stateFailed;
    private final int stateSuccess;
    private String buildId;
    private String errorMessage;

    public HelpDialog2(SceneManager sceneManager, GameCanvas gameCanvas, Vector vector, String title, String buildId) {
        super(sceneManager, gameCanvas);
        // Font.getFont(0, 0, 8) is the MIDP system face, plain style and small size; the width of
        // one sample character is the unit for wrapping.
        this.charWidth = Font.getFont(0, 0, 8).stringWidth("\u725b");
        this.buildId = "";
        this.visibleLineCount = 0;
        this.scrollOffset = 0;
        this.errorMessage = "error";
        this.lineCount = 0;
        // offsetX serves as the dialog width and 22 pixels are left out, so offsetX 176 and
        // charWidth 12 give (176 - 22) / 12 = 12 characters per line.
        this.charsPerLine = (this.offsetX - 22) / this.charWidth;
        this.rowHeight = 18;
        this.logoImage = ImageCache.fetchImage(ResourceIndex.getOffset("mb2.png"));
        this.arrowImage = ImageCache.fetchImage(ResourceIndex.getOffset("mf2.png"));
        this.scrollIcon = ImageCache.fetchImage(ResourceIndex.getOffset("mf3.png"));
        this.buttonImage = ImageCache.fetchImage(ResourceIndex.getOffset("mf4.png"));
        this.backIcon = ImageCache.fetchImage(ResourceIndex.getOffset("back.png"));
        this.titleBarImage = null;
        this.contentImage = null;
        this.leftPadding = 9;
        this.buttonAreaWidth = 86;
        this.titleBarHeight = 22;
        // The title bar and the content area together span offsetY: offsetY 208 leaves bottomY
        // 186.
        this.bottomY = this.offsetY - this.titleBarHeight;
        this.maxRows = 9;
        this.title = "";
        this.state2 = 0;
        this.stateIdle = 0;
        this.stateFetching = 1;
        this.stateFailed = 2;
        this.stateSuccess = 3;
        this.title = title;
        this.buildId = buildId;
        int n = vector.size();
        int index = 0;
        // Split every entry into lines that fit the dialog width.
        while (index < n) {
            String text = (String)vector.elementAt(index);
            // Text is cut into fixed chunks of charsPerLine characters: a 30-character entry at 12
            // per line yields rows of 12, 12 and 6, and an empty remainder adds no row.
            // charsPerLine has to be positive, or the text never shrinks.
            while (text.length() > this.charsPerLine) {
                this.lines.addElement(text.substring(0, this.charsPerLine));
                text = text.substring(this.charsPerLine);
            }
            if (text.length() > 0) {
                this.lines.addElement(text);
            }
            ++index;
        }
        this.lineCount = this.lines.size();
        // Rows are 18 pixels apart starting at y 9, so bottomY 186 fits (186 - 8) / 18 = 9 rows.
        this.visibleLineCount = (this.bottomY - 8) / 18;
        this.titleBarImage = Image.createImage(this.offsetX, this.titleBarHeight);
        Graphics graphics = this.titleBarImage.getGraphics();
        graphics.setColor(30, 55, 56);
        graphics.fillRect(0, 0, this.offsetX, this.titleBarHeight);
        // The logo is centred on the whole offsetX by offsetY area, so this 22-pixel image keeps
        // only its top slice. The content image draws the rest shifted up by the bar height, so
        // the two slices join when the content sits directly below the bar.
        graphics.drawImage(this.logoImage, (this.offsetX - this.logoImage.getWidth()) / 2, (this.offsetY - this.logoImage.getHeight()) / 2, 0);
        graphics.drawImage(this.buttonImage, this.leftPadding, 0, 0);
        this.drawFlippedHorizontal(graphics, this.buttonImage, this.leftPadding + this.buttonAreaWidth - 6, 0);
        this.drawFlippedBoth(graphics, this.scrollIcon, 1, 18);
        this.drawFlippedVertical(graphics, this.arrowImage, this.offsetX - 15, 17);
        graphics.setColor(251, 247, 78);
        // These yellow edges are one line across the top of the button area and one line on each
        // side of it along y 20, which leaves a gap under the buttons.
        graphics.drawLine(this.leftPadding + 6, 0, this.leftPadding + 6 + this.buttonAreaWidth - 12, 0);
        graphics.drawLine(5, 20, this.leftPadding + 1, 20);
        graphics.drawLine(this.leftPadding + this.buttonAreaWidth, 20, this.offsetX - 15, 20);
        graphics.drawLine(3, 22, 3, 50);
        graphics.drawLine(this.offsetX - 4, 22, this.offsetX - 4, 50);
        graphics.setColor(30, 55, 56);
        graphics.fillRect(this.leftPadding + 7, 14, 6, 7);
        graphics.fillRect(this.leftPadding + this.buttonAreaWidth - 6, 14, 6, 7);
        this.contentImage = Image.createImage(this.offsetX, this.bottomY);
        Graphics contentGraphics = this.contentImage.getGraphics();
        contentGraphics.setColor(30, 55, 56);
        contentGraphics.fillRect(0, 0, this.offsetX, this.bottomY);
        contentGraphics.drawImage(this.logoImage, (this.offsetX - this.logoImage.getWidth()) / 2, (this.offsetY - this.logoImage.getHeight()) / 2 - (this.offsetY - this.bottomY), 0);
        contentGraphics.setColor(251, 247, 78);
        contentGraphics.drawImage(this.arrowImage, this.offsetX - 15, this.bottomY - 15, 0);
        this.drawFlippedHorizontal(contentGraphics, this.arrowImage, 0, this.bottomY - 15);
        // Negative y continues the bar's decorations across the seam: the arrow drawn at y 17 and
        // the icon drawn at y 18 in the bar start here at 17 - 22 = -5 and 18 - 22 = -4, so only
        // their parts below the bar appear.
        this.drawFlippedVertical(contentGraphics, this.arrowImage, this.offsetX - 15, 0 - (this.titleBarHeight - 17));
        this.drawFlippedBoth(contentGraphics, this.scrollIcon, 1, 0 - (this.titleBarHeight - 18));
        // The top edge at y -1 lies outside the image, leaving the sides at x 3 and offsetX - 4
        // plus a bottom edge.
        contentGraphics.drawRect(3, -1, this.offsetX - 7, this.bottomY - 3);
    }

    public void close() {
        super.close();
    }

    public String getName() {
        return "helpDialog";
    }

    boolean isInputEnabled() {
        return true;
    }

    boolean isPaintable() {
        return true;
    }

    /**
     * In state 1 keys are ignored; only in state 0 do codes -6, -7, -2 and -1 send, close, scroll
     * down or scroll up.
     */
    void onKey(int n) {
        if (this.state2 == 2) {
            this.state2 = 0;
        } else if (this.state2 == 3) {
            this.state2 = 0;
            this.close();
        } else if (this.state2 == 0) {
            if (n == -6) {
                // state2 is 1 while the repaint request is queued and sendSms runs; its boolean
                // result alone picks state 3 or state 2.
                this.state2 = 1;
                ((Canvas)GameScreen.getInstance()).repaint();
                if (SmsSender.sendSms("YOUR_SMS_ORDER_CODE", "12345678")) {
                    String buildIdList;
                    this.state2 = 3;
                    // The stored string grows by buildId unless it already contains it: "A1B2"
                    // with buildId "C3" becomes "A1B2C3", while "B2" leaves it as is. When loadSms
                    // returns null, buildId alone is saved.
                    String tempbuildIDs = GameStorage.loadSms();
                    if (tempbuildIDs != null) {
                        if (tempbuildIDs.indexOf(this.buildId) == -1) {
                            buildIdList = new StringBuffer().append(tempbuildIDs).append(this.buildId).toString();
                        } else {
                            buildIdList = tempbuildIDs;
                        }
                    } else {
                        buildIdList = this.buildId;
                    }
                    System.out.println(new StringBuffer().append("save tempbuildIDs=").append(buildIdList).toString());
                    GameStorage.saveSms(buildIdList);
                } else {
                    this.state2 = 2;
                }
            }
            if (n == -7) {
                this.close();
            } else if (n == -2) {
                // Scrolls down only while lines remain below the window, so 12 lines with 9
                // visible allow offsets 0 to 3.
                if (this.scrollOffset + this.visibleLineCount < this.lineCount) {
                    ++this.scrollOffset;
                }
            } else if (n == -1 && this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        }
    }

    public void drawContent(Graphics graphics) {
        this.drawImageAligned(graphics, this.titleBarImage, 0, 0, this.titleBarHeight, 4, 0);
        if (this.title != null) {
            int titleWidth = graphics.getFont().stringWidth(this.title);
            graphics.setColor(251, 247, 78);
            // Centres the title over the button area widened by 10 pixels: a 48-pixel title lands
            // at x = 9 + (96 - 48) / 2 = 33.
            this.drawTextAligned(graphics, this.title, this.leftPadding + (this.buttonAreaWidth + 10 - titleWidth) / 2, 5, this.titleBarHeight, 4, 0);
        }
        this.drawImageAligned(graphics, this.contentImage, 0, 0, this.bottomY, 3, 0);
        graphics.setColor(255, 255, 255);
        // Draws at most visibleLineCount rows, and fewer on the last page; the 18-pixel spacing
        // matches the one visibleLineCount was computed with.
        int shownLines = Math.min(this.lineCount - this.scrollOffset, this.visibleLineCount);
        int row = 0;
        while (row < shownLines) {
            this.drawTextAligned(graphics, (String)this.lines.elementAt(this.scrollOffset + row), 11, 9 + row * 18, this.bottomY, 3, 0);
            ++row;
        }
        graphics.setColor(0, 255, 255);
        if (this.scrollOffset != 0) {
            this.drawTextAligned(graphics, "\u2191", this.offsetX - 19, 9, this.bottomY, 3, 0);
        }
        if (this.scrollOffset + this.visibleLineCount < this.lineCount) {
            this.drawTextAligned(graphics, "\u2193", this.offsetX - 19, (this.visibleLineCount - 1) * 18 + 9, this.bottomY, 3, 0);
        }
        if (this.state2 == 0) {
            this.drawTextAligned(graphics, "\u786e\u5b9a", 15, this.bottomY - 19, this.bottomY, 3, 0);
            this.drawTextAligned(graphics, "\u53d6\u6d88", this.offsetX - 40, this.bottomY - 19, this.bottomY, 3, 0);
        } else if (this.state2 == 1) {
            this.drawTextAligned(graphics, "\u6b63\u5728\u53d6\u5f97\u6ce8\u518c\u4fe1\u606f......", 25, this.bottomY - 49, this.bottomY, 3, 0);
        } else if (this.state2 == 2) {
            this.drawTextAligned(graphics, "\u6ce8\u518c\u5931\u8d25\uff0c\u6309\u4efb\u610f\u952e\u8fd4\u56de\u6ce8\u518c\u754c\u9762", 15, this.bottomY - 49, this.bottomY, 3, 0);
        } else if (this.state2 == 3) {
            this.drawTextAligned(graphics, "\u6ce8\u518c\u6210\u529f\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f", 15, this.bottomY - 49, this.bottomY, 3, 0);
        }
    }
}
