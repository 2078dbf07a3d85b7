/*
 * Reads an XML instrumentation setup with SAX and turns each "class" element into a ClassConfig
 * keyed by its name attribute. Each "method" element that follows is added to the most recent
 * class. The map is static, so every file loaded adds to one registry that the static lookups
 * query, and loadFromFile has to run before those lookups. A path that does not exist is skipped
 * without error.
 */
package com.zoho.instrument.agent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BCIXmlParser extends DefaultHandler
{

	/**
	 * Shared by all instances; a later "class" element with the same name replaces the earlier
	 * config.
	 */
	private static Map<String,ClassConfig> map=new HashMap<>();
	/**
	 * Set by the last "class" element seen; a "method" element that comes before any "class"
	 * element hits a NullPointerException here.
	 */
	private ClassConfig currentClassConfig;

	/*
	 *  Loads the configuration from the specified Xml.
	 */
	public void loadFromFile(String path) throws Exception 
	{
		File xmlFile=new File(path);
		if(xmlFile.exists())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();

			parser.parse(path, this);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes att) 
	{
		// Matches the raw qualified name and ignores every other element; a missing attribute is
		// passed on as null.
		if (qName.equals("class"))
		{
			String className = att.getValue("name");
			String callClass = att.getValue("call");
			String imports = att.getValue("imports");
			currentClassConfig = new ClassConfig(className,callClass,imports);
			map.put(className, currentClassConfig);
		} 
		else if (qName.equals("method")) 
		{
			currentClassConfig.addMethodToBeInstrumented(att.getValue("name"),
					att.getValue("operation"),att.getValue("params"),
					att.getValue("setters-at-method-entry"),att.getValue("setters-at-method-exit"),
					att.getValue("setters-at-method-exception"),att.getValue("code"));	
		}
	}

	/*
	 * @returns the configuration details specified for the given class in xml.
	 */
	public static ClassConfig getClassConfiguration(String className)
	{
		// Returns null for a class that is not configured; keys must match exactly the names
		// passed in.
		return map.get(className);
	}
	
	public static boolean isClassToBeInstrumented(String className)
	{
		return map.containsKey(className);
	}

}
