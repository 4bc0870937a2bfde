/*
 * Draws and drives the pause menu: six actions laid out as a two-row, three-column grid, chosen
 * with the arrow or number keys and run with fire. The cursor is stored as selectedRow and
 * selectedColumn, and onKey recomputes selectedIndex from them after each key. That index picks
 * both the label shown and the action runMenuAction performs. Save and load run on background
 * threads; busyState makes drawContent show a progress message instead of the menu until the
 * thread closes the dialog.
 */
package com.calroren.example.dialog;

import com.calroren.example.resource.ResourceIndex;
import com.calroren.example.rpg.GameScreen;
import com.calroren.example.rpg.HeroSprite;
import com.calroren.example.rpg.MenuScreen;
import com.calroren.example.rpg.RPGMIDlet;
import com.calroren.example.store.GameRecord;
import com.calroren.example.store.GameStorage;
import com.calroren.ui.GameCanvas;
import com.calroren.ui.ImageCache;
import com.calroren.ui.SceneManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏暂停菜单对话框类
 * 提供游戏暂停时的主菜单界面，包括返回游戏、保存进度、读取进度、重新开始、帮助和退出游戏等功能
 * 菜单选项以两行三列排列，支持按键导航选择
 * 
 * @see BaseDialog
 * @see MenuScreen
 * @see GameScreen
 */
public class PauseMenuDialog extends Actor {
	private String[] menuLabels;
	int panelWidth;
	private int selectedIndex;
	int busyState;
	Image iconImage;
	Image labelImage;
	Image slotIcon;
	int originY;
	Image panelImage;
	Image helpArrow;
	private Image headerImage;
	private int headerHeight;
	private int rowSpacing;
	Image slotArrow;
	int panelHeight;
	private int selectedColumn;
	Image backImage;
	private int selectedRow;
	Image loadArrow;
	Image loadIcon;
	private int headerWidth;
	private int columnSpacing;
	int originX;

	/**
	 * PauseMenuDialog的构造函数
	 * 初始化暂停菜单的UI元素和位置信息，设置菜单标签和布局参数
	 * 
	 * @param playerSprite 玩家精灵对象
	 * @param screenManager 对话框管理器
	 * @param gameCanvas 游戏画布
	 */
	public PauseMenuDialog(HeroSprite playerSprite, com.calroren.example.dialog.SceneManager screenManager, GameCanvas gameCanvas) {
		super(playerSprite, screenManager, gameCanvas);
		// Fixed panel size, centred from the screen size in the next lines; with offsetX 176 and
		// offsetY 208 the origin is (25, 51).
		this.panelWidth = 126;
		this.panelHeight = 105;
		this.originX = (offsetX - this.panelWidth) / 2;
		this.originY = (offsetY - this.panelHeight) / 2;
		// Labels in grid order, row 0 then row 1, so label index equals selectedRow * 3 +
		// selectedColumn.
		this.menuLabels = new String[] { "返      回", "保存进度", "读取进度", "重新开始",
				"帮      助", "退出游戏" };
		this.selectedIndex = 0;
		this.selectedRow = 0;
		this.selectedColumn = 0;
		// Pixel steps between grid cells, matching the selection rectangle drawn in drawContent.
		this.columnSpacing = 37;
		this.rowSpacing = 34;
		this.headerImage = null;
		this.headerHeight = 24;
		this.headerWidth = 70;
		// 0 shows the menu, 1 shows the saving message and 2 the loading message.
		this.busyState = 0;

		this.panelImage = ImageCache.fetchImage(ResourceIndex.getOffset("mb1.png"));
		this.labelImage = ImageCache.fetchImage(ResourceIndex.getOffset("ms1.png"));
		this.slotIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms8.png"));
		this.slotArrow = ImageCache.fetchImage(ResourceIndex.getOffset("ms9.png"));
		this.loadIcon = ImageCache.fetchImage(ResourceIndex.getOffset("ms10.png"));
		this.loadArrow = ImageCache.fetchImage(ResourceIndex.getOffset("ms11.png"));
		this.helpArrow = ImageCache.fetchImage(ResourceIndex.getOffset("ms12.png"));
		this.iconImage = ImageCache.fetchImage(ResourceIndex.getOffset("mf1.png"));
		this.backImage = ImageCache.fetchImage(ResourceIndex.getOffset("back.png"));
		// A small corner panel built once here and drawn each frame at the top right as the
		// continue label's background.
		this.headerImage = Image.createImage(this.headerWidth, this.headerHeight);
		Graphics gfx = this.headerImage.getGraphics();
		gfx.setColor(30, 55, 56);
		gfx.fillRect(0, 0, this.headerWidth, this.headerHeight);
		gfx.drawImage(this.iconImage, 1, 1, 0);
		gfx.setColor(251, 247, 78);
		gfx.drawLine(6, 1, this.headerWidth - 3, 1);
		gfx.drawLine(1, 5, 1, this.headerHeight - 3);
	}

	/**
	 * 执行菜单选项对应的操作
	 * 
	 * @param menuIndex 菜单选项索引
	 */
	private void runMenuAction(int menuIndex) {
		switch (menuIndex) {
		case 0:
			// Sets the GameScreen's menu dialog idle before pushing it, so it opens in that state.
			GameScreen.getInstance().menuDialog.setState(BaseDialog.STATE_IDLE);
			this.manager.pushScreen(GameScreen.getInstance().menuDialog);
			break;
		case 1:
			// Sets busyState and repaints before starting the thread, so the saving message shows
			// while the save runs.
			this.busyState = 1;
			this.owner.repaint();
			new Thread() {
				public void run() {
					GameRecord record = ((GameScreen) PauseMenuDialog.this.owner).saveState();
					// Save and load share the one record key; the old record is deleted before the
					// new one is saved.
					GameStorage.deleteGameRecord("mzmTaskName");
					GameStorage.saveRecord("mzmTaskName", record);
					GameScreen.getInstance().itemDialog.progress = -1;
					GameScreen.getInstance().itemDialog.setState(BaseDialog.STATE_VISIBLE);
					// busyState is cleared only after the save finishes, and the dialog then
					// closes itself.
					PauseMenuDialog.this.busyState = 0;
					PauseMenuDialog.this.close();
				}
			}.start();
			break;
		case 2:
			this.busyState = 2;
			this.owner.repaint();
			new Thread() {
				public void run() {
					// Reads the same key the save writes and hands the record to the GameScreen
					// before closing.
					GameRecord record = GameStorage.loadRecord("mzmTaskName");
					((GameScreen) PauseMenuDialog.this.owner).loadState(record);
					GameScreen.getInstance().itemDialog.progress = -1;
					PauseMenuDialog.this.busyState = 0;
					PauseMenuDialog.this.close();
				}
			}.start();
			break;
		case 3:
			MenuScreen menu = new MenuScreen(RPGMIDlet.instance);
			// SceneManager here is the imported com.calroren.ui class, which shadows the
			// same-package type the constructor takes; the menu is loaded, then switched to, then
			// resumed, in that order.
			SceneManager cm = GameScreen.getInstance().sceneManager;
			cm.loadScreen(menu, null);
			cm.switchToNext();
			cm.resumeCurrent();
			break;
		case 4:
			String help = "使用方向键或2、4、6、8按键控制行走方向，确认或5按键代表确认和普通攻击，左软键呼出菜单，右软键关闭菜单，在学习技能和变身后，1键使用技能，3键进行变身。游戏菜单中特别提供有‘任务提示’和‘地图寻址’功能，方便玩家查找。";
			Vector v = new Vector();
			v.addElement(help);
			// The help text is wrapped in a one-element Vector for HelpDialog, which is pushed
			// above this dialog.
			this.manager.pushScreen(new HelpDialog(this.manager, this.owner, v, "帮    助"));
			break;
		case 5:
			// Ends the MIDlet at once with no save.
			RPGMIDlet.instance.notifyDestroyed();
			break;
		}
	}

	/**
	 * 获取对话框的唯一标识名称
	 * 
	 * @return 对话框名称，固定为"menuDialog"
	 */
	public String getName() {
		return "menuDialog";
	}

	/**
	 * 指示该对话框是否可接收用户输入
	 * 
	 * @return 始终返回true
	 */
	boolean isInputEnabled() {
		return true;
	}

	/**
	 * 指示该对话框是否可被绘制到屏幕上
	 * 
	 * @return 始终返回true
	 */
	boolean isPaintable() {
		return true;
	}

	/**
	 * 处理用户键盘输入事件
	 * 支持方向键导航、确认键选择、返回键退出等操作
	 * 
	 * @param keyCode 按下的键码值
	 */
	void onKey(int keyCode) {
		if (keyCode == GameCanvas.KEY_DOWN || keyCode == GameCanvas.KEY_NUM8) {
			// Rows wrap between 0 and 1, and the left and right keys below wrap columns through 0
			// to 2.
			this.selectedRow = this.selectedRow + 1 > 1 ? 0 : this.selectedRow + 1;
		} else if (keyCode == GameCanvas.KEY_UP || keyCode == GameCanvas.KEY_NUM2) {
			this.selectedRow = this.selectedRow - 1 < 0 ? 1 : this.selectedRow - 1;
		} else if (keyCode == GameCanvas.KEY_LEFT || keyCode == GameCanvas.KEY_NUM4) {
			this.selectedColumn = this.selectedColumn - 1 < 0 ? 2 : this.selectedColumn - 1;
		} else if (keyCode == GameCanvas.KEY_RIGHT || keyCode == GameCanvas.KEY_NUM6) {
			this.selectedColumn = this.selectedColumn + 1 > 2 ? 0 : this.selectedColumn + 1;
		} else if (keyCode == GameCanvas.KEY_FIRE || keyCode == GameCanvas.KEY_NUM5) {
			this.runMenuAction(this.selectedIndex);
		}
		// Recomputed after every key, so fire always acts on the cell left by the previous key;
		// row 1, column 2 gives index 5, exit.
		this.selectedIndex = this.selectedRow * 3 + this.selectedColumn;
		// The right soft key closes the dialog after the index update.
		if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {
			this.close();
		}
	}

	/**
	 * 绘制菜单对话框的具体内容
	 * 
	 * @param canvas 图形上下文，用于实际绘制操作
	 */
	protected void drawContent(Graphics canvas) {
		// While a save or load thread runs, only its message is drawn, in place of the whole menu.
		if (this.busyState == 1) {
			canvas.drawString("正在保存....", 50, this.owner.height / 2, 0);
		} else if (this.busyState == 2) {
			canvas.drawString("正在读取记录....", 50, this.owner.height / 2, 0);
		} else {
			canvas.drawImage(this.panelImage, this.originX, this.originY, 0);
			if (this.progress == 4) {
				canvas.setColor(251, 247, 78);
				// Outlines the selected cell 26 pixels square, stepping columnSpacing across and
				// rowSpacing down from the panel's first cell.
				canvas.drawRect(this.originX + 13 + this.selectedColumn * this.columnSpacing,
						this.originY + 31 + this.selectedRow * this.rowSpacing, 26, 26);
				// The selected label is written across the panel's top bar.
				canvas.drawString(this.menuLabels[this.selectedIndex], this.originX + 40, this.originY + 6, 0);
			}
			this.drawImageAligned(canvas, this.labelImage, 14, this.originY + 32, offsetX - this.originX, 2,
					0);
			this.drawImageAligned(canvas, this.slotIcon, this.originX + 51, 32, offsetY - this.originY, 3, 0);
			this.drawImageAligned(canvas, this.slotArrow, this.originX + 88, this.originY + 32, this.originX + 88, 1, 0);
			this.drawImageAligned(canvas, this.loadIcon, 14, this.originY + 66, offsetX - this.originX, 2, 0);
			this.drawImageAligned(canvas, this.loadArrow, this.originX + 51, this.originY + 66, this.originY + 66, 4,
					0);
			this.drawImageAligned(canvas, this.helpArrow, this.originX + 88, this.originY + 66, this.originX + 88, 1,
					0);
			// The corner header panel, back icon and continue label are drawn in the top right on
			// every menu frame.
			this.drawImageAligned(canvas, this.headerImage, offsetX - this.headerWidth, 0, this.headerHeight, 3,
					0);
			this.drawImageAligned(canvas, this.backImage, offsetX - 12, this.headerHeight - 10,
					this.headerHeight, 3, 0);
			this.drawTextAligned(canvas, "继续游戏", offsetX - this.headerWidth + 12, 7, this.headerHeight, 3,
					0);
		}
	}
}
