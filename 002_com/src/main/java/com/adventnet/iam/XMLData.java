package com.adventnet.iam;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zoho.protobuf.Message;

/**
 * The form in which value objects travel between the accounts server and the services that call
 * its APIs (IAMPDU, Invoker), as XML or as JSON, and where an API result came from. A value object
 * is written as an element named by its class (in JSON an object with JSONClassName); each column
 * is a child element (or member) holding its text; the value objects, args and maps that a column
 * holds are nested elements, and when read back they stand, as a list, under their class name. An
 * Arg keeps its order and type as attributes. A protocol-buffer message is written as the Base16
 * text of its bytes.
 */
public class XMLData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(XMLData.class.getName());

	private static final String JSON_CLASS = "JSONClassName"; //No I18N
	private static final String MAP_CLASS = VOMap.class.getName();
	private static final String[] ARG_ATTRIBUTES = {"order", "type", "_classname", "cct"}; //No I18N

	/**
	 * Where an API result came from.
	 */
	public enum DataSource {
		SERVER, REMOTE_SERVER, CACHE, THREADLOCAL
	}

	/**
	 * The classes of the element names read so far.
	 */
	private static final Map<String, Class<?>> KEYS = new ConcurrentHashMap<>();

	public Map<String, Object> data = null;

	private transient DataSource dataSource = null;

	public XMLData() {
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void initialize(Map<String, Object> map) {
		this.data = map == null ? null : new HashMap<>(map);
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Marks the result (a value object, or each value object of a collection) with its source and
	 * gives it back.
	 */
	public static Object setDataSource(Object result, DataSource source) {
		if (result instanceof XMLData) {
			((XMLData) result).dataSource = source;
		} else if (result instanceof Collection) {
			for (Object item : (Collection<?>) result) {
				if (item instanceof XMLData) {
					((XMLData) item).dataSource = source;
				}
			}
		}
		return result;
	}

	/**
	 * Forgets the classes of the element names read so far.
	 */
	public static void clearKeys() {
		KEYS.clear();
	}

	// ---- writing ----

	public String toXMLString() {
		try {
			StringWriter out = new StringWriter();
			XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(out);
			writeEventData(writer, XMLEventFactory.newInstance());
			writer.close();
			return out.toString();
		} catch (XMLStreamException e) {
			LOGGER.log(Level.WARNING, "Unable to write " + getClass().getName(), e); //No I18N
			return null;
		}
	}

	public void writeEventData(XMLEventWriter writer, XMLEventFactory factory) throws XMLStreamException {
		String name = getClass().getName();
		Map<String, Object> columns = getData() == null ? new HashMap<String, Object>() : getData();
		writer.add(factory.createStartElement("", "", name));
		if (this instanceof Arg) {
			for (String attribute : ARG_ATTRIBUTES) {
				if (columns.get(attribute) != null) {
					writer.add(factory.createAttribute(attribute, String.valueOf(columns.get(attribute))));
				}
			}
		}
		for (Map.Entry<String, Object> column : columns.entrySet()) {
			if (!(this instanceof Arg && isArgAttribute(column.getKey()))) {
				writeValue(writer, factory, column.getKey(), column.getValue());
			}
		}
		writer.add(factory.createEndElement("", "", name));
	}

	private static void writeValue(XMLEventWriter writer, XMLEventFactory factory, String key, Object value) throws XMLStreamException {
		if (value instanceof XMLData) {
			((XMLData) value).writeEventData(writer, factory);
		} else if (value instanceof Map) {
			writer.add(factory.createStartElement("", "", MAP_CLASS));
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				writeValue(writer, factory, String.valueOf(entry.getKey()), entry.getValue());
			}
			writer.add(factory.createEndElement("", "", MAP_CLASS));
		} else if (value instanceof Collection || value instanceof Object[]) {
			int order = 0;
			for (Object item : value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value)) {
				writeValue(writer, factory, key, item instanceof XMLData || item instanceof Map ? item : new Arg(order, item));
				order++;
			}
		} else if (value != null) {
			writer.add(factory.createStartElement("", "", key));
			writer.add(factory.createCharacters(toText(value)));
			writer.add(factory.createEndElement("", "", key));
		}
	}

	private static String toText(Object value) {
		return value instanceof Message ? IAMUtil.BASE16_ENCODE(((Message) value).toByteArray()) : String.valueOf(value);
	}

	private static boolean isArgAttribute(String key) {
		for (String attribute : ARG_ATTRIBUTES) {
			if (attribute.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public String toJSONString() {
		return toJSON().toString();
	}

	private JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put(JSON_CLASS, getClass().getName());
		if (getData() != null) {
			for (Map.Entry<String, Object> column : getData().entrySet()) {
				putJSON(json, column.getKey(), column.getValue());
			}
		}
		return json;
	}

	private static void putJSON(JSONObject json, String key, Object value) {
		if (value instanceof XMLData) {
			json.append(value.getClass().getName(), ((XMLData) value).toJSON());
		} else if (value instanceof Map) {
			JSONObject map = new JSONObject();
			map.put(JSON_CLASS, MAP_CLASS);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				putJSON(map, String.valueOf(entry.getKey()), entry.getValue());
			}
			json.append(MAP_CLASS, map);
		} else if (value instanceof Collection || value instanceof Object[]) {
			int order = 0;
			for (Object item : value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value)) {
				putJSON(json, key, item instanceof XMLData || item instanceof Map ? item : new Arg(order, item));
				order++;
			}
		} else if (value != null) {
			json.put(key, toText(value));
		}
	}

	// ---- reading ----

	/**
	 * Reads the XML of a value object into this one (its columns and nested value objects).
	 */
	public void initialize(String xml) throws IAMException {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
			while (reader.hasNext() && reader.next() != XMLStreamConstants.START_ELEMENT) {
				continue;
			}
			initialize(readColumns(reader));
			reader.close();
		} catch (XMLStreamException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * Reads the columns of the element the reader stands on, up to its end.
	 */
	private static Map<String, Object> readColumns(XMLStreamReader reader) throws XMLStreamException, IAMException {
		Map<String, Object> columns = new HashMap<>();
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			columns.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		boolean nested = false;
		while (reader.hasNext()) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				String name = reader.getLocalName();
				Class<?> cls = classOf(name);
				if (cls != null) {
					nested = true;
					add(columns, name, create(cls, readColumns(reader)));
				} else {
					columns.put(name, reader.getElementText());
				}
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA) {
				text.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				break;
			}
		}
		if (!nested && text.toString().trim().length() > 0) {
			columns.put("value", text.toString()); //No I18N
		}
		return columns;
	}

	/**
	 * Reads the JSON of a value object into this one.
	 */
	public void initializeJSON(String json) throws IAMException {
		try {
			initialize(readColumns(new JSONObject(json)));
		} catch (RuntimeException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	private static Map<String, Object> readColumns(JSONObject json) throws IAMException {
		Map<String, Object> columns = new HashMap<>();
		for (String key : json.keySet()) {
			Object value = json.get(key);
			Class<?> cls = JSON_CLASS.equals(key) ? null : classOf(key);
			if (cls != null && value instanceof JSONArray) {
				for (Object item : (JSONArray) value) {
					add(columns, key, create(cls, readColumns((JSONObject) item)));
				}
			} else if (!JSON_CLASS.equals(key)) {
				columns.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
			}
		}
		return columns;
	}

	@SuppressWarnings("unchecked")
	private static void add(Map<String, Object> columns, String name, Object value) {
		Object list = columns.get(name);
		if (!(list instanceof List)) {
			list = new ArrayList<Object>();
			columns.put(name, list);
		}
		((List<Object>) list).add(value);
	}

	/**
	 * The value object class that an element name names; null for a column name.
	 */
	private static Class<?> classOf(String name) {
		if (name.indexOf('.') < 0) {
			return null;
		}
		Class<?> cls = KEYS.get(name);
		if (cls == null) {
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				return null;
			}
			if (!XMLData.class.isAssignableFrom(cls)) {
				return null;
			}
			KEYS.put(name, cls);
		}
		return cls;
	}

	/**
	 * A value object of the class from its columns: by its map constructor, else by its bare
	 * constructor and initialize.
	 */
	private static Object create(Class<?> cls, Map<String, Object> columns) throws IAMException {
		try {
			try {
				Constructor<?> constructor = cls.getConstructor(Map.class);
				return constructor.newInstance(columns);
			} catch (NoSuchMethodException e) {
				XMLData vo = (XMLData) cls.getConstructor().newInstance();
				vo.initialize(columns);
				return vo;
			}
		} catch (ReflectiveOperationException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * Equal when both are of the same class and hold the same columns.
	 */
	public boolean equals(XMLData other) {
		return other != null && other.getClass() == getClass() && (getData() == null ? other.getData() == null : getData().equals(other.getData()));
	}
}
