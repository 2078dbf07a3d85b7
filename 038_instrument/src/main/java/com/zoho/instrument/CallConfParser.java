/*
 * Loads call-type definitions from the classpath resource call-conf.xml and registers them in
 * ObjectMapper. scan parses the file with a validating DOM parser and then walks the root element,
 * its call-conf children and their param children. The attributes of each call-conf become a
 * CallConf that holds its ParamConf map. The first call-conf or param that lacks a required
 * attribute stops the walk with IllegalArgumentException, and entries registered before it remain
 * in ObjectMapper's shared maps.
 */
package com.zoho.instrument;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CallConfParser {

	private Document document;
	private static Logger logger = Logger.getLogger(CallConfParser.class.getName());


	public void scan() throws Exception {
		InputStream file = getClass().getResourceAsStream("/call-conf.xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validating mode asks the parser to check the document against the DTD it declares.
		factory.setValidating(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(new InputSource(file));
		visitDocument();
	}

	/**
	 * The document element must be named root. Any exception from the walk, such as a class that
	 * cannot be loaded or a malformed number, is rethrown wrapped in IllegalArgumentException.
	 */
	private void visitDocument() {
		Element element = document.getDocumentElement();
		if(element == null || !element.getTagName().equals("root")) {
			throw new IllegalArgumentException("Unknown element :: " + element.getTagName());
		}
		try {
			visitElement_Root(element);
		} catch (Exception exp) {
			throw new IllegalArgumentException(exp);
		}
	}

	private void visitElement_Root(Element element) throws Exception {

		// accept only CallConf
		NodeList childs = element.getChildNodes();

		for (int i = 0; i < childs.getLength(); i++) {

			Node child = childs.item(i);

			switch (child.getNodeType()) {

			case Node.ELEMENT_NODE:
				Element childEle = (Element) child;
				if (childEle.getTagName().equals("call-conf")) {
					visitElements_CallConf(childEle);
				}
				break;

			}

		}
	}

	private void visitElements_CallConf(Element element) throws Exception {

		NamedNodeMap attrMap = element.getAttributes();
		// Attributes may appear in any order, and unknown ones are ignored. Because -1 and null
		// mark an attribute as absent, an id or index of -1 written in the file is rejected as
		// missing.
		short callId = -1;
		Class clazz = null;
		String callCode = null;
		String xmlTag = null;
		String displayName = null;
		int idxInCallThresArray = -1;

		for (int i = 0; i < attrMap.getLength(); i++) {

			Attr attr = (Attr) attrMap.item(i);

			if (attr.getName().equals("threshold_xml_tag_name")) {
				xmlTag = attr.getValue();
			}

			if (attr.getName().equals("id")) {
				callId = Short.parseShort(attr.getValue());
			}

			if (attr.getName().equals("code")) {
				callCode = attr.getValue();
			}

			if (attr.getName().equals("class_name")) {
				// Class.forName loads and initializes the named class. A missing class throws
				// ClassNotFoundException, which visitDocument wraps.
				clazz = Class.forName(attr.getValue());
			}

			if (attr.getName().equals("index_in_callthresholds_array")) {
				idxInCallThresArray = Integer.parseInt(attr.getValue());
			}
			
			if (attr.getName().equals("display_name")) {
				displayName = attr.getValue();
			}
		}

		if (xmlTag == null || callCode == null || callId == (short) -1 || clazz == null
				|| idxInCallThresArray == -1 || displayName == null) {
			throw new IllegalArgumentException(
					"class: " + clazz + " Code: " + callCode + " callId: " + callId + 
					" displayName: " + displayName + " IndexInCallThresholdsArray: " + idxInCallThresArray);
		}

		NodeList childs = element.getChildNodes();

		// Params are parsed before anything is registered, so a bad param leaves this call type
		// out of every map.
		Map<String, ParamConf> paramNameVsParamConf = visitElements_ChildrenOfCallConf(childs);

		ObjectMapper.addMappings(clazz, callCode, (int)callId, displayName);
		
		CallConf callConf = new CallConf(callId, clazz, callCode, paramNameVsParamConf, idxInCallThresArray, displayName);
		setParsedCallConfForCallType(callCode, callId, xmlTag, callConf);

	}

	/**
	 * A later param with the same name replaces an earlier one, so getNoOfParams counts distinct
	 * names.
	 */
	private Map<String, ParamConf> visitElements_ChildrenOfCallConf(NodeList childs) throws Exception {

		Map<String, ParamConf> paramNameVsParamConf = new HashMap<String, ParamConf>();

		for (int i = 0; i < childs.getLength(); i++) {

			Node child = childs.item(i);

			switch (child.getNodeType()) {

			case Node.ELEMENT_NODE:
				Element childEle = (Element) child;
				if (childEle.getTagName().equals("param")) {
					ParamConf paramConf = visitElement_ParamConf(childEle);
					paramNameVsParamConf.put(paramConf.getParamName(), paramConf);
				}
				break;

			}
		}
		return paramNameVsParamConf;
	}

	private ParamConf visitElement_ParamConf(Element element) throws Exception {

		NamedNodeMap attrMap = element.getAttributes();
		// All four attributes are required, with the same absence markers, so a value of -1 in the
		// file counts as missing.
		int indexInSummary = -1;
		short issueId = -1;
		int paramId = -1;
		String paramName = null;

		for (int i = 0; i < attrMap.getLength(); i++) {

			Attr attr = (Attr) attrMap.item(i);

			if (attr.getName().equals("summary_index")) {
				indexInSummary = Integer.parseInt(attr.getValue());
			}

			if (attr.getName().equals("issue_id")) {
				issueId = Short.parseShort(attr.getValue());
			}

			if (attr.getName().equals("name")) {
				paramName = attr.getValue();
			}

			if (attr.getName().equals("id")) {
				paramId = Integer.parseInt(attr.getValue());
			}

		}

		if (indexInSummary == -1 || issueId == -1 || paramName == null || paramId == -1) {
			throw new IllegalArgumentException(
					"indexInSummary: " + indexInSummary + " issueId: " + issueId + " paramName: " + paramName + " paramId: " + paramId );
		}

		return new ParamConf(indexInSummary, paramName, issueId, paramId);
	}

	/**
	 * A repeated code, ID or tag replaces the earlier CallConf under that key, leaving only the
	 * last one reachable through it.
	 */
	private static void setParsedCallConfForCallType(String callCode , int callId, String xmlTag, CallConf callConf) {
		ObjectMapper.callCodeVsCallConf.put(callCode, callConf);
		ObjectMapper.callIdVsCallConf.put(callId, callConf);
		ObjectMapper.xmlTagVsCallConf.put(xmlTag, callConf);
	}

}
