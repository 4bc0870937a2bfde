/*
 * Shows a titled help text in a scrolling window. The constructor wraps each input string into
 * fixed-length lines and prerenders a header image and a body image. onKey moves scrollTop through
 * the wrapped lines. drawContent paints the panels, up to visibleLines lines starting at
 * scrollTop, and arrows that show whether more lines lie above or below. Only the up and down keys
 * scroll, and the right soft key closes the dialog.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

public class HelpDialog extends Actor {
	private Vector lines = new Vector(); // List<String>
	private final int rowHeight;
	private final int charWidth;
	private int visibleLines = 0;
	private int scrollTop = 0;
	private int lineCount = 0;
	private final int charsPerLine;

	Image logoImage;
	Image endCapRight;
	Image tickImage;
	Image endCapLeft;
	Image headerImage;
	Image backImage;
	Image bodyImage;
	String title;
	int headerHeight;
	int bottomY;
	int leftMargin;
	int contentWidth;

	private final int marginRight;

	public HelpDialog(SceneManager manager,	GameCanvas owner, Vector vStr, String title) {
		super(manager, owner);
		// Wrapping counts characters and treats each one as being as wide as this CJK glyph in the
		// small system font, so text with narrower characters leaves lines shorter than the
		// window.
		this.charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("牛");
		visibleLines = 0;
		scrollTop = 0;
		lineCount = 0;
		// With offsetX 176 and a 12 px glyph this gives (176 - 22) / 12 = 12 characters per line;
		// charsPerLine must be at least 1, because with 0 the wrap loop below never shortens the
		// string.
		charsPerLine = (offsetX - 2 * 11) / charWidth;
		this.rowHeight = 18;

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
		leftMargin = 9;
		contentWidth = 86;
		headerHeight = 22;
		bottomY = offsetY - headerHeight;
		marginRight = 9;

		this.title = "";
		this.title = title;
		int size = vStr.size();
		int i = 0;
		String sub = "";
		String str = "";
		// wrap every entry into lines of at most charsPerLine characters
		for (i = 0; i < size; i++) {
			str = (String) vStr.elementAt(i);
			// A 30-character entry at 12 per line becomes lines of 12, 12 and 6 characters. An
			// empty entry adds no line, so blank entries in vStr vanish. Each element must be a
			// String, or the cast fails.
			while (str.length() > charsPerLine) {
				sub = str.substring(charsPerLine);
				this.lines.addElement(str
						.substring(0, charsPerLine));
				str = sub;
			}
			if (str.length() > 0) {
				this.lines.addElement(str);
			}
		}
		lineCount = lines.size();
		// With offsetY 208 the body is 186 px tall, giving (186 - 8) / 18 = 9 visible lines.
		visibleLines = (bottomY - 8) / rowHeight;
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
		g.fillRect(leftMargin + contentWidth - 6, 14,
				6, 7);
		bodyImage = Image.createImage(offsetX, bottomY);
		g = bodyImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, bottomY);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2 - (offsetY - bottomY), 0);
		g.setColor(251, 247, 78);
		g.drawImage(endCapRight, offsetX - 15, bottomY - 15, 0);
		drawFlippedHorizontal(g, endCapRight, 0, bottomY - 15);
		// Negative y values clip the top rows of these corner images at the body image's top edge.
		drawFlippedVertical(g, endCapRight, offsetX - 15, 0 - (headerHeight - 17));
		drawFlippedBoth(g, tickImage, 1, 0 - (headerHeight - 18));
		g.drawRect(3, -1, offsetX - 7, bottomY - 3);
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

	void onKey(int keyCode) {
		switch (keyCode) {
		case GameCanvas.KEY_SOFT_RIGHT: {
			this.close();
			break;
		}
		case GameCanvas.KEY_DOWN: {
			// scrollTop stops where the last line reaches the bottom row, so 20 lines with 9
			// visible allow at most 11; with fewer lines than visibleLines it never moves.
			if (scrollTop + visibleLines < lineCount)
				scrollTop++;
			break;
		}
		case GameCanvas.KEY_UP: {
			if (scrollTop > 0)
				scrollTop--;
			break;
		}
		default:
		}
	}

	public void drawContent(Graphics g) {
		drawImageAligned(g, headerImage, 0, 0, headerHeight, 4, 0);
		if (this.title != null) {
			int w = g.getFont().stringWidth(this.title);
			g.setColor(251, 247, 78);
			// Centers the title over contentWidth + 10 px starting at leftMargin: a 40 px title
			// starts at 9 + (96 - 40) / 2 = 37.
			drawTextAligned(g, this.title, leftMargin + (contentWidth + 10 - w)
					/ 2, 5, headerHeight, 4, 0);
		}
		drawImageAligned(g, bodyImage, 0, 0, bottomY, 3, 0);
		g.setColor(0xff, 255, 255);
		// num is the smaller of the lines left and the rows available, so elementAt never runs
		// past the last line; line i sits at y = 9 + 18 * i.
		for (int i = 0, num = Math.min(lineCount - scrollTop, visibleLines); i < num; i++) {
			drawTextAligned(g,
					(String) lines.elementAt(scrollTop + i), leftMargin + 2,
					9 + i * rowHeight, bottomY, 3, 0);
		}
		g.setColor(0, 255, 255);
		if (scrollTop != 0) {
			drawTextAligned(g, "↑", offsetX - 19, 9, bottomY, 3, 0);
		}
		// This is the same test the down key uses, so the arrow shows exactly when another press
		// would scroll.
		if (scrollTop + visibleLines < lineCount)
			drawTextAligned(g, "↓", offsetX - 19,
					(visibleLines - 1) * rowHeight + 9, bottomY, 3, 0);

		drawImageAligned(g, backImage, offsetX - 30, bottomY - 14,
				bottomY, 3, 0);

	}

}
