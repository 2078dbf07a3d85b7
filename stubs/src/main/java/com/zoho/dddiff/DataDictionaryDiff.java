// Stand-in for the data-dictionary diff tool's result (outside code that no registry serves): the
// tables and columns added, removed or retyped between two sets of data-dictionary files.
package com.zoho.dddiff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DataDictionaryDiff {

	/** Each change as table, column (empty for a whole table) and what happened. */
	private final List<String[]> changes = new ArrayList<String[]>();

	DataDictionaryDiff(Map<String, Map<String, String>> older, Map<String, Map<String, String>> newer) {
		TreeSet<String> names = new TreeSet<String>(older.keySet());
		names.addAll(newer.keySet());
		for (String table : names) {
			Map<String, String> before = older.get(table);
			Map<String, String> after = newer.get(table);
			if (before == null || after == null) {
				changes.add(new String[] { table, "", before == null ? "table added" : "table removed" }); //No I18N
				continue;
			}
			TreeSet<String> columns = new TreeSet<String>(before.keySet());
			columns.addAll(after.keySet());
			for (String column : columns) {
				if (!before.containsKey(column)) {
					changes.add(new String[] { table, column, "column added (" + after.get(column) + ")" }); //No I18N
				} else if (!after.containsKey(column)) {
					changes.add(new String[] { table, column, "column removed" }); //No I18N
				} else if (!before.get(column).equals(after.get(column))) {
					changes.add(new String[] { table, column, "type " + before.get(column) + " to " + after.get(column) }); //No I18N
				}
			}
		}
	}

	public String toHTMLString() {
		StringBuilder html = new StringBuilder("<html><body><table border=\"1\"><tr><th>Table</th><th>Column</th><th>Change</th></tr>"); //No I18N
		for (String[] change : changes) {
			html.append("<tr>"); //No I18N
			for (String cell : change) {
				html.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</td>"); //No I18N
			}
			html.append("</tr>"); //No I18N
		}
		return html.append("</table></body></html>").toString(); //No I18N
	}
}
