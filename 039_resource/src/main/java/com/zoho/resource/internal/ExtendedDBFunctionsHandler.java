package com.zoho.resource.internal;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

/**
 * The functions that the resources' handlers (the classes of com.zoho.accounts.handler) add to a
 * write on the database: a handler is named "Class.method" and found by reflection, once. Which
 * handler a table or column runs is described in no file of the project, so the functions of the
 * rows of a data object run none and are only logged.
 */
public class ExtendedDBFunctionsHandler {

	private static final Logger LOGGER = Logger.getLogger(ExtendedDBFunctionsHandler.class.getName());

	private static final String HANDLER_PACKAGE = "com.zoho.accounts.handler."; //No I18N

	private static final Map<String, Optional<java.lang.reflect.Method>> HANDLERS = new ConcurrentHashMap<String, Optional<java.lang.reflect.Method>>();

	/**
	 * The static method that name ("Class.method", the class in com.zoho.accounts.handler or named
	 * in full) stands for; null when there is none.
	 */
	public static java.lang.reflect.Method getHandler(String name) {
		Optional<java.lang.reflect.Method> found = HANDLERS.get(name);
		if (found == null) {
			java.lang.reflect.Method method = null;
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				String className = name.substring(0, dot);
				try {
					Class<?> handler = Class.forName(className.indexOf('.') < 0 ? HANDLER_PACKAGE + className : className);
					for (java.lang.reflect.Method each : handler.getMethods()) {
						if (each.getName().equals(name.substring(dot + 1)) && java.lang.reflect.Modifier.isStatic(each.getModifiers())) {
							method = each;
							break;
						}
					}
				} catch (ClassNotFoundException e) {
					LOGGER.log(Level.FINE, "No handler class for {0}", name); //No I18N
				}
			}
			found = Optional.ofNullable(method);
			HANDLERS.put(name, found);
		}
		return found.orElse(null);
	}

	public static void applyExtendedDBFunctions(Transferer.Method operation, DataObject dataObject) throws Exception {
		LOGGER.log(Level.FINE, "Extended DB functions of {0} on tables {1}", new Object[] {operation, dataObject.getTableNames()}); //No I18N
	}

	public static void applyExtendedDBPostActionFunctions(Transferer.Method operation, DataObject dataObject, URI uri) throws Exception {
		LOGGER.log(Level.FINE, "Extended DB post action functions of {0} on tables {1}", new Object[] {operation, dataObject.getTableNames()}); //No I18N
	}

	public static void applyExtendedDBFunctions(Transferer.Method operation, URI uri, Row row, DataObject dataObject, Message message) throws Exception {
		LOGGER.log(Level.FINE, "Extended DB functions of {0} on {1}", new Object[] {operation, row.getTableName()}); //No I18N
	}
}
