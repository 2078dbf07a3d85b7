// Stand-in for the data-dictionary diff tool's aggregator (outside code that no registry serves):
// gathers the tables of data-dictionary XML files, each <table name="..."> with its
// <column name="..."> elements and their <data-type>.
package com.zoho.dddiff;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataDictionaryAggregator {

	/** Table name to its columns, column name to data type. */
	final Map<String, Map<String, String>> tables = new TreeMap<String, Map<String, String>>();

	public void addFile(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
		try (InputStream in = url.openStream()) {
			NodeList tableList = factory.newDocumentBuilder().parse(in).getElementsByTagName("table"); //No I18N
			for (int i = 0; i < tableList.getLength(); i++) {
				Element table = (Element) tableList.item(i);
				Map<String, String> columns = tables.computeIfAbsent(table.getAttribute("name"), t -> new LinkedHashMap<String, String>()); //No I18N
				NodeList columnList = table.getElementsByTagName("column"); //No I18N
				for (int j = 0; j < columnList.getLength(); j++) {
					Element column = (Element) columnList.item(j);
					NodeList type = column.getElementsByTagName("data-type"); //No I18N
					columns.put(column.getAttribute("name"), type.getLength() == 0 ? "" : type.item(0).getTextContent().trim()); //No I18N
				}
			}
		}
	}

	/**
	 * What changes from these files to the newer ones.
	 */
	public DataDictionaryDiff diff(DataDictionaryAggregator newer) {
		return new DataDictionaryDiff(tables, newer.tables);
	}
}
