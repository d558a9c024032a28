package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Displayable table whose cells are read column by column and then stored row by row.
 */
public class Table extends DisplayableObject {

	/**
	 * The title of the table.
	 * 
	 */
	public String tableTitle;

	public boolean firstRowIsHeader;

	public boolean firstColumnIsHeader;

	public String headerStyle;

	public String alternativeRowStyle;

	/**
	 * The minimum width of the columns.
	 * 
	 */
	public int[] columnMinWidth;

	/**
	 * The maximum width of the columns.
	 * 
	 */
	public int[] columnMaxWidth;

	/**
	 * The data in the table. [row][column]
	 * 
	 */
	public String tableData[][];

	public Table(String id) {
		super(id);
	}

	/**
	 * Creates a new Table Object with its column widths and cell data.
	 * 
	 * @param dataIn
	 *            the data input wrapper to read the table object from.
	 */
	public Table(DataInputWrapper dataIn) {
		super(dataIn);
		tableTitle = dataIn.readUTF();
		setStyle(dataIn.readUTF());
		readCommands(dataIn);
		firstRowIsHeader = dataIn.readBoolean();
		firstColumnIsHeader = dataIn.readBoolean();
		headerStyle = dataIn.readUTF();
		alternativeRowStyle = dataIn.readUTF();
		short columns = dataIn.readShort();
		short rows = dataIn.readShort();
		// Negative counts from the stream would make the array allocation throw later, so they are
		// rejected here with a clearer message.
		if (columns < 0 || rows < 0) {
			throw new IllegalArgumentException("Invalid table size: "
					+ columns + " columns, " + rows + " rows");
		}
		columnMinWidth = new int[columns];
		columnMaxWidth = new int[columns];
		// data is stored column by column, each column is allocated
		// only when its cells are read
		String[][] columnData = new String[columns][];
		for (int c = 0; c < columns; c++) {
			columnMinWidth[c] = dataIn.readShort();
			columnMaxWidth[c] = dataIn.readShort();
			String[] cells = new String[rows];
			for (int r = 0; r < rows; r++) {
				cells[r] = dataIn.readUTF();
			}
			columnData[c] = cells;
		}
		// Transposes the column-major data, so tableData is indexed [row][column].
		tableData = new String[rows][];
		for (int r = 0; r < rows; r++) {
			String[] row = new String[columns];
			for (int c = 0; c < columns; c++) {
				row[c] = columnData[c][r];
			}
			tableData[r] = row;
		}
		defaultCommand = dataIn.readUTF();
	}

	public int getColumnCount() {
		// Counts columns from the width array, so it stays correct even when there are zero rows.
		return columnMinWidth.length;
	}

	public int getRowCount() {
		return tableData.length;
	}

	/**
	 * Returns the type of this object, for type checking.
	 * 
	 * @return the type of this object.
	 */
	public int getObjectType() {
		return 30;
	}

	/**
	 * Writes the cells column by column, as the reading constructor takes them.
	 */
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(tableTitle);
		out.writeUTF(getStyleName());
		writeCommands(out);
		out.writeBoolean(firstRowIsHeader);
		out.writeBoolean(firstColumnIsHeader);
		out.writeUTF(headerStyle);
		out.writeUTF(alternativeRowStyle);
		out.writeShort(getColumnCount());
		out.writeShort(getRowCount());
		for (int c = 0; c < getColumnCount(); c++) {
			out.writeShort(columnMinWidth[c]);
			out.writeShort(columnMaxWidth[c]);
			for (int r = 0; r < getRowCount(); r++) {
				out.writeUTF(tableData[r][c]);
			}
		}
		out.writeUTF(defaultCommand);
	}
}
