package za.co.quanovex.aquatronica.helpers;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Small Swing helpers shared by the forms.
 */
public class GUIUtils
{
	public static boolean isMacOSX()
	{
		// The empty default keeps a missing property from failing; the name is matched in lower
		// case by prefix.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac os x");
	}

	/**
	 * Sizes a window. pFitToScreen limits the size to the screen (a remembered size may come from
	 * a larger screen); pCentre centres the window on the screen.
	 */
	public static void setFrameDimensions(Window pWindow, int pWidth, int pHeight, boolean pFitToScreen, boolean pCentre)
	{
		int vWidth = pWidth;
		int vHeight = pHeight;
		if (pFitToScreen)
		{
			// The bounds of the screen the window is on, which may not be the primary one.
			Rectangle vScreen = pWindow.getGraphicsConfiguration().getBounds();
			vWidth = Math.min(vWidth, vScreen.width);
			vHeight = Math.min(vHeight, vScreen.height);
		}
		pWindow.setSize(new Dimension(vWidth, vHeight));
		if (pCentre)
		{
			// Null centres the window on the screen rather than on a component.
			pWindow.setLocationRelativeTo(null);
		}
	}

	/**
	 * Makes a column exactly as wide as its widest cell or its header.
	 */
	public static void setTableColumnToFit(JTable pTable, int pColumn)
	{
		TableColumn vColumn = pTable.getColumnModel().getColumn(pColumn);
		// Columns without their own header renderer use the table's default, so the header width
		// is always counted.
		TableCellRenderer vHeaderRenderer = vColumn.getHeaderRenderer() != null ? vColumn.getHeaderRenderer() : pTable.getTableHeader().getDefaultRenderer();
		int vWidth = vHeaderRenderer.getTableCellRendererComponent(pTable, vColumn.getHeaderValue(), false, false, -1, pColumn).getPreferredSize().width;
		// Each row is measured with its prepared renderer, so the cost grows with the row count.
		for (int i = 0; i < pTable.getRowCount(); i++)
		{
			Component vCell = pTable.prepareRenderer(pTable.getCellRenderer(i, pColumn), i, pColumn);
			vWidth = Math.max(vWidth, vCell.getPreferredSize().width);
		}
		// Adds the spacing plus 10 pixels of padding; a widest cell of 80 with spacing 1 gives 91.
		vWidth += pTable.getIntercellSpacing().width + 10;
		// Min, max and preferred are equal, so the user cannot resize the column.
		vColumn.setMinWidth(vWidth);
		vColumn.setMaxWidth(vWidth);
		vColumn.setPreferredWidth(vWidth);
	}

	public static void showBusyCursor(Component pComponent)
	{
		pComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void showNormalCursor(Component pComponent)
	{
		pComponent.setCursor(Cursor.getDefaultCursor());
	}

	public static void showHandCursor(Component pComponent)
	{
		pComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
