/*
 * Stand-in for the persistence framework's XML data reader, which no registry serves: reads a data
 * file whose root element holds one element a row, named after the row's table, with one
 * attribute a column.
 */
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Xml2DoConverter {

    /**
     * The rows of the file, as rows to be added (validating checks the file against the DTD it
     * names).
     */
    public static DataObject transform(URL url, boolean validating) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(validating);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        WritableDataObject dataObject = new WritableDataObject();
        try (InputStream in = url.openStream()) {
            NodeList nodes = factory.newDocumentBuilder().parse(in).getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) nodes.item(i);
                Row row = new Row(element.getTagName());
                NamedNodeMap attributes = element.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    row.set(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                dataObject.addRow(row);
            }
        }
        return dataObject;
    }
}
