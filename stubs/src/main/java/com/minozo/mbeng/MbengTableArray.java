// Stand-in for the framework's table library: a table of string rows under named columns.
package com.minozo.mbeng;

import java.util.ArrayList;
import java.util.List;

public class MbengTableArray {

	private final String[] columns;
	private final List<String[]> rows = new ArrayList<String[]>();

	public MbengTableArray(String[] columns) {
		this.columns = columns.clone();
	}

	public void addRow(String[] row) throws MbengException {
		if (row == null || row.length != columns.length) {
			throw new MbengException("A row needs " + columns.length + " values");
		}
		rows.add(row.clone());
	}

	public int size() {
		return rows.size();
	}
}
