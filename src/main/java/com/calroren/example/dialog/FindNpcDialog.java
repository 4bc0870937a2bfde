/*
 * Shows the current scene map's interactable objects as a scrolling list, lets the player mark one
 * as the map target, and describes the object under the cursor. The constructor prerenders three
 * panel images (header, list, bottom) once; drawContent then lays them out with the row text,
 * cursor highlight, scroll arrows and details on each paint. cursorIndex is the row within the
 * visible window and scrollOffset the first listed index, so onKey, the select key and the details
 * all address the item at scrollOffset + cursorIndex. The list and the selection triple are read
 * from the GameScreen singleton on every key press and paint.
 */
package com.calroren.example.dialog;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.example.rpg.sprite.GameSprite;
import com.calroren.example.rpg.sprite2.NpcSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

public class FindNpcDialog extends Actor {

	
	/**
	 * Copied from offsetX when field initializers run, after the superclass constructor; later
	 * changes to offsetX do not reach it, while the panel images use offsetX directly.
	 */
	private final int dialogWidth = offsetX;
	private final int listHeight;
	private final int headerHeight;
	private final int bottomHeight;
	private final int rowHeight;
	private final int visibleRows;//可见的位置
	private int cursorIndex;//光标
	private int scrollOffset;//滚动值

	Image headerImage;
	Image backImage;
	Image bottomImage;
	Image listImage;
	Image logoImage;
	Image tickImage;
	Image endCapRight;
	Image endCapLeft;
	Sprite cursorSprite = null;
	int leftMargin;
	int tabWidth;

	public FindNpcDialog(HeroSprite heroMale, SceneManager manager,GameCanvas owner) {
		super( heroMale,manager, owner);
		// With offsetY 208 the list is 208 * 120 / 208 = 120 px tall, the bottom panel 208 - 23 -
		// 120 = 65 px, and visibleRows is (120 - 10) / 18 = 6.
		listHeight = offsetY * 120 / 208;
		headerHeight = 23;
		bottomHeight = offsetY - headerHeight - listHeight;
		rowHeight = 18;
		// Integer division drops a partial row, and 10 px of the list height are not counted
		// toward rows.
		visibleRows = (listHeight - 10) / rowHeight;
		cursorIndex = 0;
		scrollOffset = 0;
		cursorSprite = null;
		logoImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("mb2.png"));
		endCapRight = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf2.png"));
		endCapLeft = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf1.png"));
		tickImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("mf3.png"));
		backImage = ImageCache
		.fetchImage(ResourceIndex.getOffset("back.png"));
		
		headerImage = null;
		bottomImage = null;
		listImage = null;
		tabWidth = 58;
		leftMargin = 9;
		// Builds a separate sprite from heroMale; the frame sequence shows frames 2, 1 and 0 twice
		// each, so the hero's image needs at least three raw frames.
		cursorSprite = new Sprite(heroMale);
		cursorSprite.setFrameSequence(new int[] { 2, 2, 1, 1, 0, 0, });
		headerImage = Image.createImage(offsetX, headerHeight);
		Graphics g = headerImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, headerHeight);
		// The logo goes where a logo centered on an offsetX by offsetY area would fall; each panel
		// shifts it by its own top edge (0 here, offsetY - bottomHeight for the bottom panel, 23
		// for the list), so the three pieces line up as one image.
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2, 0);
		g.drawImage(endCapLeft, leftMargin, 0, 0);
		drawFlippedHorizontal(g, endCapLeft, leftMargin + tabWidth - 6, 0);
		drawFlippedBoth(g, tickImage, 1, 18);
		drawFlippedVertical(g, endCapRight, offsetX - 15, 17);
		g.setColor(251, 247, 78);
		g.drawLine(leftMargin + 6, 0, leftMargin + 6 + tabWidth - 12, 0);
		g.drawLine(5, 20, leftMargin, 20);
		g.drawLine(leftMargin + 2 * tabWidth, 20, offsetX - 15, 20);
		g.drawLine(3, 22, 3, 50);
		g.drawLine(offsetX - 4, 22, offsetX - 4, 50);
		bottomImage = Image.createImage(offsetX, bottomHeight);
		g = bottomImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, bottomHeight);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2 - (offsetY - bottomHeight), 0);
		g.setColor(251, 247, 78);
		g.drawImage(endCapRight, offsetX - 15, bottomHeight - 15, 0);
		drawFlippedHorizontal(g, endCapRight, 0, bottomHeight - 15);
		drawFlippedVertical(g, tickImage, offsetX - 6, 0);
		drawFlippedBoth(g, tickImage, 1, 0);
		g.drawRect(3, 0, offsetX - 7, bottomHeight - 4);
		g.setColor(30, 55, 56);
		g.drawLine(2, 1, 4, 1);
		g.drawLine(offsetX - 5, 1, offsetX - 4, 1);
		listImage = Image.createImage(offsetX, listHeight);
		g = listImage.getGraphics();
		g.setColor(30, 55, 56);
		g.fillRect(0, 0, offsetX, listHeight);
		g.setColor(251, 247, 78);
		g.drawImage(logoImage, (offsetX - logoImage.getWidth()) / 2,
				(offsetY - logoImage.getHeight()) / 2 - 23, 0);
		g.drawLine(3, 0, 3, listHeight - 3);
		g.drawLine(offsetX - 4, 0, offsetX - 4, listHeight - 3);
		g.drawImage(tickImage, offsetX - 6, listHeight - 4, 0);
		drawFlippedHorizontal(g, tickImage, 1, listHeight - 4);
		// At y = -6 the top six rows of the end cap fall outside the list image and are clipped.
		drawFlippedVertical(g, endCapRight, offsetX - 15, 0 - 6);

	}

	public String getName() {
		return "FindNpcDialog";
	}

	boolean isInputEnabled() {
		return true;
	}

	boolean isPaintable() {
		return true;
	}

	/**
	 * Arrow keys pair with number keys: up with 2, down with 8, fire with 5 for select. The right
	 * soft key closes.
	 */
	public void onKey(int keyCode) {
		switch (keyCode) {
		case GameCanvas.KEY_UP:
		case Canvas.KEY_NUM2:
			// Up on the top row scrolls back one item instead of moving the cursor, and never goes
			// below offset 0.
			if (cursorIndex == 0)
				scrollOffset = (scrollOffset > 0 ? scrollOffset - 1 : 0);
			cursorIndex = (cursorIndex == 0 ? 0 : cursorIndex - 1);
			break;
		case GameCanvas.KEY_DOWN:
		case Canvas.KEY_NUM8:
			// Example with 8 items and 6 visible rows: the cursor walks to row 5. The next press
			// scrolls to offset 1 (0 + 6 < 8) and keeps the cursor there, selecting item 6. One
			// more press gives offset 2 and item 7. After that 2 + 6 < 8 fails and nothing moves.
			if (cursorIndex == visibleRows - 1)
				scrollOffset = (scrollOffset + visibleRows < GameScreen.getInstance().sceneMap.interactables
						.size() ? scrollOffset + 1 : scrollOffset);
			// The cursor moves only if a row remains in the window and a further item exists; on
			// an empty list size() - 1 is -1, so it stays at 0.
			cursorIndex = (cursorIndex + 1 < visibleRows
					&& cursorIndex + scrollOffset < GameScreen.getInstance().sceneMap.interactables
							.size() - 1 ? cursorIndex + 1 : cursorIndex);
			break;
		case GameCanvas.KEY_FIRE:
		case Canvas.KEY_NUM5: {
			// selecting the current target again clears it; an empty list has nothing to select
			Vector row = GameScreen.getInstance().sceneMap.interactables;
			Object sp = row.size() > scrollOffset + cursorIndex ? row.elementAt(scrollOffset + cursorIndex) : null;
			if (sp != null) {
				// Elements of any other type are skipped, and the selection stays as it was.
				if (sp instanceof GameSprite) {
					// target holds x, y and a match key. The key is getId() for GameSprite and
					// refPixelY for NpcSprite, and -1 in all three slots means no target.
					// drawContent marks rows with the same keys, so change both together.
					if (GameScreen.getInstance().sceneMap.selection[2] == ((GameSprite)sp)
							.getId()) {
						GameScreen.getInstance().sceneMap.selection[0] = -1;
						GameScreen.getInstance().sceneMap.selection[1] = -1;
						GameScreen.getInstance().sceneMap.selection[2] = -1;
					} else {
						GameScreen.getInstance().sceneMap.selection[0] = ((GameSprite)sp)
								.getX();
						GameScreen.getInstance().sceneMap.selection[1] = ((GameSprite)sp)
								.getY();
						GameScreen.getInstance().sceneMap.selection[2] = ((GameSprite)sp)
								.getId();
					}
				} else if (sp instanceof NpcSprite) {
					if (GameScreen.getInstance().sceneMap.selection[2] == ((NpcSprite)sp).refPixelY) {
						GameScreen.getInstance().sceneMap.selection[0] = -1;
						GameScreen.getInstance().sceneMap.selection[1] = -1;
						GameScreen.getInstance().sceneMap.selection[2] = -1;
					} else {
						GameScreen.getInstance().sceneMap.selection[0] = ((NpcSprite)sp)
								.getX();
						GameScreen.getInstance().sceneMap.selection[1] = ((NpcSprite)sp)
								.getY();
						GameScreen.getInstance().sceneMap.selection[2] = ((NpcSprite)sp).refPixelY;
					}
				}
			}
			break;
		}
		case GameCanvas.KEY_SOFT_RIGHT:
			close();
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the header, the list and the bottom panel in that order; all text for a panel is
	 * drawn after that panel's image, so it stays on top of it.
	 */
	public void drawContent(Graphics g) {
		drawImageAligned(g, headerImage, 0, 0, headerHeight, 4, 0);
		g.setColor(0, 255, 255);
		g.setColor(251, 247, 78);
		// The title and the underline under the second tab appear only when progress equals 4; the
		// panels and rows are drawn regardless.
		if (progress == 4)
			drawTextAligned(g, "地图寻址", leftMargin + 6, 5, 23, 4, 0);
		if (progress == 4) {
			g.setColor(0x8c, 0x63, 0x2f);
			g.setColor(251, 247, 78);
			g.drawLine(leftMargin + tabWidth, 20, leftMargin + tabWidth
					+ tabWidth, 20);
		}
		Vector row = GameScreen.getInstance().sceneMap.interactables;
		drawImageAligned(g, listImage, 0, 23, dialogWidth, 2, 0);
		g.setColor(0,150,200);
		if (progress == 4 && row.size() > 0) {
			// The highlight is one 18 px row starting 5 px into the list, so cursorIndex 2 puts
			// its top at 23 + 36 + 5 = 64. It is skipped on an empty list. The yellow set next is
			// the color used for the row text below.
			g.fillRect(4, 23 + cursorIndex * rowHeight + 5, dialogWidth - 8, rowHeight);
			g.setColor(0xff, 0xff, 0);

		}		
		String target = null;
		String desc = null;
		// Draws at most visibleRows items starting at scrollOffset; each row's text sits 3 px
		// below its highlight top, at 23 + (i - scrollOffset) * 18 + 8.
		for (int i = scrollOffset; i < row.size()
				&& i < scrollOffset + visibleRows; i++) {
			Object loc = row.elementAt(i);
			target = null;
			desc = null;
			if (loc instanceof GameSprite) {
				target = ((GameSprite) loc).getName();
				desc = (GameScreen.getInstance().sceneMap.selection[2] == ((GameSprite) loc).getId() ? "已设定寻址"
						: null);
			} else if (loc instanceof NpcSprite) {
				// Exits are listed by the title of their destination, which the scene map looks up
				// from the sprite's text field.
				target = "前往" + GameScreen.getInstance().sceneMap.getSceneTitle(((NpcSprite) loc).text);
				desc = (GameScreen.getInstance().sceneMap.selection[2] == ((NpcSprite) loc).refPixelY ? "已设定寻址"
						: null);
			}
			if (target != null)
				drawTextAligned(g, target + "",  15, 23 + (i - scrollOffset)
						* rowHeight + 8, dialogWidth, 2, 0);
			if (desc != null)
				drawTextAligned(g, desc, dialogWidth - 75, 23 + (i - scrollOffset)* rowHeight + 8, dialogWidth, 2, 0);
		}

		g.setColor(0, 255, 255);
		// The arrows use the scrolling tests: up while items lie above the window, down while
		// scrollOffset + visibleRows < size, which is the same check onKey makes before scrolling
		// down.
		if (scrollOffset > 0)
			drawTextAligned(g, "↑", dialogWidth - 15,  33,  dialogWidth, 2, 0);
		if (scrollOffset + visibleRows < row.size())
			drawTextAligned(g, "↓",dialogWidth - 15, 23 + (visibleRows - 1)* rowHeight + 10, dialogWidth, 2, 0);
		// bottom image
		drawImageAligned(g, bottomImage, 0, 0, bottomHeight, 3, 0);
		// Details come from the object under the cursor, the same index the select key uses; an
		// empty list shows none.
		Object loc = row.size() > scrollOffset + cursorIndex ? row.elementAt(scrollOffset + cursorIndex) : null;
		if (loc != null) {
			if (loc instanceof GameSprite) {
				g.setColor(0xffff00);
				drawTextAligned(g, ((GameSprite) loc).getName(),
						22,
						13, bottomHeight, 3, 0);
				g.setColor(0, 255, 255);
				drawTextAligned(g, "位置： ",  22, 33, bottomHeight, 3, 0);
				// Shows getRefPixelX and getRefPixelY, not the getX and getY values that the
				// select key stores as the target.
				target = "X=" + ((GameSprite) loc).getRefPixelX() + "，Y=" + ((GameSprite) loc).getRefPixelY();
				drawTextAligned(g, target, 52, 34, bottomHeight, 3, 0);
			} else if (loc instanceof NpcSprite) {
				g.setColor(0xffff00);
				drawTextAligned(g, "出口，前往 [ "
			+ GameScreen.getInstance().sceneMap.getSceneTitle(((NpcSprite) loc).text)
			+ " ] ",  22, 13, bottomHeight, 3, 0);
				 g.setColor(0, 255, 255);
				 drawTextAligned(g, "位置： ",  22, 33, bottomHeight, 3, 0);
				 target = "X=" + ((NpcSprite) loc).getRefPixelX() + "，Y=" + ((NpcSprite) loc).getRefPixelY();
					drawTextAligned(g, target,  52, 34, bottomHeight, 3, 0);
								
			}
		}

		drawImageAligned(g, backImage, offsetX-30,
				bottomHeight - 14, bottomHeight, 3, 0);
	}

	
	
}
