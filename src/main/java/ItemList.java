/*
 * Holds a vertical list of ListItem rows under a title label, with one selected index and a pixel
 * scroll offset, and lays out, scrolls and paints them inside a screen block sized from style
 * attributes. Attributes live in packed int arrays: slot 0 marks which ids are set, slot 1 holds
 * masked bit-fields for the low ids, and later slots hold plain values; getAttrValue uses a
 * default table when an id is unset. handleKey moves the selection through scrollUp/scrollDown,
 * whose selectIndex calls keepSelectedVisible, or sends soft-key commands to
 * GameScreen.objectPool. paint offers each region to objectPool.dispatchPaint first and draws its
 * own default only when that returns true.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList  {


	
	/**
	 * Rows in display order; insertItem sets each row's list back-reference and removeItem clears
	 * it.
	 */
	private Vector items = new Vector();	
	public int style = 0;
	/**
	 * -1 means no selection; selectIndex only stores -1 or the index of a focusable row, and
	 * clearItems resets it directly.
	 */
	public int selectedIndex = -1;
	/**
	 * Pixels between the top of the first row and the top of the viewport; the scroll methods keep
	 * it at 0 or above.
	 */
	private int scrollOffset = 0;
	public int scrollLimit = 0;
	
	// 属性集合
	public int[] primaryAttrs = null;	// 基本属性
	/**
	 * Both arrays stay null until loadStyle or a setter fills them, and a null array makes every
	 * lookup fall back to the default table.
	 */
	public int[] secondaryAttrs = null;		// 扩展属性
	
    /**
     * Null means no title text, so the label height comes from the icon alone.
     */
    private TextLabel textBlock = null;  
	/**
	 * Sprite id for the title icon, -1 for none; a type 1 setTextContent stores it and a type 2
	 * call hands it to the label and resets it.
	 */
	private int iconIndex  = -1;
	
	/**
	 * Milliseconds accumulated by updateScrollText; it drives the title marquee and is reset each
	 * time the text hits an end.
	 */
	private int scrollTimer = 0;
	/**
	 * Pixels the title text is shifted left while it scrolls.
	 */
	private int textScrollOffset = 0;
	/**
	 * +1 while the text moves left, -1 while it moves back right.
	 */
	private int scrollDirection = 1;
	
	
	// 软按键命令
	private int[] commandAttrs = new int[2];
	/**
	 * Per-slot texts and values shown by updateCommands when the slot does not follow the focused
	 * item or that item has no text.
	 */
	private String[] commandTexts = new String[2];
	private int[] commandValues = new int[2];
	
	// 缓存变量
	private static final int[] rectBuffer = new int[4];
	
	// 属性数组格式: [0] 为属性存在位, [1] 为按掩码打包的位属性, 其后为数值属性
	
    // 一级属性掩码表
	private static final int[] primaryMaskTable = new int[] {
		0x00000003,
		0x0000000c,
		0x00000030,
		0x00000040,
		0x00000080,
		0x00000100,
		0x00000600,
		0x00000800,
		0x00001000
	};
	
	// 一级属性默认值
	public static final int[] defaultPrimaryAttrs = new int[] {
		0xFFFFFFFF,
		0x00001c8a,
		0xFFFFFFFF,
		0xFFFFFFFF,
		0x00000001,
		0x00000001,
		0x00000001,
		0x00000001,
		0x00f1a615,
		0x001f6194,
		0x00000000,
		0x00ffffff,
		0x00808080,
		0x00c0c0c0,
		0x00ffffff,
		0x00dddddd
	};
	
	// 二级属性掩码表
	private static final int[] secondaryMaskTable = new int[] {
		0x00000003,
		0x0000000c,
		0x00000010,
		0x00000020,
		0x00000040,
		0x00000080,
	};
	
	// 二级属性默认值
	public static final int[] defaultSecondaryAttrs = new int[] {
		0xffffffff,
		0x1a,
		0x02,
		0x02,
		0x02,
		0x00,
		0x00,
		0xffffffff,
		0xffffffff,
		0xffffffff,
		0x14,
		0x0c,
		0x0c,
		0x02,
		0x06,
		0x01,
		0x00,
		0x00,
		0x00,
		0x00a0a0a0,
		0x00ffffff,
		0x002a91d2,
		0x00000000
	};


	// 添加项目到列表中
	public final void addItem(ListItem item) {
		// Appending goes through insertItem so the new row can pick up the selection.
		insertItem(item, items.size());
	}	

	// 在指定位置插入项目
	private void insertItem(ListItem item, int index) {
		items.insertElementAt(item, index);
		item.list = this;
		
		// Selection is only taken when none exists and the new row fits fully in the viewport;
		// selectIndex still rejects a non-focusable row, so a plain label row stays unselected.
		if ((selectedIndex == -1) && isItemVisible(index)) {
			selectIndex(index); 
		}
	}
	
	// 从列表中删除项目
	public final void removeItem(int index) {
		// Removing the selected row moves the selection to the nearest focusable row above, else
		// below; e.g. rows A, B(selected), C with only C focusable: removing 1 picks 2, which
		// becomes 1 once C shifts down.
		int selection = selectedIndex;
		// a item is selected, drop it and select another
		if (selectedIndex == index) {
			selection = findPrevSelectable(selectedIndex);
			if (selection == -1) {
				selection = findNextSelectable(selectedIndex);
			}
		}
		// Rows after the removed one move up by one, so a later index must follow them.
		if (selection != -1 && selection > index) {
			// adjust for dropping the item
			selection--; 
		}
		
		// Clearing first keeps the final selectIndex from returning early when the new index
		// equals the old one (e.g. removing selected row 2 whose successor becomes 2), so
		// keepSelectedVisible runs again.
		selectIndex(-1);
		
		ListItem item = (ListItem)items.elementAt(index);
		items.removeElementAt(index);
		item.list = null;
		
		selectIndex(selection);
	}

	// 从列表中删除所有项目
	public final void clearItems() {
		// Resets scroll and selection directly rather than through selectIndex, so no visibility
		// adjustment runs.
		items.removeAllElements();
		scrollOffset = 0;
		selectedIndex = -1;
	}

	// 获取列表中项目总数
	public final int getItemCount() {
		return items.size();
	}	

	// 获得指定位置项目对象
	public final ListItem getItem(int idx) {
		ListItem item = null;
		// Returns null for any idx at or past the row count.
		if (items != null && items.size() > idx) {
			item = (ListItem)items.elementAt(idx);
		}
		return item;
	}

	
	// 判断项目在显示区域中是否完全可见
	private boolean isItemVisible(int index) {
		int top, bottom;

		ListItem item = (ListItem)items.elementAt(index);
		// Fully visible means top at or below the viewport top and bottom at or above its bottom;
		// e.g. offset 10, viewport 100, a row at 50 with height 40 ends at 90 ≤ 110, so it counts.
		top = getItemOffset(index);
		if (top >= scrollOffset) {
			bottom = top + item.getHeight();
			if (bottom <= scrollOffset + getViewportHeight()) {
				return true;
			}
		}

		return false;
	}

	// 选中指定项目, 并滚动列表使其可见
	public final void selectIndex(int index) {
		// Indexes past the end clamp to the last row; on an empty list this yields -1 and clears
		// the selection.
		if (index >= items.size()) {
			index = items.size() - 1;
		}
		
		// Reselecting the current index returns before keepSelectedVisible, leaving the scroll
		// unchanged.
		if (index == selectedIndex) {
			return;
		}
		// A non-focusable target is ignored and the previous selection stays.
		if (index != -1 && !((ListItem)items.elementAt(index)).isFocusable()) {
			return;
		}
		
		selectedIndex = index;

		// 如果需要滚动列表, 使选中项目在显示区域中可见
		keepSelectedVisible();
	}

	// 获得选中项目
	public final ListItem getFocusedItem() {
		ListItem item = null;
		if ( selectedIndex != -1 ) {
			item = (ListItem)items.elementAt(selectedIndex);
		}
		
		// Checks the focusable field directly, while the selection code calls isFocusable().
		if ( item != null && item.focusable ) {
			return item;
		} else {
			return null;
		}
	}	
	
	// 更新标签文本内容
	public final void setTextContent(String text, int sprId, int type) {
		// Type 1 builds the label with Integer.MAX_VALUE as width plus flag 0x100 and keeps the
		// sprite id; type 2 builds it at content width minus twice attr 8, hands over the pending
		// icon and clears iconIndex. Empty text gives no label for type 1 but an empty label for
		// type 2.
		int txtAttrs = getAttr(0);
		
		// 标签
		if ( type == 1) {
			
			txtAttrs |= 0x100;
			textBlock = ((text != null) && (text.length() > 0)) ? new TextLabel(text, Integer.MAX_VALUE, getAttr(13), txtAttrs, -1) : null;
			iconIndex = sprId;
		}
		
		// 列表项目标签属性
		if ( type == 2) {			
			txtAttrs |= (getAttr(1));
			textBlock = (text != null) ? new TextLabel(text, getContentWidth() - (getAttr(8) << 1), getAttr(13), txtAttrs, iconIndex) : new TextLabel("", getContentWidth() - (getAttr(8) << 1), getAttr(13), txtAttrs, iconIndex);
			iconIndex = -1;
		}

		// New text starts unscrolled; scrollTimer and scrollDirection are left as they were.
		textScrollOffset = 0;
	}

	// 更新软按键命令缓存
	public final void setCommand(int slot, String text, int textValue, int commandId, boolean vis) {
		// Low 16 bits hold the command id, 0x10000 and 0x100000 mark the slot active, and 0x20000
		// is added when vis is true; clearCommand zeroes all of it so updateCommands blanks the
		// key.
		commandAttrs[slot] = (commandId & 0xFFFF) | 0x110000;
		
		if ( vis ) {
			commandAttrs[slot] |= 0x20000;
		}
		
		commandTexts[slot] = text;
		commandValues[slot] = textValue;
	}	

	// 清除软按键命令缓存
	public final void clearCommand(int idx) {
		commandAttrs[idx] = 0;
		commandTexts[idx] = null;
		commandValues[idx] = 0;
	}

	// 变换软按键命令内容
	public final void updateCommands() {	
			
		for (int idx = 0; idx < 2; ++idx) {
			// 命令号 -2 表示使用焦点项目的命令
			boolean usesFocusedItem = (short)(commandAttrs[idx] & 0xFFFF) == -2;
			ListItem focusedItem = getFocusedItem();
			// A cleared slot, or one following the focused item when nothing is focused, shows no
			// soft-key text.
			if ( (commandAttrs[idx] & 0x10000) == 0 || (commandAttrs[idx] & 0x100000) == 0 || (usesFocusedItem && focusedItem == null) ) {
				GameScreen.setText(idx, null, 0);
				continue;
			}
			// A focused-item slot falls back to the slot's own text when that item has none.
			if ( usesFocusedItem && focusedItem.text != null ) {
				GameScreen.setText(idx, focusedItem.text, focusedItem.textValue);
			} else {
				GameScreen.setText(idx, commandTexts[idx], commandValues[idx]);
			}
		}
	}

	// 获得由索引标记的列表项目 Top 坐标
	private int getItemOffset(int index) {
		// Adds each earlier row's height plus the attr 19 gap; e.g. heights 20 and 30 with gap 2
		// put row 2 at 22 + 32 = 54. The cost grows with the index, and the loops calling it
		// repeat that work per row.
		int offset = 0;
		
		for (int idx = 0; idx < index; ++idx) {
			offset += (((ListItem)items.elementAt(idx)).getHeight() + getAttr(19));
		}
		
		return offset;
	}
	
	// 计算项目在列表中 水平对齐方式
	private static int getItemAlignOffset(ListItem item, int listWidth) {
		// 512 right-aligns and 1024 centres (the shift binds after the subtraction); e.g. list 100
		// and item 60 give 40 or 20, anything else 0.
		int alignType = item.getAttr(6);
		
		if (alignType == 512) {
			return listWidth - item.getWidth();
		}
		if (alignType == 1024) {
			return listWidth - item.getWidth() >> 1;
		}
		return 0;
	}
	
	// 获得当前焦点项目前一个可选择项目
	private int findPrevSelectable(int startIndex) {
		// Returns -1 when no focusable row exists above startIndex.
		for( int x = startIndex - 1; x >= 0; x--){
			ListItem item = (ListItem)items.elementAt(x);
			
			if ( item.isFocusable() ) {
				return x;
			}
		}
		return -1;
	}	

	// 获得当前焦点项目后一个可选择项目
	private int findNextSelectable(int startIndex) {
		for( int x = startIndex + 1; x < items.size(); x++){
			ListItem item = (ListItem)items.elementAt(x);

			if ( item.isFocusable() ) {
				return x;
			}
		}
		return -1;
	}
	
	
	// 获得内容区域在屏幕上 X 坐标
	private int getContentX() {
		// When attr 4 is 64 the block is centred across screenWidth, e.g. 240 and 200 give 20;
		// both branches then move right by the soft-key bar width when the bar is on side 3.
		if ( getAttr(4) == 64 ) {
			return (GameScreen.screenWidth - getContentWidth() >> 1) + (GameScreen.getSoftKeyBarSide() == 3 ? GameScreen.getSoftKeyBarWidth() : 0);
		}
		
		return getAttr(9) + (GameScreen.getSoftKeyBarSide() == 3 ? GameScreen.getSoftKeyBarWidth() : 0);
	}

	// 获得内容区域在屏幕上 Y 坐标
	private int getContentY() {
		if ( getAttr(4) == 64 ) {
			// The whole difference is shifted, so the block is centred in the height left beside a
			// horizontal soft-key bar; otherwise attr 10 is the top, pushed down by the bar when
			// it is on side 1.
			return GameScreen.screenHeight - (GameScreen.isSoftKeyBarHorizontal() ? GameScreen.getSoftKeyBarHeight() : 0) - getRegionSize(1) >> 1;
		}
		return getAttr(10) + (GameScreen.getSoftKeyBarSide() == 1 ? GameScreen.getSoftKeyBarHeight() : 0);
	}

	// 获得内容区域实际宽度
	private int getContentWidth() {
		// A positive attr 11 fixes the width; otherwise the block spans the screen minus any
		// vertical soft-key bar.
		int contentWidth = getAttr(11);
		if ( contentWidth > 0 ) {
			return contentWidth;
		}
		
		return GameScreen.getScreenWidth() - (GameScreen.isSoftKeyBarVertical() ? GameScreen.getSoftKeyBarWidth() : 0);
	}

	// 实际列表区域内项目的可布局宽度
	public final int getInnerWidth() {
		// Removes the left and right list padding held in attrs 15 and 16.
		return getContentWidth() - getAttr(15) - getAttr(16);
	}

	// 获得列表全部项目所需总高度
	private int getTotalHeight() {
		int result = 0;
		if (items.size() > 0) {
			// The gap follows each row except the last; heights 20 and 30 with gap 2 total 22 + 30
			// = 52, and an empty list gives 0.
			result = getItemOffset(items.size() - 1) + ((ListItem)items.lastElement()).getHeight();
		}
		return result;
	}

	// 可显示列表项目区域高度(去掉箭头高度)
	private int getViewportHeight() {
		// Arrow space is taken only when the rows overflow; e.g. area 100, total 150, arrows 8
		// each leave 84.
		int size = getRegionSize(5);
		
		if (getTotalHeight() > size) {
			size -= (getRegionSize(6) + getRegionSize(7));
		}
		
		return size;
	}

	// 获得指定区域的高度
	private int getRegionSize(int region) {
		// Regions nest: 4 is the block (1) minus the label (2), and 5 is 4 minus the attr 17 and
		// 18 padding; any other code returns 0.
		switch (region) {
		case 1: // REGION_CONTENT_AREA
			{
				int maxBlockHeight = GameScreen.screenHeight - (GameScreen.isSoftKeyBarHorizontal() ? GameScreen.getSoftKeyBarHeight() : 0);
				// When attr 3 is 32 the block shrinks to fit label, rows and padding, capped at
				// the height left beside a horizontal soft-key bar; otherwise a positive attr 12
				// is used, else that full height.
				if (getAttr(3) == 32) {
					return Math.min(getRegionSize(2) + getTotalHeight() + getAttr(17) + getAttr(18), maxBlockHeight);
				}
				int prefHeight = getAttr(12);
				if (prefHeight > 0) {
					return prefHeight;
				}
				return maxBlockHeight;
			}
			
		case 2: // REGION_LABEL_AREA
			{
				// Label height is the taller of text and icon plus attrs 6 and 7 above and below,
				// matching paint, which draws at y + attr 6.
				int contentHeight = Math.max(textBlock != null ? textBlock.height : 0, iconIndex != -1 ? GameScreen.getSpriteInfo(iconIndex, 1) : 0);
				return contentHeight + getAttr(6) + getAttr(7);
			}
			
		case 4: // REGION_LIST_AREA
			return getRegionSize(1) - getRegionSize(2);
			
		case 5: // REGION_LIST_ITEMS_AREA
			return getRegionSize(4) - getAttr(17) - getAttr(18);
			
		case 6: // REGION_LIST_SCROLL_UP_AREA
			// Arrow rows are the arrow sprite's height (info 1) plus 1 px.
			return 1 + GameScreen.getSpriteInfo(134, 1);
			
		case 7: // REGION_LIST_SCROLL_DOWN_AREA
			return 1 + GameScreen.getSpriteInfo(133, 1);
		}
		return 0;
	}

	// 向上滚动
	public final void scrollUp() {
		int result;
		
		if (items.size() == 0) {
			return;
		}
		// With nothing selected, rows above the viewport top that end within one attr 14 step
		// above it are candidates, and the last one found (closest to the viewport) wins.
		if (selectedIndex == -1) {
			result = -1;
			for (int i = 0; i < items.size(); i++) {
				ListItem item = (ListItem)items.elementAt(i);
				int top = getItemOffset(i);
				
				int bottom = top + item.getHeight();
				// The search stops at the first row starting inside the viewport.
				if (top >= scrollOffset) {
					break;
				}				
				if (item.isFocusable() && bottom > scrollOffset - getAttr(14)) {
					result = i;
				}
			}
		} else {
			result = findPrevSelectable(selectedIndex);
			// A previous row that ends more than one step above the viewport is too far, e.g.
			// offset 100, step 20, row ending at 70 < 80, so the list scrolls one step instead.
			if (result != -1 && getItemOffset(result) + ((ListItem)items.elementAt(result)).getHeight() < scrollOffset - getAttr(14)) {
				result = -1;
			}
		}
		
		if (result == -1) {
			// 到达顶部, 循环滚动到底部
			if (getAttr(5) == 128 && scrollOffset <= 0) {
				wrapToBottom();
				return;
			}
			
			scrollOffset = scrollOffset - getAttr(14);
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}		
			// If the step pushed the selected row partly out of view, the selection is dropped.
			if (selectedIndex == -1 || isItemVisible(selectedIndex)) {
				// 继续滚动
			} else {
				// 选中项目已滚出显示区域, 取消选中
				selectIndex(-1);
				return;
			}
		} else {
			// selectIndex scrolls just enough to show the new row.
			selectIndex(result);
		}
	}

	// 向下滚动
	public final void scrollDown() {
		if (items.size() == 0) {
			return;
		}
		int result;
		int totalHeight = getTotalHeight();
		int size = getViewportHeight();
		if (selectedIndex == -1) {
			result = -1;
			// Mirror of scrollUp: rows ending below the viewport bottom but within one step of it
			// are candidates, and the search stops at the first row ending inside the viewport.
			for (int i = items.size() - 1; i >= 0; i--) {
				ListItem item = (ListItem)items.elementAt(i);
				int top = getItemOffset(i);
				int bottom = top + item.getHeight();
					
				if (bottom < scrollOffset + size) {
					break;
				}				
				if (item.isFocusable() && bottom <= scrollOffset + size + getAttr(14)) {
					result = i;
				}
			}
		} else {
			result = findNextSelectable(selectedIndex);
			// Here the candidate's top, not its bottom, is compared with the viewport bottom plus
			// one step.
			if (result != -1 && getItemOffset(result) > scrollOffset + size + getAttr(14)) {
				result = -1;
			}
		}
		
		if (result == -1) {
			// 到达底部, 循环滚动到顶部
			if (getAttr(5) == 128 && scrollOffset >= totalHeight - size) {
				wrapToTop();
				return;
			}

			scrollOffset += getAttr(14);

			// When all rows fit the offset stays 0; otherwise it clamps, e.g. total 300, viewport
			// 100, offset 190 + step 20 = 210 becomes 200.
			if (totalHeight <= size) {
				scrollOffset = 0;
			} else if (scrollOffset > totalHeight - size) {
				scrollOffset = totalHeight - size;
			}

			if (selectedIndex == -1 || isItemVisible(selectedIndex)) {
				// 继续滚动
			} else {
				// 选中项目已滚出显示区域, 取消选中
				selectIndex(-1);
				return;
			}
		} else {
			selectIndex(result);
		}
	}	
	
	// 滚动列表, 选中第一个项目
	private void wrapToTop() {
		// Scans from the top and selects the first focusable row, but clears the selection if a
		// row that is not fully visible comes first.
		scrollOffset = 0;
		
		// Any item not fully visible ends the search with no selection.
		for (int i = 0; i < items.size(); i++) {
			ListItem item = (ListItem)items.elementAt(i);
			// 取消选中 (满屏仍然没有选中项目)
			if (!isItemVisible(i)) {
				selectIndex(-1);
				return;
			}
			// 如果是可以焦点选择
			else if (item.isFocusable() ) {
				selectIndex(i);
				return;
			}
		}
	}
	
	// 选中最后一个项目
	private void wrapToBottom() {
		// 更新 scrollOffset
		int topHeight = getTotalHeight();
		// The bottom offset is total minus viewport; it drops to 0 when everything fits in region
		// 5.
		scrollOffset = topHeight - getViewportHeight();
		if (topHeight < getRegionSize(5)) {
			scrollOffset = 0;
		}
		
		// Scans upward from the last row with the same stop rule as wrapToTop.
		for (int i = items.size() - 1; i >= 0; i--) {
			// 取消选中 (满屏仍然没有选中项目)
			if (!isItemVisible(i)) {
				selectIndex(-1);
				return;
			}
			if (((ListItem)items.elementAt(i)).isFocusable()) {
				selectIndex(i);
				return;
			}
		}
	}	

	// 确定列表中 被选中项目可见
	private void keepSelectedVisible() {
		// Scrolls the least amount: a row above the viewport aligns to its top, one below aligns
		// to its bottom; e.g. viewport 100, offset 0, row 90–130 gives offset 30.
		if (selectedIndex == -1) {
			return;
		}

		// 确定选中项目可见 (增加或者缩小 scrollOffset)
		int top = getItemOffset(selectedIndex);
		int bottom = top + ((ListItem)items.elementAt(selectedIndex)).getHeight();
		
		int size = getViewportHeight();		
		if (top < scrollOffset) {
			scrollOffset = top;			
		} else if (bottom > scrollOffset + size) {
			scrollOffset = bottom - size;
		}
	}

	// 列表控件按键事件
	public final void handleKey(int key) {
		// Key 1 scrolls up and 2 down; 5 and 6 fire soft keys 0 and 1, while 7 and 24 fire them
		// only when the slot was set visible (0x20000).
		ListItem item = getFocusedItem();
		int slot = -1;

		// All keys are ignored while a row is focused and ListItem.isLocked() reports true.
		if( item != null && ListItem.isLocked() ){
			return;
		}
		
		switch (key) {
		// 向上滚动列表
		case 1:
			scrollUp();
			return;
		
		// 软键0事件
		case 5:
			slot = 0;
			break;
			
		case 7:
			if((commandAttrs[0] & 0x20000) != 0x20000 ) {
				return;
			}			
			
			if ((commandAttrs[0] & 0x20000) == 0x20000) {
				slot = 0;
			}
			break;
		
		// Case 24 falls through into case 6 on purpose so both reach slot 1.
		case 24:
			if ((commandAttrs[1] & 0x20000) != 0x20000) {
				return;
			}
		// 软键1事件
		case 6:
			slot = 1;
			break;
			
		// 向下滚动列表 
		case 2:
			scrollDown();
			return;
		default:
			return;
		}

		// Only an active slot (0x10000) dispatches; id -2 sends the focused row's id and does
		// nothing without one.
		if (slot > -1 && ((commandAttrs[slot] & 0x10000) != 0)) {
			int actionId = (short)(commandAttrs[slot] & 0xFFFF);
			if( actionId == -2 ){
				if( item != null )
					GameScreen.objectPool.dispatchEvent(item.id, this);
			}
			else
				GameScreen.objectPool.dispatchEvent(actionId, this);
		} 
	}	
	

	// 更新列表滚动文本
	public final void updateScrollText() {
		
		if (textBlock != null) {
			// The marquee runs only when the text is wider than the visible width: it waits 3000
			// ms, moves 20 px per second, then resets the timer and reverses. E.g. text 200 and
			// width 150 reach the 50 px limit at timer 5500.
			int iconWidth = (iconIndex != -1) ? GameScreen.getSpriteInfo(iconIndex, 0) : 0;
			int contentWidth = getContentWidth() - (getAttr(8) << 1);
			// Centred layout (attr 1 is 8) keeps the icon width in the visible area, matching
			// paint.
			int itemApparentWidth = (getAttr(1) != 8) ? contentWidth - iconWidth : contentWidth;
			if (itemApparentWidth < textBlock.maxWidth) {
				if (scrollTimer >= 3000)
				{
					if (scrollDirection > 0) // move text from right side to left side 
					{		
						textScrollOffset = ((scrollTimer - 3000) * 20) / 1000;
						if (textScrollOffset > textBlock.maxWidth - itemApparentWidth)
						{
							textScrollOffset = textBlock.maxWidth - itemApparentWidth;
							scrollTimer = 0;
							scrollDirection = -1;
						}
					}
					else // move text from left side to right side
					{
						textScrollOffset = (textBlock.maxWidth - itemApparentWidth - ((scrollTimer - 3000) * 20) / 1000);
						if (textScrollOffset <= 0)
						{
							textScrollOffset = 0;
							scrollTimer = 0;
							scrollDirection = 1;
						}
					}
				}
				// The timer advances by GameScreen.frameDelta only while the text overflows.
				scrollTimer += GameScreen.frameDelta;
			}
		}
	}	
	
	// 列表控件图片绘制
	public final void paint() {
		// Draw order: background (1), label fill (2), label content (3), soft-key bar fill, list
		// area (4), row area (5), arrows (6, 7), focus fill (9), rows (8), focus frame (10).
		Graphics g = GameScreen.getCurrentGraphics();
		
		int labelHeight = getRegionSize(2); // REGION_LABEL_AREA
		int x = getContentX();
		int y = getContentY();
		int w = getContentWidth();
		int h = getRegionSize(1); // REGION_CONTENT_AREA
		
		// 绘制背景和边框
		if (GameScreen.objectPool.dispatchPaint(this, null, 1, x, y, w, h)) {
			// Attr 22 fills the block and attr 23 draws its one-pixel border.
			g.setColor(getAttr(22));
			g.fillRect(x, y, w, h);
			g.setColor(getAttr(23));
			g.drawRect(x, y, w - 1, h - 1);
		}
		
		// 绘制 TItle
		if (labelHeight > 0) {
			g.setClip(x, y, w, labelHeight);
			if (GameScreen.objectPool.dispatchPaint(this, null, 2, x, y, w, labelHeight)) {
				g.setColor(getAttr(20));
				g.fillRect(x, y, w, labelHeight);
			}
			
			// The clip is set again after each dispatch because the handler may change it.
			g.setClip(x, y, w, labelHeight);
			if (GameScreen.objectPool.dispatchPaint(this, null, 3, x, y, w, labelHeight)) {
				g.setClip(x, y, w, labelHeight);
				
				int margin = getAttr(8); // MARGIN_HORIZ 文字间距
				int iconWidth = (iconIndex != -1) ? GameScreen.getSpriteInfo(iconIndex, 0) : 0;
				int textWidth = (textBlock != null) ? textBlock.maxWidth : 0;
				int contentWidth = w - margin * 2;
				int itemApparentWidth;
				if (getAttr(1) != 8) {
					itemApparentWidth = contentWidth - iconWidth;
				} else {
					itemApparentWidth = contentWidth;
				}
				
				// draw icon
				if (iconIndex != -1) {
					
					int itemIconLeftOffset = margin;
					// Attr 1 chooses the icon spot: 4 at the right edge, 8 centred, 0 at the left
					// margin.
					switch (getAttr(1)) 
					{
					case 4: // PACK_RIGHT
						itemIconLeftOffset += contentWidth - iconWidth;
						break;
					case 8: // MIDDLE ALL_MASK
						itemIconLeftOffset += contentWidth - iconWidth >> 1;
						break;
					case 0: // LEFT
						break;
					}
					GameScreen.drawSprite(x + itemIconLeftOffset, y + getAttr(6), iconIndex, Graphics.TOP|Graphics.LEFT);
					
				}
				
		        // draw text
				if (textBlock != null) {
					int textLeftOffset = margin;
					// Centred text uses the full content width; left-packed text starts after the
					// icon; right-packed text ends at the visible width.
					switch (getAttr(1)) {
					case 8: // MIDDLE ALL_MASK
						textLeftOffset += Math.max(contentWidth - textWidth, 0) >> 1;
						break;
					case 0: // LEFT
						textLeftOffset += iconWidth;
						break;
					case 4: // PACK_RIGHT
						textLeftOffset += Math.max(itemApparentWidth - textWidth, 0);
						break;
					}					
					int centringOffset = 0;
					// centringOffset is half the spare screen width beside any vertical soft-key
					// bar, and 0 when the block is as wide as the screen.
					if (w < GameScreen.screenWidth) {
						centringOffset = (GameScreen.screenWidth - w - (GameScreen.isSoftKeyBarVertical() ? GameScreen.getSoftKeyBarWidth() : 0)) >> 1;
					}
					
					// The clip is shifted by centringOffset, the half-width margin when the content is
					// narrower than the screen, and widened by 1 px on each side.
					g.setClip(textLeftOffset - 1 + centringOffset, y - 1, itemApparentWidth + 2, labelHeight + 2);
					// Subtracting textScrollOffset slides the text left under the clip for the
					// marquee.
					textBlock.draw(x + textLeftOffset - textScrollOffset, y + getAttr(6), getAttr(24), getAttr(25));
				}
			}
		}
		
		// 填充平台边栏区域
		if (getAttr(2) == 16) {
			int topHeight = GameScreen.getSoftKeyBarHeight();
			int sideWidth = GameScreen.getSoftKeyBarWidth();
			
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(getAttr(21));
			switch (GameScreen.getSoftKeyBarSide()) 
			{
			case 1: // top
			{
				g.fillRect(0, 0, GameScreen.screenWidth, topHeight);
				break;
			}
			case 2: // bottom
			{
				g.fillRect(0, GameScreen.screenHeight - topHeight, GameScreen.screenWidth, topHeight);
				break;
			}
			case 3: //left
			{
				g.fillRect(0, 0, sideWidth, GameScreen.screenHeight);
				
				break;
			}
			case 4: // right
			{
				g.fillRect(GameScreen.screenWidth - sideWidth, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				break;
			}	
			}
		}	
		
		// draw list area
		y += labelHeight;
		h -= labelHeight;
		g.setClip(x, y, w, h);
		GameScreen.objectPool.dispatchPaint(this, null, 4, x, y, w, h);
		
		// 列表边界
		int listX = x + getAttr(15);
		int listY = y + getAttr(17);
		int listW = getInnerWidth();
		int listH = getViewportHeight();
		int totalH = getTotalHeight();
		
		// 绘制区域背景填充
		int areaHeight = getRegionSize(5);
		g.setClip(listX, listY, listW, areaHeight);
		GameScreen.objectPool.dispatchPaint(this, null, 5, listX, listY, listW, areaHeight);
		
		g.setClip(listX, listY, listW, areaHeight);		
		
		// 可滚动标识
		if (scrollOffset > 0) {
			// 向上滚动箭头
			g.setClip(listX, listY, listW, getRegionSize(6));
			if (GameScreen.objectPool.dispatchPaint(this, null, 6, listX, listY, listW, getRegionSize(6))) {
				// draw scroller						
				GameScreen.drawSpriteFrame( listX + GameScreen.getSpriteInfo(134, 2) + (listW  - GameScreen.getSpriteInfo(134, 0) >> 1),  listY + GameScreen.getSpriteInfo(134, 3), 134);
			}
		}
		// On overflow the rows start below the up arrow; listH already excludes both arrows.
		if (listH < totalH) {
			listY += getRegionSize(6);
		}
		// The down arrow appears while content remains below and sits just under the viewport.
		if (scrollOffset < totalH - listH) {
			// 向下滚动箭头
			g.setClip(listX, listY + listH, listW, getRegionSize(7));
			if (GameScreen.objectPool.dispatchPaint(this, null, 7, listX, listY + listH, listW, getRegionSize(7))) {
				// draw scroller
				GameScreen.drawSpriteFrame( listX + GameScreen.getSpriteInfo(133, 2) + (listW  - GameScreen.getSpriteInfo(133, 0) >> 1),  listY + listH + 1 + GameScreen.getSpriteInfo(133, 3), 133);
			}
		}		
		
		// 绘制选中项目镶边背景
		int focusIndex = selectedIndex;
		// A focus fill is drawn only when the selected row's attr 7 is 2048; it goes before the
		// rows so it sits behind them, and region 10 after them adds the frame.
		if (focusIndex != -1 && ((ListItem)items.elementAt(focusIndex)).getAttr(7) == 2048) {
			ListItem item = ((ListItem)items.elementAt(focusIndex));
			int itemX = listX + getItemAlignOffset(item, listW);
			int itemY = listY + getItemOffset(focusIndex) - scrollOffset;
			int itemW = item.getWidth();
			int itemH = item.getHeight();
			
			g.setClip(itemX, itemY, itemW, itemH);
			if (GameScreen.objectPool.dispatchPaint(this, item, 9, itemX, itemY, itemW, itemH)) {								
				g.setColor(item.getAttr(21));
				g.fillRect(itemX, itemY, itemW, itemH);
				g.setColor(item.getAttr(22));
				g.drawRect(itemX, itemY, itemW - 1, itemH - 1);
			}
		}
		
		// 绘制列表项目
		ListItem item;
		int itemY;
		int itemRelY;
		int itemH;
		int itemX;
		int itemWidth;
		// Stops at the first row starting below the viewport and skips rows ending above it.
		for (int idx = 0; idx < items.size(); idx++) {
			item = (ListItem)items.elementAt(idx);
			itemY = getItemOffset(idx); // get item top
			if (itemY > scrollOffset + listH) {
				break;
			}
			
			itemH = item.getHeight();
			itemRelY = itemY; // get item top
			if (itemRelY + itemH < scrollOffset) { // top + height < scrollTop. drop item at above
				continue;
			}
			itemX = listX + getItemAlignOffset(item, listW);
			itemY = listY + itemRelY - scrollOffset;
			itemWidth = item.getWidth();			
						
			// The viewport clip is set first so clipTo can narrow it to the row, with rectBuffer
			// as scratch.
			g.setClip(listX, listY, listW, listH);
			// 调整绘制区域
			GameScreen.clipTo(itemX, itemY, itemWidth, itemH, rectBuffer);
			if (GameScreen.objectPool.dispatchPaint(this, item, 8, itemX, itemY, itemWidth, itemH)) {
				item.paintContent(itemX, itemY, idx == selectedIndex);
			}
		}		
		
		// 绘制选中项目镶边边框
		if (focusIndex != -1 && ((ListItem)items.elementAt(focusIndex)).getAttr(7) == 2048) {
			ListItem focusItem = ((ListItem)items.elementAt(focusIndex));
			int focusX = listX + getItemAlignOffset(focusItem, listW);
			int focusY = listY + getItemOffset(focusIndex) - scrollOffset;
			int focusW = focusItem.getWidth();
			int focusH = focusItem.getHeight();

			g.setClip(focusX, focusY, focusW, focusH);
			GameScreen.objectPool.dispatchPaint(this, focusItem, 10, focusX, focusY, focusW, focusH);
		}
	}

	
	// 加载 列表控件布局资源
	public final void loadStyle(int resId) {
		// A missing resource leaves the attributes unchanged; a read error is swallowed, and if it
		// hits the second array the first is already replaced.
		byte[] styleData = (byte[])GameScreen.getResource(resId);
		if (styleData == null) {
			return;
		}
		
		try {
			DataInputStream istream = new DataInputStream(new ByteArrayInputStream(styleData));
			// Primary ids 15–22 and secondary ids 20–26 are converted from RGB555 colours.
			primaryAttrs = readAttrs(istream, primaryMaskTable, 15, 22);
			secondaryAttrs = readAttrs(istream, secondaryMaskTable, 20, 26);
		} catch (Exception e) {
		}
	}
	
	// 获取属性值，获取二级属性
	private int getAttr(int attrId) { 
		// Layout and painting here read only secondary attributes.
		return getAttrValue(attrId, secondaryAttrs, 2);
	}
	
	// 设置一级属性值
	public final void setPrimaryAttr(int attrId, int value) { 
		primaryAttrs = setAttrBits(attrId, value, primaryAttrs, 1); 
	}
	
	// 设置二级属性值
	public final void setSecondaryAttr(int attrId, int value) { 
		secondaryAttrs = setAttrBits(attrId, value, secondaryAttrs, 2);
	}
	
	// 从输入流读取属性
	private static int[] readAttrs(DataInputStream in, int[] maskTable, int start, int end) throws IOException {
		// Stream layout: an int of set-bits, an int of packed bit-fields when any of the low
		// tableLen bits is set, then one short per set value id in id order.
		int attrBits = in.readInt();
		int tableLen = maskTable.length;
		if (attrBits == 0) {
			return null;
		}
		
		int extraBits = 0;
		// For highest set bit h this gives extraBits = h + 1 - tableLen; e.g. tableLen 6 and h = 9
		// gives 4 slots for ids 6–9.
		for (int idx = tableLen; (attrBits >>> (idx - 1)) != 0; idx++) {
			extraBits = idx - tableLen;
		}
		int[] result = new int[2 + extraBits];
		result[0] = attrBits;
		result[1] = 0;
		
		// -1 >>> (32 - tableLen) masks the low tableLen bits, e.g. 0x3F for six.
		if ((attrBits & (-1 >>> (32 - tableLen))) != 0) {
			result[1] = in.readInt();
		}		
		
		for (int idx = 0; idx < extraBits; ++idx) {
			if ((result[0] & (1 << (idx + tableLen))) != 0) {
				// readShort sign-extends, and values whose bit is clear stay 0.
				result[2 + idx] = in.readShort();
			}
		}
		
		// start 到 end 号属性为颜色值, 由 RGB555 转换为 RGB888
		for (int idx = 2 + start - tableLen; (idx <= 2 + end - tableLen) && (idx < result.length); ++idx) {
			// Each 5-bit channel moves to the top of an 8-bit byte, so 0x7FFF becomes 0xF8F8F8.
			result[idx] = ((result[idx] & 0x7c00) << 9) | ((result[idx] & 0x03E0) << 6) | ((result[idx] & 0x001F) << 3);
		}
		
		return result;
	}
	
	// 获取属性值
	public static int getAttrValue(int attrId, int[] attrs, int level) {
		int[] defaultTable;
		int[] attrTable;
		
		if (level == 1) {
			defaultTable = defaultPrimaryAttrs;
			attrTable = primaryMaskTable;
		} else {
			defaultTable = defaultSecondaryAttrs;
			attrTable = secondaryMaskTable;
		}
		
		int tableLen = attrTable.length;
		// An unset id (or null array) switches to the whole default table rather than just that
		// entry.
		if (!ItemList.hasAttr(attrId, attrs)) {
			attrs = defaultTable;
		}		
		
		// Bit-field ids return the masked bits unshifted; e.g. secondary id 1 by default gives
		// 0x1a & 0x0c = 8, so callers compare with values like 4 and 8.
		if (attrId < tableLen) {
			return attrs[1] & attrTable[attrId];
		}
		
		return attrs[2 + attrId - tableLen];
	}

	// 判断属性是否已设置
	public static boolean hasAttr(int attrId, int[] attrs) { 
		// The id's bit in slot 0 marks it as set.
		return (attrs != null) && ((attrs[0] & (1 << attrId)) != 0);
	}
	
	// 设置属性位置
	public static int[] setAttrBits(int attrId, int value, int[] attrs, int level) {
		// Grows the array to 16 (primary) or 23 (secondary) slots keeping old contents, marks the
		// id set and writes the masked bits or value slot; the array may be new, so callers must
		// store the result.
		int[] attrTable; 
		int newSize;
		
		if (level == 1) {
			newSize = 16;
			attrTable = primaryMaskTable;
		} else {
			newSize = 17 + 6;
			attrTable = secondaryMaskTable;
		}		
		
		if (attrs == null) {
			attrs = new int[newSize];
		}
		else if (attrs.length < newSize) {
			int[] newAttrs = new int[newSize];
			
			System.arraycopy(attrs, 0, newAttrs, 0, attrs.length);			
			attrs = newAttrs;
		}		

		attrs[0] |= (1 << attrId);
		
		if (attrId < attrTable.length) {
			// Only this id's mask bits are replaced; other bit-fields in slot 1 stay as they were.
			attrs[1] &= (~attrTable[attrId]);
			attrs[1] |= (value & attrTable[attrId]);
		} else {
			attrs[2 + attrId - attrTable.length] = value;
		}
		
		return attrs;
	}
}
