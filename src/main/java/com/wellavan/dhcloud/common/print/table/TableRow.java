package com.wellavan.dhcloud.common.print.table;

import java.util.ArrayList;

/**
 * Holds a row's cells, its width in layout units, its colspan total and its characters per line,
 * which default to 48.
 */
public class TableRow {
	ArrayList<TableCell> cells;
	int tableWidth;
	int colSpanSum;
	double lineChars = 48;

	public TableRow() {
		cells = new ArrayList<TableCell>();
	}

	public void addCell(TableCell cell) {
		cells.add(cell);
	}

}
