/*
 * Scrolls a block of text up the screen by two pixels per paint, over striped bands, between a
 * titled header and a footer. The text is cut into a fixed number of characters per line;
 * lineCount counts only full lines, and any remainder is drawn as one extra line. closeDelay is
 * the y at which scrolling stops, and -1 means it never stops. With autoClose the dialog closes
 * itself once the text has passed the top edge. Without it, the right soft key closes it, and
 * close then stops the game screen and switches to a new menu screen.
 */
package com.calroren.example.dialog;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.MenuScreen;
import com.calroren.example.rpg.RPGMIDlet;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovieDialog extends Actor {

	private final int rowStep = 40;
	
	/** The Constant that defines the border width.边距 */
	private final int borderWidth = 2;

	/**
	 * The text starts at offsetY and climbs from there; offsetY is read when field initializers
	 * run, after the superclass constructor.
	 */
	private int textY = offsetY;

	private int lineCount = 0;

	/** The text. //对话 */
	private String text = "";

	private final int rowHeight;
	private final int charsPerLine;
	private final int charWidth;
	Image endCapLeft;
	Image endCapRight;
	Image tickImage;
	Image bodyImage;
	Image logoImage;
	Image backImage;
	Image headerImage;
	Image footerImage;
	String title;
	int headerHeight;
	int footerHeight;
	int leftMargin;
	int contentWidth;
	int bottomY;
	private boolean autoClose = true;
	private int closeDelay = 0;

	public MovieDialog(String fullText, SceneManager manager,GameCanvas owner, boolean autoClose,
			int delay, String title) {
		super( manager, owner);
		this.charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("牛");
		// With offsetY 208 each of the rowStep bands is 208 / 40 = 5 px tall.
		this.rowHeight = offsetY / rowStep;
		charsPerLine = (offsetX - 22) / charWidth;
		lineCount = 0;
		this.autoClose = true;
		closeDelay = 0;
		this.logoImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("mb2.png"));
		endCapRight = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf2.png"));
		tickImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf3.png"));
		endCapLeft = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf4.png"));
		backImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("back.png"));
		headerImage = null;
		bodyImage = null;
		footerImage = null;
		leftMargin = 9;
		contentWidth = 86;
		headerHeight = 25;
		bottomY = offsetY - headerHeight;
		footerHeight = 10;
		this.title = "";
		text = fullText;
		this.title = title;
		// Only full lines are counted: 30 characters at 12 per line give lineCount 2, and the last
		// 6 are drawn as an extra line in drawContent. fullText must not be null, or length()
		// throws.
		lineCount = fullText.length() / charsPerLine;
		this.autoClose = autoClose;
		closeDelay = delay;
		headerImage = Image.createImage(offsetX, headerHeight);
		Graphics g = headerImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, headerHeight);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2, 0);
		g.drawImage(endCapLeft, leftMargin, 0, 0);
		drawFlippedHorizontal(g, endCapLeft, leftMargin + contentWidth - 6, 0);
		drawFlippedBoth(g, tickImage, 1, 18);
		drawFlippedVertical(g, endCapRight, offsetX - 15, 17);
		g.setColor(251, 247, 78);
		g.drawLine(leftMargin + 6, 0, leftMargin + 6 + contentWidth - 12, 0);
		g.drawLine(5, 20, leftMargin + 1, 20);
		g.drawLine(leftMargin + contentWidth, 20, offsetX - 15, 20);
		g.drawLine(3, 22, 3, 50);
		g.drawLine(offsetX - 4, 22, offsetX - 4, 50);
		g.setColor(30, 55, 56);
		g.fillRect(leftMargin + 7, 14, 6, 7);
		g.fillRect(leftMargin + contentWidth - 6, 14, 6, 7);
		bodyImage = Image.createImage(offsetX, bottomY);
		g = bodyImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, bottomY);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2 - (offsetY - bottomY), 0);
		g.setColor(251, 247, 78);
		g.drawImage(endCapRight, offsetX - 15, bottomY - 15, 0);
		drawFlippedHorizontal(g, endCapRight, 0, bottomY - 15);
		drawFlippedVertical(g, endCapRight, offsetX - 15, 0 - (headerHeight - 17));
		drawFlippedBoth(g, tickImage, 1, 0 - (headerHeight - 18));
		g.drawRect(3, -1, offsetX - 7, bottomY - 3);
		footerImage = Image.createImage(offsetX, footerHeight);
		g = footerImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, footerHeight);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2 - (offsetY - footerHeight), 0);
		g.setColor(251, 247, 78);
		g.drawImage(endCapRight, offsetX - 15, footerHeight - 15, 0);
		drawFlippedHorizontal(g, endCapRight, 0, footerHeight - 15);
		g.drawRect(3, -1, offsetX - 7, footerHeight - 3);
	}

	public void close() {
		// a movie that does not close by itself leads back to the menu
		if (!autoClose) {
			((GameCanvas) GameScreen.getInstance()).stop();
			MenuScreen menu = new MenuScreen(RPGMIDlet.instance);
			com.calroren.ui.SceneManager director = GameScreen.getInstance().sceneManager;
			director.loadScreen(menu, null);
			director.switchToNext();
			director.resumeCurrent();
		}
		super.close();
	}

	public String getName() {
		return "movieDialog";
	}

	boolean isInputEnabled() {
		return true;
	}

	boolean isPaintable() {
		return true;
	}

	void onKey(int keyCode) {
		// Only the right soft key closes, which for a movie that does not close by itself also
		// returns to the menu.
		if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
			close();
		}
	}

	public void drawContent(Graphics g) {
		// alternating bands over the whole screen
		for (int i = 0; i < 39; i += 2) {
			drawBox(g, 0, i * rowHeight, offsetX, rowHeight, 1, false);
		}
		for (int i = 1; i < 39; i += 2) {
			drawBox(g, 0, i * rowHeight, offsetX, rowHeight, 2, false);
		}
		drawBox(g, 0, 39 * rowHeight, offsetX, offsetY - 39 * rowHeight, 2, false);
		if (progress == 4) {
			// The body fills the area from headerHeight down to offsetY, because its height is
			// offsetY - headerHeight.
			g.drawImage(bodyImage, 0, headerHeight, 0);
		}
		if (text.length() != 0 && progress == 4) {
			g.setColor(255, 255, 255);
			// scroll up until closeDelay is reached, or endlessly when it is -1
			if (textY > closeDelay && closeDelay != -1) {
				textY -= 2;
			} else if (closeDelay == -1) {
				textY -= 2;
			}
			for (int i = 0; i < lineCount; i++) {
				// Each full line takes charsPerLine characters from offset i * charsPerLine and
				// sits 20 px below the previous one, whatever rowHeight is.
				g.drawSubstring(text, i * charsPerLine, charsPerLine, 15, textY + i * 20, 0);
			}
			// The remainder line is drawn only when the length is not a multiple of charsPerLine;
			// an exact multiple gives lineCount full lines and nothing more.
			if (text.length() % charsPerLine != 0) {
				g.drawString(text.substring(lineCount * charsPerLine), 15, textY + lineCount * 20, 0);
			}
			if (progress == 4) {
				// The header and footer are drawn after the text, so they cover lines scrolling
				// beneath them.
				g.drawImage(headerImage, 0, 0, 0);
				g.drawImage(footerImage, 0, offsetY - footerHeight, 0);
				g.setColor(251, 247, 78);
				int w = g.getFont().stringWidth(title);
				g.drawString(title, leftMargin + (contentWidth + 10 - w) / 2, 5, 0);
				drawImageAligned(g, backImage, offsetX - 30, bottomY - 14, bottomY, 3, 0);
			}
			// This fires once the line after the last full line has its y above 0. That needs
			// textY below -lineCount * 20, which the scroll step reaches when closeDelay is -1 or
			// lower than that value.
			if (textY + lineCount * 20 < 0 && autoClose) {
				close();
			}
		}
	}

}
