/*
 * Keeps a list of labels with per-item dimmed and marked flags, moves a selection cursor on UP and
 * DOWN actions, and draws the rows over slices of a menu background image. paint gets the layout
 * bounds from a new GraphicsHelper and stores them in a field. getHeight reads that same field, so
 * it needs at least one paint first. The flag arrays are indexed like labels and must be at least
 * as long.
 */
package com.zenradex.tonga;

import java.awt.Graphics;
import java.awt.Image;

final class TongaListMenu implements Constants
{
	private static final int	CENTER = 5;

	// All display strings of the menu
	private String[]			labels;

	// Items drawn as dimmed; these cannot be selected.
	private boolean[]			dimmed;

	private boolean[]			marked;

	// Declare an array to store the menu item bounds.
	private byte[]				bounds;

	// Set the index of the first visible menu item.
	private int					topItemIndex;

	// Set the index of the current selected item.
	private int					selectedItemIndex;

	// Set the default number of visible list items.
	private int					visibleItemCount;

	// Set the number of visible list items draw.
	private int					drawnItemCount;

	// Font used for the item labels.
	private int					font;

	// Initialize the main menu image.
	private Image				image			= Images.getMenuInstance().getImages()[IMAGE_MENU_PARTS];


	public TongaListMenu(String[] labels) {
		this.labels = labels;
		this.font = FONT_PLAIN;
		this.drawnItemCount = labels.length;
		this.visibleItemCount = labels.length;
		this.dimmed = new boolean[labels.length];
		this.marked = new boolean[labels.length];
	}


	public final void setItemLabels(String[] labels)
	{
		this.labels = labels;
		// drawnItemCount is the smaller of the label count and visibleItemCount, so 7 labels with
		// visibleItemCount 4 draw 4 rows.
		this.drawnItemCount = labels.length < visibleItemCount ?
							  labels.length : visibleItemCount;
		// The flag arrays only grow. When they are kept, flags set for the previous list stay in
		// effect at the same indices.
		if (labels.length > this.dimmed.length)
		{
			this.dimmed = new boolean[labels.length];
			this.marked = new boolean[labels.length];
		}
		resetCursor();
	}


	public int getSelectedItemIndex()
	{
		return selectedItemIndex;
	}


	public String getListItemLabel(int index)
	{
		return labels[index];
	}


	public void setDimmed(int index, boolean value)
	{
		dimmed[index] = value;
	}


	public void setMarked(int index, boolean value)
	{
		marked[index] = value;
	}


	public final void resetCursor()
	{
		topItemIndex = 0;
		selectedItemIndex = 0;
	}


	public final void keyPressed(int action)
	{
		int increment = 0;
		if (labels != null)
		{
			switch (action)
			{
				case TongaScreen.UP:
					increment = -1;
					break;
				case TongaScreen.DOWN:
					increment = 1;
					break;
			}
			int newIndex = selectedItemIndex + increment;
			// Steps are single items, so these clamps keep newIndex in range. With three items and
			// the cursor on index 2, DOWN gives 3, which is pulled back to 2. Keys other than UP
			// and DOWN leave increment at 0, so the cursor stays where it is.
			if (newIndex < 0)
			{
				newIndex = 0;
			}
			else if (newIndex == labels.length)
			{
				newIndex = labels.length - 1;
			}
			// A dimmed target is refused rather than skipped, so a dimmed item stops the cursor
			// from moving past it.
			if (!dimmed[newIndex])
			{
				selectedItemIndex = newIndex;
			}
		}
	}


	public int getHeight(String title)
	{
		byte titleHeight = bounds[3];
		byte itemHeight = bounds[11];
		// With bounds[7] 10, bounds[11] 20, bounds[15] 8 and 4 rows this gives 10 + 80 + 8 = 98,
		// before the title term is added.
		int menuHeight = bounds[7] + drawnItemCount * itemHeight + bounds[15];
		if (title != null)
		{
			menuHeight += titleHeight - 3;
		}
		return menuHeight;
	}


	public void paint(Graphics graphics)
	{

		GraphicsHelper helper = new GraphicsHelper();
		bounds = helper.getBounds();

		// Calculate items common bounds
		int menuTop = 220;
		int menuLeft = 110;
		byte itemWidth = bounds[10];
		byte itemHeight = bounds[11];
		int halfItemHeight = itemHeight >> 1;
		int halfItemWidth = itemWidth >> 1;
		int menuHeight = bounds[7] + drawnItemCount * itemHeight + bounds[15];
		// Subtraction binds tighter than >>, so each offset is half the difference between the row
		// size and a slice size taken from bounds, which centers that slice in the row.
		int selectedOffsetX = itemWidth - bounds[18] >> 1;
		int dimmedOffsetX = itemWidth - bounds[22] >> 1;
		int dimmedOffsetY = itemHeight - bounds[23] >> 1;
		int markedOffsetY = itemHeight - bounds[35] >> 1;
		int[] coords = helper.getAlignedCoordinates(
			GraphicsHelper.LEFT_TOP, menuLeft, menuTop,
			GlobalSettings.getWidth(), menuHeight);
		int menuX = coords[0];
		int menuY = coords[1];
		menuY += 19;
		// Draw the background.
		helper.blitImage(graphics, image, menuX, menuY, IMAGE_PART_LIST_TOP);
		// The arrow is placed from the background top, before menuY moves past bounds[7], so it
		// sits above the first row.
		int arrowX = menuX + halfItemWidth - (bounds[26] >> 1);
		int arrowY = menuY + 2;
		menuY += bounds[7];

		// Draw the menu contents.
		int itemY = menuY;
		for (int i = 0; i < drawnItemCount; ++i, itemY += itemHeight)
		{
			int index = i + topItemIndex;
			// Draw the item background.
			helper.blitImage(graphics, image, menuX, itemY, IMAGE_PART_LIST_MIDDLE);
			// A selected item that is also dimmed shows only the cursor, because the dimmed
			// overlay is drawn on unselected rows only.
			if (index == selectedItemIndex)
			{
				// Draw the selected item cursor.
				helper.blitImage(graphics, image, menuX + selectedOffsetX, itemY, IMAGE_PART_LIST_CURSOR);
			}
			else if (dimmed[index])
			{
				// Draw the dimmed item overlay.
				helper.blitImage(graphics, image, menuX + dimmedOffsetX, itemY + dimmedOffsetY, IMAGE_PART_LIST_DIMMED);
			}
			if (marked[index])
			{
				helper.blitImage(graphics, image, menuX + LIST_MARK_OFFSET_X, itemY + markedOffsetY, IMAGE_PART_LIST_MARK);
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append(labels[index]);
			// Draw the item text.
			helper.printerDrawString(graphics, font, buffer, menuLeft + 20, itemY + halfItemHeight - 3, 0, CENTER);
		}

		int bottomY = itemY;
		// Draw the background bottom edge.
		helper.blitImage(graphics, image, menuX, bottomY, IMAGE_PART_LIST_BOTTOM);
		int bottomEdgeY = bottomY + bounds[15];

		if (topItemIndex > 0)
		{
			// Draw the up arrow.
			helper.blitImage(graphics, image, arrowX, arrowY, IMAGE_PART_LIST_ARROW_UP);
		}
	}
}
