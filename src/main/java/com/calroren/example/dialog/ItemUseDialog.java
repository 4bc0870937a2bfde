/*
 * Draws and drives a two-page inventory dialog: a status page (panelMode 1) and an item list page
 * (panelMode 2), both under one tabbed header. The constructor paints four background strips once:
 * header, list, bottom detail and full status. drawContent then copies those strips each frame and
 * lays text over them. onKey moves a window over the inventory with scrollOffset plus selectedRow,
 * and drawContent reads the same pair to place the highlight, the scroll arrows and the detail
 * panel. Tab highlights, the selection bar and the sprite animation are drawn only while progress
 * is 4.
 */
package com.calroren.example.dialog;

import com.calroren.example.resource.ItemInfo;
import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 道具使用（物品栏）对话框
 * 包含属性面板和物品列表两个页面，支持物品列表浏览和道具使用功能
 */
public class ItemUseDialog extends Actor {
	/**
	 * Height of one list row, used in visibleRows; drawContent spaces rows with the literal 18
	 * rather than this field.
	 */
	private final int rowHeight = 18;
	private final int originX = 0;
	/**
	 * Like bottomHeight, this initialiser reads offsetX only after super() has set it; the list
	 * highlight, row text and arrows are laid out against this width.
	 */
	private final int panelWidth = offsetX;
	/**
	 * This field initialiser runs after super() returns, so it needs offsetY to hold its
	 * value by then. Header 23 + listHeight + bottomHeight always add up to offsetY: on a
	 * 208-pixel screen that is 23 + 120 + 65.
	 */
	private final int bottomHeight = offsetY - 23 - offsetY * 120 / 208;
	/**
	 * 1 shows the status page and 2 the item page; any other value draws neither page body, only
	 * the header and the back icon.
	 */
	int panelMode;
	private int spriteY;
	private int spriteX;
	/**
	 * Inventory index shown in the top visible row, so the selected item is inventory[scrollOffset
	 * + selectedRow].
	 */
	private int scrollOffset;
	Sprite cursorSprite;
	private int lineGap;
	private int textInset;
	private int lineSpacing;
	/**
	 * Row inside the visible window, kept from 0 to visibleRows - 1.
	 */
	private int selectedRow;
	private int rowTopInset;
	private int listHeight;
	private int rowPadding;
	private int splitX;
	int tabWidth;
	int tabMargin;
	private int halfWidth;
	Image headerBackground;
	Image cornerIcon;
	Image tabIcon;
	Image scrollIcon;
	private boolean tabSwitched;
	Image headerImage;
	Image bottomImage;
	Image backImage;
	Image statusImage;
	Image listImage;
	private final int totalHeight;
	private final int headerHeight;
	private final int visibleRows;

	/**
	 * 构造函数，初始化道具使用对话框
	 * 设置界面布局、加载图片资源、预先绘制各面板背景
	 * 
	 * @param dialogId 用于创建属性面板中人物精灵的精灵
	 * @param type     对话框管理器
	 * @param owner    所属游戏画布
	 * @param x        初始显示模式，1为属性面板，2为道具列表
	 */
	public ItemUseDialog(HeroSprite dialogId, SceneManager type, GameCanvas owner, int x) {
		super(dialogId, type, owner);
		// Scales the list strip against a 208-pixel-tall layout, for example offsetY 208 gives 120
		// and offsetY 320 gives 38400 / 208 = 184.
		this.listHeight = offsetY * 120 / 208;
		this.headerHeight = 23;
		// Equals offsetY - 23, the whole area below the header, which the status strip fills as
		// one piece.
		this.totalHeight = this.listHeight + this.bottomHeight ;
		// Leaves 5 pixels above and below the rows; listHeight 120 gives 110 / 18 = 6 rows, and
		// the 2 leftover pixels stay empty.
		this.visibleRows = (this.listHeight - 5 - 5) / this.rowHeight;// 列表显示的行数
		this.selectedRow = 0;// 选择的行
		this.scrollOffset = 0;// 默认开始位置
		this.cursorSprite = null;

		this.headerBackground = ImageCache.fetchImage(ResourceIndex.getOffset("mb2.png"));
		this.cornerIcon = ImageCache.fetchImage(ResourceIndex.getOffset("mf2.png"));
		this.tabIcon = ImageCache.fetchImage(ResourceIndex.getOffset("mf1.png"));
		this.scrollIcon = ImageCache.fetchImage(ResourceIndex.getOffset("mf3.png"));
		this.backImage = ImageCache.fetchImage(ResourceIndex.getOffset("back.png"));
		this.headerImage = null;
		this.bottomImage = null;
		this.statusImage = null;
		this.listImage = null;

		this.tabWidth = 58;// Tab宽度
		this.tabMargin = 9;// 左边距
		this.panelMode = 1;// 显示模式，1为属性面板，2为道具列表
		this.tabSwitched = false;
		
		this.textInset = 15;
		this.lineGap = 9;
		this.rowPadding = 10;
		// Splits the status area, less rowPadding, into lineGap equal rows; totalHeight 185 gives
		// 175 / 9 = 19 pixels per row, and drawContent fills rows 0 to 8.
		this.lineSpacing = (this.totalHeight - this.rowPadding) / this.lineGap;
		// Centres a 15-pixel band inside each row and clamps to 0 when rows are shorter; 19-pixel
		// rows give (19 - 15) / 2 = 2.
		this.rowTopInset = (this.lineSpacing - this.textInset) / 2 < 0 ? 0 : (this.lineSpacing - this.textInset) / 2;
		this.halfWidth = offsetX / 2;
		// The left 40% of the width holds the sprite and the stat labels start at splitX + 10; an
		// offsetX of 176 gives 70.
		this.splitX = offsetX * 4 / 10;
		this.spriteX = (this.splitX - 40) / 2;
		// Centres a 40-pixel box over the first four status rows: with 19-pixel rows, 23 + (76 -
		// 40) / 2 = 41. spriteX centres it the same way in the left column.
		this.spriteY = this.headerHeight + (this.lineSpacing * 4 - 40) / 2;

		// Overrides the default of 1 set above, so the caller chooses which page opens first.
		this.panelMode = x;
		// The MIDP Sprite copy constructor takes the hero's frames, so this sprite can be moved
		// and animated here without moving the hero. The sequence shows each frame for two paints,
		// running from frame 2 down to 0.
		this.cursorSprite = new Sprite(dialogId);
		this.cursorSprite.setFrameSequence(new int[] { 2, 2, 1, 1, 0, 0 });

		// Fills with the panel colour first, so any part the centred background image does not
		// reach still matches the other strips.
		this.headerImage = Image.createImage(offsetX, this.headerHeight);
		Graphics graphics = this.headerImage.getGraphics();
		graphics.setColor(30, 55, 56);
		graphics.fillRect(0, 0, offsetX, this.headerHeight);
		// The background is centred on the whole screen. Each strip shifts it up by its own top
		// edge, so the slices line up when the strips are stacked. The bottom strip shifts by
		// offsetY - bottomHeight, and the list strip by 23.
		graphics.drawImage(this.headerBackground, (offsetX - this.headerBackground.getWidth()) / 2,
				(offsetY - this.headerBackground.getHeight()) / 2, 0);
		// Lays the tab graphics so the two tabs sit side by side from tabMargin, each tabWidth
		// wide, with the second drawing 6 pixels before each tab's right end.
		graphics.drawImage(this.tabIcon, this.tabMargin, 0, 0);
		graphics.drawImage(this.tabIcon, this.tabMargin + this.tabWidth, 0, 0);
		this.drawFlippedHorizontal(graphics, this.tabIcon, this.tabMargin + this.tabWidth - 6, 0);
		this.drawFlippedHorizontal(graphics, this.tabIcon, this.tabMargin + this.tabWidth * 2 - 6, 0);
		this.drawFlippedBoth(graphics, this.scrollIcon, 1, 18);
		this.drawFlippedVertical(graphics, this.cornerIcon, offsetX - 15, 17);
		graphics.setColor(251, 247, 78);
		// Yellow top edges of both tabs, inset 6 pixels at each end to meet the tab corner images.
		graphics.drawLine(this.tabMargin + 6, 0, this.tabMargin + 6 + this.tabWidth - 12, 0);
		graphics.drawLine(this.tabMargin + 6 + this.tabWidth, 0, this.tabMargin + 6 - 12 + this.tabWidth * 2, 0);
		// Baseline at y 20 only to the left of and to the right of the two tabs; drawContent
		// closes the gap under the inactive tab each frame, which leaves the active tab open.
		graphics.drawLine(5, 20, this.tabMargin, 20);
		graphics.drawLine(this.tabMargin + 2 * this.tabWidth, 20, offsetX - 15, 20);
		// Side borders of the frame, continued by the list strip's borders below.
		graphics.drawLine(3, 22, 3, 50);
		graphics.drawLine(offsetX - 4, 22, offsetX - 4, 50);
		this.bottomImage = Image.createImage(offsetX, bottomHeight);
		graphics = this.bottomImage.getGraphics();
		graphics.setColor(30, 55, 56);
		graphics.fillRect(0, 0, offsetX, bottomHeight);
		graphics.drawImage(this.headerBackground, (offsetX - this.headerBackground.getWidth()) / 2,
				(offsetY - this.headerBackground.getHeight()) / 2 - (offsetY - bottomHeight),
				0);
		graphics.setColor(251, 247, 78);
		graphics.drawImage(this.cornerIcon, offsetX - 15, bottomHeight - 15, 0);
		this.drawFlippedHorizontal(graphics, this.cornerIcon, 0, bottomHeight - 15);
		this.drawFlippedVertical(graphics, this.scrollIcon, offsetX - 6, 0);
		this.drawFlippedBoth(graphics, this.scrollIcon, 1, 0);
		// Frame around the detail area; the two short lines after it repaint its top corners in
		// the panel colour so it joins the borders of the list strip above.
		graphics.drawRect(3, 0, offsetX - 7, bottomHeight - 4);
		graphics.setColor(30, 55, 56);
		graphics.drawLine(2, 1, 4, 1);
		graphics.drawLine(offsetX - 5, 1, offsetX - 4, 1);
		this.listImage = Image.createImage(offsetX, this.listHeight);
		graphics = this.listImage.getGraphics();
		graphics.setColor(30, 55, 56);
		graphics.fillRect(0, 0, offsetX, this.listHeight);
		graphics.setColor(251, 247, 78);
		graphics.drawImage(this.headerBackground, (offsetX - this.headerBackground.getWidth()) / 2,
				(offsetY - this.headerBackground.getHeight()) / 2 - 23, 0);
		// The list strip's side borders run at the same x as the header's, so header and list read
		// as one frame.
		graphics.drawLine(3, 0, 3, this.listHeight - 3);
		graphics.drawLine(offsetX - 4, 0, offsetX - 4, this.listHeight - 3);
		graphics.drawImage(this.scrollIcon, offsetX - 6, this.listHeight - 4, 0);
		this.drawFlippedHorizontal(graphics, this.scrollIcon, 1, this.listHeight - 4);
		this.drawFlippedVertical(graphics, this.cornerIcon, offsetX - 15, -6);
		// The status page uses one strip covering both the list and bottom areas, since it has no
		// split.
		this.statusImage = Image.createImage(offsetX, totalHeight);
		graphics = this.statusImage.getGraphics();
		graphics.setColor(30, 55, 56);
		graphics.fillRect(0, 0, offsetX, totalHeight);
		this.drawFlippedHorizontal(graphics, this.headerBackground, (offsetX - this.headerBackground.getWidth()) / 2,
				(offsetY - this.headerBackground.getHeight()) / 2 - 23);
		graphics.setColor(251, 247, 78);
		graphics.drawImage(this.cornerIcon, offsetX - 15, totalHeight - 15, 0);
		this.drawFlippedHorizontal(graphics, this.cornerIcon, 0, totalHeight - 15);
		this.drawFlippedVertical(graphics, this.cornerIcon, offsetX - 15, -6);
		// Starts at y -3 so the top edge falls outside the image, leaving only the sides and
		// bottom, which join the header's borders.
		graphics.drawRect(3, -3, offsetX - 7, totalHeight+3 - 4);
	}

	/**
	 * 获取对话框名称标识
	 * 
	 * @return 对话框名称 "useDialog"
	 */
	public String getName() {
		return "useDialog";
	}

	/**
	 * 指示对话框是否可接受输入
	 * 
	 * @return 始终返回true，表示可接受输入
	 */
	boolean isInputEnabled() {
		return true;
	}

	/**
	 * 指示对话框是否可绘制
	 * 
	 * @return 始终返回true，表示可绘制
	 */
	boolean isPaintable() {
		return true;
	}

	/**
	 * 处理按键事件
	 * 根据当前面板模式和按键类型执行相应操作
	 * 
	 * @param keyCode 按键代码
	 */
	public void onKey(int keyCode) {
		// Up and Down only act on the item page; on the status page they are ignored.
		if (keyCode == GameCanvas.KEY_UP || keyCode == GameCanvas.KEY_NUM2) {
			if (this.panelMode == 2) {
				if (this.selectedRow == 0) {
					// Up at the top row scrolls the window one item back until scrollOffset is 0;
					// the row is then clamped at 0, so a press moves the cursor or the window.
					this.scrollOffset = this.scrollOffset > 0 ? this.scrollOffset - 1 : 0;
				}
				this.selectedRow = this.selectedRow == 0 ? 0 : this.selectedRow - 1;
			}
		} else if (keyCode == GameCanvas.KEY_DOWN || keyCode == GameCanvas.KEY_NUM8) {
			if (this.panelMode == 2) {
				// Down at the bottom row scrolls only while items remain below the window: with 10
				// items and 6 rows, scrollOffset 3 moves to 4, but at 4 it stays because 4 + 6 >=
				// 10.
				if (this.selectedRow == this.visibleRows - 1) {
					this.scrollOffset = this.scrollOffset + this.visibleRows >= playerData.getInventoryList().length ? this.scrollOffset : this.scrollOffset + 1;
				}
				// The row also stops on the last item when the list is shorter than the window,
				// for example with 3 items the row stops at 2.
				this.selectedRow = this.selectedRow + 1 >= this.visibleRows || this.selectedRow + this.scrollOffset >= playerData.getInventoryList().length - 1
						? this.selectedRow
						: this.selectedRow + 1;
			}
		} else if (keyCode == GameCanvas.KEY_FIRE || keyCode == GameCanvas.KEY_NUM5) {
			if (this.panelMode == 2) {
				int[][] itemArray = playerData.getInventoryList();
				if (itemArray == null || itemArray.length == 0) {
					return;
				}
				// Column 0 of an inventory entry is the item id; column 1 is the count shown in
				// the list.
				playerData.useInventoryItem(itemArray[this.scrollOffset + this.selectedRow][0]);
				if (this.selectedRow == 0) {
					// After use the list may shrink. If the selected item was the first visible
					// one and scrollOffset now equals getItemCount, the window steps back one
					// item.
					this.scrollOffset = this.scrollOffset == playerData.getItemCount() && this.scrollOffset > 0 ? this.scrollOffset - 1 : this.scrollOffset;
				}
				// If the selection now points one past the end, the row moves up: with 7 items,
				// scrollOffset 1 and row 5, using up the last item leaves 6, and 1 + 5 == 6 moves
				// the row to 4.
				if (this.scrollOffset + this.selectedRow == playerData.getItemCount()) {
					this.selectedRow = this.selectedRow == 0 ? 0 : this.selectedRow - 1;
				}
			}
		} else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
			// '*' closes as well.
			this.close();
		} else if (keyCode == GameCanvas.KEY_STAR) {
			this.close();
		} else if (keyCode == GameCanvas.KEY_LEFT || keyCode == GameCanvas.KEY_NUM4) {
			// Switching pages keeps scrollOffset and selectedRow, so the list reopens where it was
			// left.
			this.panelMode = 1;
		} else if (keyCode == GameCanvas.KEY_RIGHT || keyCode == GameCanvas.KEY_NUM6) {
			this.panelMode = 2;
		}
	}

	/**
	 * 绘制对话框内容
	 * 根据当前面板模式绘制相应的UI元素：属性面板或道具列表
	 * 
	 * @param graphics 图形上下文
	 */
	public void drawContent(Graphics graphics) {
		// Built on every frame; the status page reads entries 0 to 4, 6, 7, 8 and 10 of it.
		String[] heroStats = this.buildStatusLines();
		this.drawImageAligned(graphics, this.headerImage, 0, 0, 23, 4, 0);
		graphics.setColor(0, 255, 255);
		graphics.setColor(251, 247, 78);
		// The active tab's title is drawn in yellow.
		if (this.progress == 4) {
			if (this.panelMode == 1) {
				this.drawTextAligned(graphics, "状态查看", this.tabMargin + 6, 5, 23, 4, 0);
			} else {
				this.drawTextAligned(graphics, "物品使用", this.tabMargin + this.tabWidth + 6, 5, 23, 4, 0);
			}
		}
		// The inactive tab's title is drawn in brown, and the yellow line under it closes that tab
		// off from the panel.
		if (this.progress == 4) {
			graphics.setColor(140, 99, 47);
			if (this.panelMode == 1) {
				this.drawTextAligned(graphics, "物品使用", this.tabMargin + this.tabWidth + 6, 5, 23, 4, 0);
				graphics.setColor(251, 247, 78);
				graphics.drawLine(this.tabMargin + this.tabWidth, 20, this.tabMargin + this.tabWidth * 2, 20);
			} else {
				this.drawTextAligned(graphics, "状态查看", this.tabMargin + 6, 5, 23, 4, 0);
				graphics.setColor(251, 247, 78);
				graphics.drawLine(this.tabMargin, 20, this.tabMargin + this.tabWidth, 20);
			}
		}
		int[][] itemArray = playerData.getInventoryList();
		if (this.panelMode == 2) {
			this.drawImageAligned(graphics, this.listImage, originX, 23, this.panelWidth, 2, 0);
			graphics.setColor(0, 150, 200);
			if (this.progress == 4 && itemArray.length > 0) {
				// The highlight starts 5 pixels below the list strip's top, matching the margin in
				// visibleRows, and moves 18 pixels per row.
				graphics.fillRect(4, 23 + this.selectedRow * 18 + 5, this.panelWidth - 8, 18);
				graphics.setColor(255, 255, 0);
			}
			// Draws at most visibleRows entries from scrollOffset, showing name and count; entries
			// the database cannot resolve leave their row blank.
			for (int k = this.scrollOffset; k < itemArray.length && k < this.scrollOffset + this.visibleRows; ++k) {
				ItemInfo props = database.getItem(itemArray[k][0]);
				if (props != null) {
					this.drawTextAligned(graphics, new StringBuffer().append(props.name).append(" : ").toString(),
							15, 23 + (k - this.scrollOffset) * 18 + 8, this.panelWidth, 2, 0);
					this.drawTextAligned(graphics, String.valueOf(itemArray[k][1]), this.panelWidth - 30,
							23 + (k - this.scrollOffset) * 18 + 10, this.panelWidth, 2, 0);
				}
			}
			graphics.setColor(0, 255, 255);
			// The up arrow shows when items are hidden above the window, the down arrow when items
			// remain below it.
			if (this.scrollOffset > 0) {
				this.drawTextAligned(graphics, "↑", this.panelWidth - 15, 33, this.panelWidth, 2, 0);
			}
			if (this.scrollOffset + this.visibleRows < itemArray.length) {
				this.drawTextAligned(graphics, "↓", this.panelWidth - 15, 23 + (this.visibleRows - 1) * 18 + 10,
						this.panelWidth, 2, 0);
			}
		}
		if (this.panelMode == 2) {
			this.drawImageAligned(graphics, this.bottomImage, originX, 0,
					bottomHeight, 3, 0);
			if (0 != itemArray.length) {
				graphics.setColor(0, 255, 255);
				// The detail panel follows the same scrollOffset + selectedRow index as the
				// highlight.
				int itemId = itemArray[this.scrollOffset + this.selectedRow][0];
				ItemInfo props = database.getItem(itemId);
				if (props != null) {
					graphics.setColor(16776960);
					this.drawTextAligned(graphics, props.description, 42, 13, bottomHeight, 3, 0);
					graphics.setColor(0, 255, 255);
					int buyPrice = props.price;
					// Sell price is half the buy price with integer division, so a price of 25
					// shows a sell price of 12.
					int sellPrice = buyPrice == 0 ? 0 : buyPrice / 2;
					this.drawTextAligned(graphics,
							new StringBuffer().append("买 ").append(buyPrice).append(" ; 卖 ").append(sellPrice)
									.toString(),
							42, 33, bottomHeight, 3, 0);
					// The item picture is named by its iconImage plus ".png" and is skipped when
					// iconImage is blank.
					if (props.iconImage != null && props.iconImage.trim().length() > 0) {
						Image itemImage = ImageCache
								.fetchImage(ResourceIndex.getOffset(new StringBuffer().append(props.iconImage).append(".png")
										.toString()));
						if (itemImage != null) {
							this.drawImageAligned(graphics, itemImage, 10, 18, bottomHeight, 3, 0);
						}
					}
				}
			}
		} else if (this.panelMode == 1) {
			this.drawImageAligned(graphics, this.statusImage, originX, 0,
					totalHeight, 3, 0);
			graphics.setColor(0, 255, 255);
			// Rows 0 to 2 show stats 0 to 2 with values at splitX + 40, right of the sprite; row 3
			// shows stat 4.
			for (int i = 0; i < 3; ++i) {
				this.drawTextAligned(graphics, new StringBuffer().append(playerData.statNames[i]).append(" :")
						.toString(), this.splitX + 10, this.rowPadding / 2 + this.rowTopInset + i * this.lineSpacing,
						totalHeight, 3, 0);
				this.drawTextAligned(graphics, heroStats[i], this.splitX + 40,
						this.rowPadding / 2 + this.rowTopInset + i * this.lineSpacing, totalHeight, 3, 0);
			}
			this.drawTextAligned(graphics, new StringBuffer().append(playerData.statNames[4]).append(" :")
					.toString(), this.splitX + 10,
					this.rowPadding / 2 + this.rowTopInset + 3 * this.lineSpacing, totalHeight, 3, 0);
			this.drawTextAligned(graphics, heroStats[4], this.splitX + 40,
					this.rowPadding / 2 + this.rowTopInset + 3 * this.lineSpacing, totalHeight, 3, 0);
			// From row 4 the text starts at x 15 and runs below the sprite; row 4 also puts stat 6
			// in the right half.
			this.drawTextAligned(graphics,
					new StringBuffer().append(playerData.statNames[3]).append(" : ").append(heroStats[3])
							.toString(),
							15, this.rowPadding / 2 + this.rowTopInset + 4 * this.lineSpacing, totalHeight, 3, 0);
			this.drawTextAligned(graphics,
					new StringBuffer().append(playerData.statNames[6]).append(" : ").append(heroStats[6])
							.toString(),
					offsetX - this.halfWidth + 15, this.rowPadding / 2 + this.rowTopInset + 4 * this.lineSpacing, totalHeight, 3,
					0);
			this.drawTextAligned(graphics,
					new StringBuffer().append(playerData.statNames[7]).append(" : ").append(heroStats[7])
							.toString(),
					15, this.rowPadding / 2 + this.rowTopInset + 5 * this.lineSpacing, totalHeight, 3,
					0);
			this.drawTextAligned(graphics,
					new StringBuffer().append(playerData.statNames[10]).append(" : ").append(heroStats[10])
							.toString(),
					15, this.rowPadding / 2 + this.rowTopInset + 6 * this.lineSpacing, totalHeight, 3,
					0);
			this.drawTextAligned(graphics,
					new StringBuffer().append(playerData.statNames[8]).append(" : ").append(heroStats[8])
							.toString(),
					15, this.rowPadding / 2 + this.rowTopInset + 7 * this.lineSpacing, totalHeight, 3,
					0);
			// The last row, row 8, shows the first scene title from the owner, which must be a
			// GameScreen.
			this.drawTextAligned(graphics, new StringBuffer().append("位置 : ").append(((GameScreen) this.owner).sceneTitle[0]).toString(),
					15, this.rowPadding / 2 + this.rowTopInset + 8 * this.lineSpacing, totalHeight, 3, 0);
			// The sprite advances one frame per paint only while progress is 4, so it stays still
			// during other progress values.
			if (this.progress == 4) {
				this.cursorSprite.nextFrame();
				this.cursorSprite.setPosition(this.spriteX + 5, this.spriteY);
				this.cursorSprite.paint(graphics);
			}
		}
		// The back icon is drawn on every page, after everything else.
		this.drawImageAligned(graphics, this.backImage, offsetX - 30, bottomHeight - 14, bottomHeight, 3,
				0);
	}
}
