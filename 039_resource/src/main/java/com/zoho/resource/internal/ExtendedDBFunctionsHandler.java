package com.zoho.resource.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceType;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

/**
 * The functions that the resources' handlers (the classes of com.zoho.accounts.handler) add to a
 * write on the database: a handler is named "Class.method" and found by reflection, once. Which
 * handler a table or column runs on which operations is listed in
 * Accounts/extended-db-functions.conf (under the configuration folder, else server.home/conf), one line a handler:
 * TABLE[.COLUMN] OPERATIONS Class.method, the table * for every table that has the column. A handler
 * of a column gives the column's value, one that
 * gives a Row changes the row before it is written, one that gives nothing runs after the write.
 */
public class ExtendedDBFunctionsHandler {

	private static final Logger LOGGER = Logger.getLogger(ExtendedDBFunctionsHandler.class.getName());

	private static final String HANDLER_PACKAGE = "com.zoho.accounts.handler."; //No I18N

	private static final String FUNCTIONS_FILE = "Accounts/extended-db-functions.conf"; //No I18N

	private static final List<String[]> FUNCTIONS = readFunctions();

	private static final Map<String, Optional<java.lang.reflect.Method>> HANDLERS = new ConcurrentHashMap<String, Optional<java.lang.reflect.Method>>();

	private static final Map<String, Boolean> COLUMNS = new ConcurrentHashMap<String, Boolean>();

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
						// Of overloads, the form taking a single HandlerInfo (the one apply() calls) wins.
						if (each.getName().equals(name.substring(dot + 1)) && java.lang.reflect.Modifier.isStatic(each.getModifiers()) && (method == null || Arrays.equals(each.getParameterTypes(), new Class<?>[] { HandlerInfo.class }))) {
							method = each;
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

	private static List<String[]> readFunctions() {
		List<String[]> functions = new ArrayList<String[]>();
		String confPath = com.adventnet.zoho.Main.getConfPath();
		File file = confPath == null ? null : new File(confPath, FUNCTIONS_FILE);
		if (file == null || !file.isFile()) {
			file = new File(System.getProperty("server.home", ".") + File.separator + "conf", FUNCTIONS_FILE); //No I18N
		}
		if (!file.isFile()) {
			LOGGER.log(Level.WARNING, "No extended DB functions file {0}", file); //No I18N
			return functions;
		}
		try (BufferedReader in = Files.newBufferedReader(file.toPath())) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] function = line.trim().split("\\s+"); //No I18N
				if (function.length == 3 && !function[0].startsWith("#")) {
					functions.add(function);
				}
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Can't read " + file, e); //No I18N
		}
		return functions;
	}

	/**
	 * Whether the row sets the column: holds a value for it other than as the key it was read with.
	 */
	private static boolean sets(Row row, String column) {
		List<String> columns = row.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).equalsIgnoreCase(column)) {
				return row.get(column) != null && row.getChangedColumnIndices().contains(i + 1);
			}
		}
		return false;
	}

	/**
	 * Runs the handlers of the row's table for the operation, those that run before the write
	 * (post false) or those that run after it; gives the row to write.
	 */
	public static Row apply(Transferer.Method operation, URI uri, Row row, DataObject dataObject, Message message, Message oldMessage, boolean post) throws Exception {
		// An auto perma-link column (X_APL) holds the perma-link of its column X, which its readers
		// compute alike: a write that sets X and not X_APL fills it.
		if (!post && operation != Transferer.Method.DELETE) {
			for (String column : new ArrayList<String>(row.getColumns())) {
				if (sets(row, column) && hasColumn(row.getTableName(), column + "_APL") && !sets(row, column + "_APL")) { //No I18N
					row.set(column + "_APL", AccountsUtil.computeAutoPermaLink(String.valueOf(row.get(column)))); //No I18N
				}
			}
		}
		for (String[] function : FUNCTIONS) {
			String[] target = function[0].split("\\."); //No I18N
			if (!(target[0].equalsIgnoreCase(row.getTableName()) || ("*".equals(target[0]) && target.length > 1 && hasColumn(row.getTableName(), target[1]))) || !Arrays.asList(function[1].split(",")).contains(operation.name())) { //No I18N
				continue;
			}
			java.lang.reflect.Method handler = getHandler(function[2]);
			if (handler == null) {
				LOGGER.log(Level.WARNING, "No handler {0}", function[2]); //No I18N
				continue;
			}
			// A column's handler runs on PUT only when the PUT sets the column, but for the columns
			// of every table (*), such as the modified time, which each write sets.
			if ((handler.getReturnType() == void.class) != post || (target.length > 1 && !"*".equals(target[0]) && operation == Transferer.Method.PUT && !sets(row, target[1]))) { //No I18N
				continue;
			}
			HandlerInfo info = new HandlerInfo(uri, operation, message, oldMessage, null, dataObject, row, target.length > 1 ? row.get(target[1]) : null);
			Object result;
			try {
				result = handler.invoke(null, info);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
			if (target.length > 1 && !post) {
				row.set(target[1], result);
			} else if (result instanceof Row) {
				row = (Row) result;
			}
		}
		return row;
	}

	/**
	 * Whether the table of a resource has the column.
	 */
	private static boolean hasColumn(String tableName, String column) {
		return COLUMNS.computeIfAbsent(tableName.toUpperCase() + "." + column.toUpperCase(), key -> { //No I18N
			ResourceType type = ResourceType.getInstanceByTable(tableName);
			return type != null && type.getColumns().contains(column.toUpperCase());
		});
	}

	private static void apply(Transferer.Method operation, DataObject dataObject, URI uri, boolean post) throws Exception {
		for (String table : new ArrayList<String>(dataObject.getTableNames())) {
			List<Row> rows = new ArrayList<Row>();
			dataObject.getRows(table).forEachRemaining(rows::add);
			for (Row row : rows) {
				apply(operation, uri, row, dataObject, null, null, post);
			}
		}
	}

	public static void applyExtendedDBFunctions(Transferer.Method operation, DataObject dataObject) throws Exception {
		apply(operation, dataObject, URI.getCurrentURI(), false);
	}

	public static void applyExtendedDBPostActionFunctions(Transferer.Method operation, DataObject dataObject, URI uri) throws Exception {
		apply(operation, dataObject, uri, true);
	}

	public static void applyExtendedDBFunctions(Transferer.Method operation, URI uri, Row row, DataObject dataObject, Message message) throws Exception {
		apply(operation, uri, row, dataObject, message, null, false);
	}
}
