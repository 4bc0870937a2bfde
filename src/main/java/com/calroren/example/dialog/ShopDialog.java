/*
 * A two-mode shop screen that buys from game.shopGoods and sells from the hero's inventory, paying
 * with and into playerData.stats[9]. The constructor pre-renders five off-screen strips (a top and
 * a list panel for each mode, plus a shared tab header), all sized from offsetX and offsetY.
 * drawContent lays these strips out on every call and adds the active list, cursor bar, scroll
 * arrows and the selected item's details. onKey switches mode, moves the cursor or calls trade.
 * Each mode keeps its own cursor and scroll, and the selected entry is always at index scroll +
 * cursor.
 */
package com.calroren.example.dialog;

import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopDialog extends Actor {
	/**
	 * Number of list rows that fit in the panel; cursors stay in 0..visibleRows-1 and scroll is
	 * the index of the first row shown.
	 */
	private final int visibleRows;
	private final int headerHeight;
	private final int topHeight;
	private final int panelHeight;
	private final int rowHeight;
	// item mode
	private final int buyMode = 0;
	private final int sellMode = 1;
	private int mode = buyMode;

	private boolean blink = false;

	Image headerImage;
	Image tabImage;
	Image buttonImage;
	Image backImage;
	Image scrollImage;
	Image cornerImage;
	Image backgroundImage;
	Image buyTopImage, buyPanelImage;
	Image sellTopImage, sellPanelImage;
	private int buyCursor, sellCursor;
	private int buyScroll, sellScroll;

	/**
	 * Width given to each mode's panel; onKey gives the active mode the full offsetX and sets the
	 * other to 0.
	 */
	private int buyWidth, sellWidth = 0;

	int buttonWidth;
	int buttonX;

	public ShopDialog(HeroSprite heroData, SceneManager stageScene,
			GameCanvas gameCanvas) {
		super(heroData, stageScene, gameCanvas);
		// The dialog opens in buy mode, and sellWidth is still 0 here, so the buy panel gets the
		// full width.
		buyWidth = offsetX - sellWidth;
		Graphics g = null;

		// Example: offsetY 208 gives panelHeight 120, topHeight 208-26-120 = 62, and visibleRows
		// (120-23)/18 = 5.
		panelHeight = offsetY * 120 / 208;
		headerHeight = 24 + 2;
		topHeight = offsetY - headerHeight - panelHeight;
		rowHeight = 18;
		visibleRows = (panelHeight - 23) / rowHeight;
		
		sellCursor = buyCursor = 0;
		sellScroll = buyScroll = 0;

		buttonImage = ImageCache.fetchImage(ResourceIndex
				.getOffset("mf1.png"));
		cornerImage = ImageCache.fetchImage(ResourceIndex
				.getOffset("mf2.png"));
		scrollImage = ImageCache.fetchImage(ResourceIndex
				.getOffset("mf3.png"));
		backgroundImage = ImageCache.fetchImage(ResourceIndex
				.getOffset("mb2.png"));
		tabImage = ImageCache.fetchImage(ResourceIndex.getOffset("mb3.png"));
		backImage = ImageCache
				.fetchImage(ResourceIndex.getOffset("back.png"));
		buyTopImage = sellTopImage = buyPanelImage = sellPanelImage = headerImage = null;

		buttonWidth = 38;
		buttonX = 9;

		
		buyTopImage = Image.createImage(offsetX, topHeight);
		g = buyTopImage.getGraphics();
		g.setColor(0x1E, 0x37, 0x38);
		g.fillRect(0, 0, offsetX, topHeight);
		g.drawImage(backgroundImage, (offsetX - backgroundImage.getWidth()) / 2, (offsetY - backgroundImage.getHeight()) / 2 - (offsetY - topHeight), 0);
		g.setColor(0xFB, 0xF7, 0x4E);

		g.drawImage(cornerImage, offsetX - 15, topHeight - 15, 0);
		drawFlippedHorizontal(g, cornerImage, 0, topHeight - 15);

		drawFlippedVertical(g, scrollImage, offsetX - 6, 0);
		drawFlippedBoth(g, scrollImage, 1, 0);
		g.drawRect(3, 0, offsetX - 7, topHeight - 4);
		g.setColor(0x1E, 0x37, 0x38);
		
		g.drawLine(2, 1, 4, 1);
		g.drawLine(offsetX - 5, 1, offsetX - 4, 1);
		
		sellTopImage = Image.createImage(offsetX, topHeight);
		g = sellTopImage.getGraphics();
		g.setColor(0x1E, 0x37, 0x38);
		g.fillRect(0, 0, offsetX, topHeight);
		// The sell top strip matches the buy strip except that the background is drawn mirrored
		// horizontally; the same holds for the two list panels.
		drawFlippedHorizontal(g, backgroundImage, (offsetX - backgroundImage.getWidth()) / 2, (offsetY - backgroundImage.getHeight()) / 2 - (offsetY - topHeight));
		g.setColor(0xFB, 0xF7, 0x4E);

		g.drawImage(cornerImage, offsetX - 15, topHeight - 15, 0);
		drawFlippedHorizontal(g, cornerImage, 0, topHeight - 15);

		drawFlippedVertical(g, scrollImage, offsetX - 6, 0);
		drawFlippedBoth(g, scrollImage, 1, 0);
		g.drawRect(3, 0, offsetX - 7, topHeight - 4);
		g.setColor(0x1E, 0x37, 0x38);
		
		g.drawLine(2, 1, 4, 1);
		g.drawLine(offsetX - 5, 1, offsetX - 4, 1);

		buyPanelImage = Image.createImage(offsetX, panelHeight);
		g = buyPanelImage.getGraphics();
		g.setColor(0x1E, 0x37, 0x38);
		g.fillRect(0, 0, offsetX, panelHeight);
		g.setColor(0xFB, 0xF7, 0x4E);
		g.drawImage(backgroundImage, (offsetX - backgroundImage.getWidth()) / 2, (offsetY - backgroundImage.getHeight()) / 2 - headerHeight, 0);
		// Draw panel border
		g.drawLine(3, 0, 3, panelHeight - 3);
		g.drawLine(offsetX - 4, 0, offsetX - 4, panelHeight - 3);
		g.drawImage(scrollImage, offsetX - 6, panelHeight - 4, 0);
		drawFlippedHorizontal(g, scrollImage, 1, panelHeight - 4);
		// A negative y puts the upper part of the flipped corner above the image, where it is
		// clipped, so only its lower edge shows.
		drawFlippedVertical(g, cornerImage, offsetX - 15, -9);

		
		sellPanelImage = Image.createImage(offsetX, panelHeight);
		g = sellPanelImage.getGraphics();
		g.setColor(0x1E, 0x37, 0x38);
		g.fillRect(0, 0, offsetX, panelHeight);
		g.setColor(0xFB, 0xF7, 0x4E);
		drawFlippedHorizontal(g, backgroundImage, (offsetX - backgroundImage.getWidth()) / 2, (offsetY - backgroundImage.getHeight()) / 2 - headerHeight);
		// Draw panel border
		g.drawLine(3, 0, 3, panelHeight - 3);
		g.drawLine(offsetX - 4, 0, offsetX - 4, panelHeight - 3);
		g.drawImage(scrollImage, offsetX - 6, panelHeight - 4, 0);
		drawFlippedHorizontal(g, scrollImage, 1, panelHeight - 4);
		drawFlippedVertical(g, cornerImage, offsetX - 15, -9);
		
		
		headerImage = Image.createImage(offsetX, headerHeight);
		g = headerImage.getGraphics();
		g.setColor(0x1E, 0x37, 0x38);
		g.fillRect(0, 0, offsetX, headerHeight);
		g.drawImage(backgroundImage, (offsetX - backgroundImage.getWidth()) / 2, (offsetY - backgroundImage.getHeight()) / 2, 0);
		g.drawImage(tabImage, offsetX - 58, 2, 0);
		// Double Button
		g.drawImage(buttonImage, buttonX, 0, 0);
		g.drawImage(buttonImage, buttonX + buttonWidth, 0, 0);
		drawFlippedHorizontal(g, buttonImage, buttonX + buttonWidth - 6, 0);
		drawFlippedHorizontal(g, buttonImage, buttonX + (buttonWidth * 2) - 6, 0);
		// Draw scroll border
		drawFlippedBoth(g, scrollImage, 1, 18);
		drawFlippedVertical(g, cornerImage, offsetX - 15, 17);

		g.setColor(0xFB, 0xF7, 0x4E);
		// Top border of each tab, inset 6 px on both sides.
		g.drawLine(buttonX + 6, 0, buttonX + 6 + buttonWidth - 12, 0);
		g.drawLine(buttonX + 6 + buttonWidth, 0, buttonX + 6 - 12 + (buttonWidth * 2), 0);
		// Border segments at y 20 to the left and right of the tabs. drawContent adds the segment
		// under the inactive tab only, so the active tab stays open onto the panel.
		g.drawLine(5, 20, buttonX, 20);
		g.drawLine(buttonX + (2 * buttonWidth), 20, offsetX - 15, 20);
		g.drawLine(3, 22, 3, 50);
		g.drawLine(offsetX - 4, 22, offsetX - 4, 50);
	}

	/**
	 * Buying deducts the price and adds one item, but only when the money covers it. Selling pays
	 * half the price (integer division) and consumes the item. It then pulls scroll and cursor
	 * back if the selected entry vanished. Example: 3 entries, scroll 0, cursor 2; the entry goes,
	 * so the count is 2 and index 2 equals the count, and the cursor moves to 1.
	 */
	private void trade() {
		int price = 0, itemId = 0, sellPrice = 0;
		ItemInfo info = null;
		int[] goods = game.shopGoods;
		// stats[9] holds the player's money
		if (buyMode == mode) {
			// Uses the same scroll + cursor index that drawContent highlights.
			info = database.getItem(goods[buyScroll + buyCursor]);
			price = info.price;
			sellPrice = (price == 0) ? 0 : price / 2;
			int balance = playerData.stats[9] - price;
			if (balance >= 0) {
				playerData.stats[9] -= price;
				playerData.addOneItem(goods[buyScroll + buyCursor]);
			}
		} else if (sellMode == mode) {
			// An empty inventory has nothing to sell; returning here avoids indexing an empty
			// list.
			if (0 == playerData.getItemCount()) {
				return;
			}
			itemId = playerData.getInventoryList()[sellScroll + sellCursor][0];
			info = database.getItem(itemId);
			price = info.price;
			sellPrice = (price == 0) ? 0 : price / 2;
			playerData.stats[9] += sellPrice;
			playerData.consumeItem(itemId);
			// With the cursor on the top row, scroll steps back once it equals the new count, so
			// the view never starts past the end.
			if (sellCursor == 0) {
				sellScroll = (sellScroll == playerData.getItemCount()
						&& sellScroll > 0 ? sellScroll - 1 : sellScroll);
			}
			if (sellScroll + sellCursor == playerData.getItemCount()) {
				sellCursor = (sellCursor == 0 ? 0 : sellCursor - 1);
			}
		}
	}

	public String getName() {
		return "buyDialog";
	}

	boolean isInputEnabled() {
		return true;
	}

	boolean isPaintable() {
		return true;
	}

	/**
	 * Digit keys 4, 6, 2, 8 and 5 each share a case with an arrow or fire key.
	 */
	public void onKey(int code) {
		int[] goods = game.shopGoods;
		switch (code) {
		case GameCanvas.KEY_LEFT:
		case GameCanvas.KEY_NUM4:
			// Switching mode keeps each mode's cursor and scroll, so returning to a tab restores
			// its selection.
			mode = sellMode;
			buyWidth = 0;
			sellWidth = offsetX - buyWidth;
			break;
		case GameCanvas.KEY_RIGHT:
		case GameCanvas.KEY_NUM6:
			mode = buyMode;
			sellWidth = 0;
			buyWidth = offsetX - sellWidth;
			break;
		case GameCanvas.KEY_UP:
		case GameCanvas.KEY_NUM2:
			if (sellMode == mode) {
				// At the top visible row the list scrolls instead, and it stops at 0.
				if (sellCursor == 0) {
					sellScroll = (sellScroll > 0 ? sellScroll - 1 : 0);
				}
				sellCursor = (sellCursor == 0 ? 0 : sellCursor - 1);
			} else if (buyMode == mode) {
				if (buyCursor == 0) {
					buyScroll = (buyScroll > 0 ? buyScroll - 1 : 0);
				}
				buyCursor = (buyCursor == 0 ? 0 : buyCursor - 1);
			}
			break;
		case GameCanvas.KEY_DOWN:
		case GameCanvas.KEY_NUM8:
			if (sellMode == mode) {
				// At the bottom visible row, the view scrolls while entries remain below it. The
				// cursor then advances only if it stays inside the panel and does not pass the
				// last entry. Example: 5 rows, 7 goods, scroll 0, cursor 4: Down gives scroll 1
				// with the cursor still 4, so index 5. Once scroll is 2, 2+5<7 fails and nothing
				// moves.
				if (sellCursor == (visibleRows - 1)) {
					sellScroll = (sellScroll + visibleRows < playerData
							.getInventoryList().length ? sellScroll + 1
							: sellScroll);
				}
				sellCursor = (sellCursor + 1 < visibleRows && sellCursor
						+ sellScroll < playerData.getInventoryList().length - 1 ? sellCursor + 1
						: sellCursor);
			} else {
				if (buyCursor == (visibleRows - 1)) {
					buyScroll = (buyScroll + visibleRows < goods.length ? buyScroll + 1
							: buyScroll);
				}
				buyCursor = (buyCursor + 1 < visibleRows
						&& buyCursor + buyScroll < goods.length - 1 ? buyCursor + 1
						: buyCursor);
			}
			break;
		case GameCanvas.KEY_FIRE:
		case GameCanvas.KEY_NUM5:
			trade();
			break;
		}
		// Outside the switch, so KEY_SOFT_RIGHT closes the dialog in either mode.
		if (code == GameCanvas.KEY_SOFT_RIGHT) {
			close();
		}
	}

	/**
	 * Draws the header and money, the tab labels, the active panel and list, the scroll arrows,
	 * then the top strip with the selected item's details. Later parts overlap earlier ones.
	 */
	public void drawContent(Graphics g) {
		// Draw header tab
		drawImageAligned(g, headerImage, 0, 0, headerHeight, 4, 0);
		g.setColor(0xFF, 0xFF, 0x00);
		drawTextAligned(g, playerData.stats[9] + "", offsetX - 43, 5,
				headerHeight, 4, 0);

		// blink flips on every call, so the active tab's label alternates between yellow and black
		// from one draw to the next.
		if (blink) {
			g.setColor(0xFB, 0xF7, 0x4E);
			blink = false;
		} else {
			g.setColor(0x00, 0x00, 0x00);
			blink = true;
		}

		if (progress == 4) {
			// Draw highlighting tab
			if (sellMode == mode) {
				drawTextAligned(g, "卖", buttonX + 15, 4, headerHeight,
						4, 0);
			} else {
				drawTextAligned(g, "买", buttonX + buttonWidth + 15, 4, headerHeight,
						4, 0);
			}
		}
		if (progress == 4) {
			// The inactive tab's label is drawn in brown and gets the y-20 border line under it.
			g.setColor(0x8C, 0x63, 0x2F);
			// Draw disable button tab
			if (sellMode == mode) {
				drawTextAligned(g, "买", buttonX + buttonWidth + 15, 4, headerHeight,
						4, 0);
				g.setColor(0xFB, 0xF7, 0x4E);
				g.drawLine(buttonX + buttonWidth, 20, buttonX + buttonWidth * 2, 20);
			} else {
				drawTextAligned(g, "卖", buttonX + 15, 4, headerHeight,
						4, 0);
				// Draw border-top selected
				g.setColor(0xFB, 0xF7, 0x4E);
				g.drawLine(buttonX, 20, buttonX + buttonWidth, 20);
			}
		}

		int[][] inventory = playerData.getInventoryList();
		int[] goods = game.shopGoods;
		if (sellMode == mode) {
			drawImageAligned(g, sellPanelImage, 0, headerHeight,
					sellWidth, 1, 0);
			g.setColor(0x00, 0xFF, 0xFF);
			String title = "拥有物品";
			// Centred within the panel: (sellWidth - titleWidth) / 2.
			int titleWidth = g.getFont().stringWidth(title);
			drawTextAligned(g, title,
					(sellWidth - titleWidth) / 2, headerHeight,
					sellWidth, 1, 0);
			// The highlight bar spans row sellCursor, with rows starting at headerHeight+18 and
			// text placed 3 px lower. Example: headerHeight 26, cursor 2 gives a bar at y 80.
			if (progress == 4 && sellMode == mode
					&& 0 != playerData.getItemCount()) {
				g.setColor(0x00, 0x96, 0xC8);
				g.fillRect(4, (headerHeight + 18) + sellCursor * rowHeight, sellWidth - 8, rowHeight);
				g.setColor(0xFF, 0xFF, 0x00);
			} else {
				// With no highlight (progress not 4, or an empty inventory), the list text is
				// drawn brown instead of yellow.
				g.setColor(0x96, 0x64, 0x00);
			}
			// Shows at most visibleRows entries from sellScroll, with the name at x 15 and the
			// count near the right edge.
			for (int i = sellScroll; i < (sellScroll + visibleRows)
					&& i < inventory.length; i++) {
				drawTextAligned(g, database.getItem(inventory[i][0]).name, 15,
						(headerHeight + 21) + (i - sellScroll) * rowHeight, sellWidth, 1, 0);
				drawTextAligned(g, String.valueOf(inventory[i][1]),
						sellWidth - 30, (headerHeight + 21)
								+ (i - sellScroll) * rowHeight, sellWidth, 1, 0);
			}
		} else {
			drawImageAligned(g, buyPanelImage, 0, headerHeight,
					buyWidth, 2, 0);
			g.setColor(0x00, 0xFF, 0xFF);
			String title = "商店物品";
			int titleWidth = g.getFont().stringWidth(title);
			drawTextAligned(g, title,
					(buyWidth - titleWidth) / 2, headerHeight,
					buyWidth, 2, 0);

			if (4 == progress && buyMode == mode) {
				g.setColor(0x00, 0x96, 0xC8);
				// sellWidth is 0 in buy mode, so the bar starts at x 4 as in sell mode.
				g.fillRect(sellWidth + 4, (headerHeight + 18) + buyCursor * rowHeight, buyWidth - 8, rowHeight);
				g.setColor(0xFF, 0xFF, 0x00);
			} else {
				g.setColor(0x96, 0x64, 0x00);
			}

			for (int i = buyScroll; i < buyScroll + visibleRows
					&& i < goods.length; i++) {
				ItemInfo item = database.getItem(goods[i]);
				// A goods id with no ItemInfo leaves its row blank but still takes up a row and a
				// cursor position.
				if (item != null) {
					drawTextAligned(g, item.name, 15,
							(headerHeight + 21) + (i - buyScroll) * rowHeight, buyWidth, 2, 0);
				}
			}
		}
		
		// Draw scrolling flag
		if (mode == sellMode) {
			g.setColor(0x00, 0xFF, 0xFF);
			// An up arrow on the first row shows when entries are hidden above; a down arrow on
			// the last row shows when entries remain below.
			if (sellScroll > 0)
				drawTextAligned(g, "↑", sellWidth - 15,
						(headerHeight + 21), sellWidth, 1, 0);
			if (sellScroll + visibleRows < inventory.length)
				drawTextAligned(g, "↓", sellWidth - 15,
						(headerHeight + 21) + (visibleRows - 1) * rowHeight, sellWidth, 1, 0);
		} else if (mode == buyMode) {
			g.setColor(0x00, 0xFF, 0xFF);
			if (buyScroll > 0)
				drawTextAligned(g, "↑", buyWidth - 15,
						(headerHeight + 21), buyWidth, 2, 0);
			if (buyScroll + visibleRows < goods.length)
				drawTextAligned(g, "↓", buyWidth - 15,
						(headerHeight + 21) + (visibleRows - 1) * rowHeight, buyWidth, 2, 0);
		}
		
		// Draw top and return
		if (mode == sellMode)
			drawImageAligned(g, sellTopImage, 0, 0, topHeight, 3, 0);
		else
			drawImageAligned(g, buyTopImage, 0, 0, topHeight, 3, 0);
		// Stays -1 when selling from an empty inventory; item details are drawn only if getItem
		// returns a non-null item.
		int itemId = -1;
		if (sellMode == mode && playerData.getItemCount() > 0) {
			itemId = playerData.getInventoryList()[sellScroll + sellCursor][0];
		} else if (buyMode == mode) {
			itemId = goods[buyScroll + buyCursor];
		}
		ItemInfo item = database.getItem(itemId);
		if (item != null) {
			g.setColor(0xFF, 0xFF, 0x00);
			drawTextAligned(g, item.description, 42, 10, topHeight, 3, 0);
			g.setColor(0x00, 0xFF, 0xFF);
			int price = item.price;
			// Same half-price rule as trade, e.g. price 15 sells for 7.
			int sellPrice = (price == 0) ? 0 : price / 2;
			drawTextAligned(g, "买 " + price + " ; " + "卖 " + sellPrice, 42, 30,
					topHeight, 3, 0);
			// The icon is loaded by name plus ".png", and only when iconImage is non-blank.
			if (item.iconImage != null && item.iconImage.trim().length() > 0) {
				Image image = ImageCache.fetchImage(ResourceIndex
						.getOffset(item.iconImage + ".png"));
				
				if (image != null) {
					drawImageAligned(g, image, 10, 16, topHeight, 3, 0);
				}
			}
			// The back image is drawn only together with an item's details.
			drawImageAligned(g, backImage, offsetX - 30, topHeight - 14, topHeight, 3, 0);
		}
	}
}
