package com.zoho.resource.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.AccountsUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.Descriptors.Descriptor;
import com.zoho.protobuf.Descriptors.EnumValueDescriptor;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.protobuf.ProtocolMessageEnum;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceType;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Keeps the rows of the resources in the database (through RelationalAPI's connections): each
 * resource in its table (sqlname()), with the table enum's columns and the ids of the row's
 * parents (the columns of the message's Parent); a resource kept in template tables in the table
 * of its current instance. The tables that the database lacks are created, with
 * the column types of the messages' fields, their primary keys and foreign keys to the tables of
 * their parents, when a request first reaches the store. Each row written runs the extended DB functions of its
 * table (ExtendedDBFunctionsHandler), on a data object that holds it and the rows of its parents.
 */
public class LocalTransferer extends StorageTransferer {

	private static final Logger LOGGER = Logger.getLogger(LocalTransferer.class.getName());

	private static final Set<String> CREATED = ConcurrentHashMap.newKeySet();

	private static volatile boolean schemaCreated;

	/**
	 * The column type of the id that the database gives each row.
	 */
	private static final String AUTO_ID = "BIGINT AUTO_INCREMENT UNIQUE"; //No I18N

	/**
	 * The column of the id that the database gives each row of the resource's table
	 * (ACCOUNT_AUTO_ID for Account), which the rows of its children carry: the hidden keys that
	 * queries of several tables join on.
	 */
	static String autoId(ResourceType type) {
		return type.getResourceName().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase() + "_AUTO_ID"; //No I18N
	}

	/**
	 * A write and the writes of its handlers are one transaction: the thread's, where the write
	 * runs in one (a failed write then undone alone, back to where it began), else one of its own.
	 */
	@Override
	protected RESTRepresentation store(URI uri, Method method, Message message) throws ResourceException {
		if (method == Method.GET || method == Method.HEAD) {
			return carryOut(uri, method, message);
		}
		boolean begun = false;
		Savepoint savepoint = null;
		try {
			if (AccountsTransactionManager.isTransactionAssociatedToTheCurrentThread()) {
				savepoint = DataAccess.getTransactionConnection().setSavepoint();
			} else {
				AccountsTransactionManager.beginNewTransaction();
				AccountsTransactionManager.incrementCounter();
				begun = true;
			}
			RESTRepresentation rep = carryOut(uri, method, message);
			if (begun) {
				AccountsTransactionManager.reinitCounter();
				AccountsTransactionManager.commitTransaction();
			}
			return rep;
		} catch (Exception e) {
			if (begun) {
				AccountsTransactionManager.reinitCounter();
				AccountsTransactionManager.rollbackTransaction();
			} else if (savepoint != null && DataAccess.getTransactionConnection() != null) {
				try {
					DataAccess.getTransactionConnection().rollback(savepoint);
				} catch (SQLException se) {
					LOGGER.log(Level.WARNING, "Unable to undo the write of " + uri, se); //No I18N
				}
			}
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw e instanceof ResourceException ? (ResourceException) e : new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
	}

	private RESTRepresentation carryOut(URI uri, Method method, Message message) throws ResourceException {
		String resourceType = uri.getResourceType();
		ResourceType type = ResourceType.getInstance(resourceType == null ? null : resourceType.split("\\.")[0]);
		if (type == null) {
			throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R103, "Unknown resource " + resourceType); //No I18N
		}
		if (method != Method.GET && method != Method.HEAD && RESTUtil.isReadOnlyMode()) {
			throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R109, method + " " + resourceType); //No I18N
		}
		RESTRepresentation rep = new RESTRepresentation(RepresentationProto.PBRepresentation.newBuilder().setResourceType(type.getResourceName()).setHttpResponseCode(200));
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			List<String> path = resolveJoins(con, uri);
			if (path == null) {
				// A joined resource that names no row: nothing to read, count or change.
				return rep;
			}
			Table table = new Table(type, uri.getServiceName(), path);
			table.create(con);
			switch (method) {
			case GET:
				QueryString qs = uri.hasQueryString() ? uri.getQueryString() : null;
				for (Message row : table.select(con, qs)) {
					rep.addMessage(qs == null || qs.getSubResources().isEmpty() ? row : withSubResources(con, uri.getServiceName(), type, row, qs));
				}
				break;
			case HEAD:
				rep.setCount(table.count(con, uri.hasQueryString() ? uri.getQueryString().getCriteria() : null));
				break;
			case POST:
				rep.addMessage(table.insert(con, uri, message));
				rep.getPbrBuilder().setHttpResponseCode(201);
				break;
			case PUT:
				for (Message row : table.update(con, uri, message, uri.hasQueryString() ? uri.getQueryString().getCriteria() : null, rep.getOldMessages())) {
					rep.addMessage(row);
				}
				break;
			case DELETE:
				for (Message row : table.delete(con, uri, uri.hasQueryString() ? uri.getQueryString().getCriteria() : null)) {
					rep.addMessage(row);
				}
				break;
			default:
				throw new ResourceException(ResourceException.ResourceErrorCode.R103, String.valueOf(method));
			}
		} catch (IllegalArgumentException e) {
			// A criteria, order or value that the resource's table can't take.
			throw new ResourceException(type.getResourceName(), ResourceException.ResourceErrorCode.INPUT_ERROR_102, e.getMessage());
		} catch (ResourceException | RuntimeException e) {
			throw e;
		} catch (SQLException e) {
			LOGGER.log(Level.FINE, "SQL failure on " + uri, e); //No I18N
			boolean duplicate = e.getSQLState() != null && e.getSQLState().startsWith("23"); //No I18N
			ResourceException re = new ResourceException(type.getResourceName(), duplicate ? ResourceException.ResourceErrorCode.Z102 : ResourceException.ResourceErrorCode.Z101, e.getMessage());
			re.initCause(e);
			throw re;
		} catch (Exception e) {
			// A failure of an extended DB function.
			throw new ResourceException(ResourceException.ResourceErrorCode.Z101, e);
		}
		return rep;
	}

	/**
	 * The rows that uri's GET selects (its path, criteria, order and limit), as a table of their
	 * columns, the ids of their parents among them.
	 */
	public static ResultTableHandler selectTable(URI uri) throws ResourceException {
		String resourceType = uri.getResourceType();
		ResourceType type = ResourceType.getInstance(resourceType == null ? null : resourceType.split("\\.")[0]);
		if (type == null) {
			throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R103, "Unknown resource " + resourceType); //No I18N
		}
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			List<String> path = resolveJoins(con, uri);
			if (path == null) {
				return new ResultTableHandler();
			}
			Table table = new Table(type, uri.getServiceName(), path);
			table.create(con);
			List<Object> params = new ArrayList<Object>();
			String sql = table.selectSQL(uri.hasQueryString() ? uri.getQueryString() : null, params);
			return RelationalAPI.getInstance().executeQuery(ResultTableHandler.class, sql, con, params.toArray());
		} catch (SQLException e) {
			ResourceException re = new ResourceException(type.getResourceName(), ResourceException.ResourceErrorCode.Z101, e.getMessage());
			re.initCause(e);
			throw re;
		}
	}

	/**
	 * The URI with its joined segments replaced by the rows they name (see resolveJoins), with
	 * uri's query string, auth header, headers and attributes; null when a joined child names no
	 * row.
	 */
	public static URI getSelfURI(URI uri) throws ResourceException {
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			List<String> path = resolveJoins(con, uri);
			if (path == null) {
				return null;
			}
			URI self = uri.copy(new URI(uri.getServiceName(), URI.concat(path, "/"))); //No I18N
			return uri.hasQueryString() ? self.setQueryString(uri.getQueryString().toString()) : self;
		} catch (SQLException e) {
			ResourceException re = new ResourceException(ResourceException.ResourceErrorCode.Z101, e.getMessage());
			re.initCause(e);
			throw re;
		}
	}

	/**
	 * Creates the table of each resource whose rows the data object holds, when the database lacks
	 * it: rows written through the persistence API (the data files that the install loads) find
	 * their tables as the resources' own writes do.
	 */
	public static void createTables(DataObject dataObject) throws Exception {
		for (String tableName : dataObject.getTableNames()) {
			ResourceType type = ResourceType.getInstanceByTable(tableName);
			if (type != null) {
				try (Connection con = RelationalAPI.getInstance().getConnection()) {
					new Table(type, RESTProperties.getDefaultRestContext(), Collections.<String>emptyList()).create(con);
				}
			}
		}
	}

	/**
	 * The column values of the row of type, as its table keeps them (the ids of its parents among
	 * them), by column name; the columns the row leaves unset are left out.
	 */
	public static Map<String, Object> toColumnValues(ResourceType type, Message row) throws ResourceException {
		Table table = new Table(type, RESTProperties.getDefaultRestContext(), Collections.<String>emptyList());
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String column : table.allColumns()) {
			Object value = table.valueOf(row, column);
			if (value != null) {
				values.put(column, value);
			}
		}
		return values;
	}

	/**
	 * The row of type that the column values (by column name, compared ignoring case) make, the
	 * ids of its parents in its Parent.
	 */
	public static Message toMessage(ResourceType type, Map<String, Object> values) throws ResourceException {
		Map<String, Object> byName = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		byName.putAll(values);
		return new Table(type, RESTProperties.getDefaultRestContext(), Collections.<String>emptyList()).toMessage(byName);
	}

	/**
	 * The URI's path with each joined segment (parent.child, followed by the child's id) replaced
	 * by the parent and the parent's id, read from the child's row: Account.User/7/User/7 gives
	 * Account/3/User/7. Null when a joined child names no row.
	 */
	private static List<String> resolveJoins(Connection con, URI uri) throws SQLException, ResourceException {
		List<String> path = uri.getUniqueResourceName() == null ? new ArrayList<String>() : URI.split(uri.getUniqueResourceName(), "/"); //No I18N
		for (int i = 0; i < path.size(); i += 2) {
			String[] joined = path.get(i).split("\\.");
			if (joined.length < 2) {
				continue;
			}
			ResourceType parent = ResourceType.getInstance(joined[0]);
			ResourceType child = ResourceType.getInstance(joined[joined.length - 1]);
			if (parent == null || child == null) {
				throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R103, "Unknown resource " + path.get(i)); //No I18N
			}
			path.set(i, parent.getResourceName());
			if (i + 1 >= path.size()) {
				break;
			}
			List<String> childPath = new ArrayList<String>(path.subList(0, i));
			childPath.add(child.getResourceName());
			childPath.add(path.get(i + 1));
			Table table = new Table(child, uri.getServiceName(), childPath);
			table.create(con);
			List<Message> rows = table.select(con, new QueryString(null).setLimit(0, 1));
			Object id = rows.isEmpty() ? null : table.value(rows.get(0), parent.getIdentifier());
			if (id == null) {
				return null;
			}
			path.set(i + 1, id.toString());
		}
		return path;
	}

	/**
	 * The row with the rows of the query's sub-resources that are its children (and theirs, in
	 * turn), each kind meeting its criteria and in its order, in the row's repeated field of their
	 * message type.
	 */
	private static Message withSubResources(Connection con, String service, ResourceType type, Message row, QueryString qs) throws SQLException, ResourceException {
		Message.Builder builder = row.toBuilder();
		for (String sub : qs.getSubResources()) {
			ResourceType child = ResourceType.getInstance(sub);
			FieldDescriptor field = null;
			for (FieldDescriptor f : type.getDescriptor().getFields()) {
				if (child != null && f.getJavaType() == FieldDescriptor.JavaType.MESSAGE && f.getMessageType() == child.getDescriptor()) {
					field = f;
				}
			}
			if (field == null || !namesParent(type, child)) {
				continue;
			}
			Table table = new Table(child, service, Collections.<String>emptyList());
			for (FieldDescriptor key : child.getParentField() != null ? child.getParentField().getMessageType().getFields() : Collections.singletonList(child.getDescriptor().findFieldByName(type.getIdentifier()))) {
				if (key.getName().equals(child.getIdentifier()) && !key.getName().equals(type.getIdentifier())) {
					// The child's own id, which its Parent names too (a service org's sub-service type).
					continue;
				}
				Object value = Table.value(type, row, key.getName());
				if (value == null) {
					// The row doesn't hold every id of its children's parents.
					table = null;
					break;
				}
				table.keys.put(key.getName().toUpperCase(), value instanceof EnumValueDescriptor ? String.valueOf(((EnumValueDescriptor) value).getNumber()) : value.toString());
			}
			if (table == null) {
				continue;
			}
			table.create(con);
			// The query's criteria on the child's columns (the users asked for on their account's
			// URI) selects the children read with the row, as it selects the row.
			table.joined = names(qs.getCriteria(), child) ? qs.getCriteria() : null;
			QueryString childQs = new QueryString(null).setCriteria(qs.getSubResourceCriteria(sub));
			if (qs.getSubResourceOrderByColumn(sub) != null) {
				childQs.setOrderBy(qs.getSubResourceOrderByColumn(sub), qs.isSubResourceAscending(sub));
			}
			for (Message childRow : table.select(con, childQs)) {
				// A resource of one row a parent (such as a user's preference) fills its single field.
				if (field.isRepeated()) {
					builder.addRepeatedField(field, withSubResources(con, service, child, childRow, qs));
				} else {
					builder.setField(field, withSubResources(con, service, child, childRow, qs));
				}
			}
		}
		return builder.build();
	}

	/**
	 * Whether the criteria, its ands or its ors name a column of type's table.
	 */
	private static boolean names(Criteria criteria, ResourceType type) {
		if (criteria == null) {
			return false;
		}
		if (ResourceType.getInstance(criteria.getColumn().getTableName()) == type) {
			return true;
		}
		List<Criteria> parts = new ArrayList<Criteria>(criteria.getANDs());
		parts.addAll(criteria.getORs());
		for (Criteria part : parts) {
			if (names(part, type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the rows of the child name their row of type: by their Parent, or (a child without
	 * one, such as an ISC ticket's scope) by type's id among their own fields.
	 */
	private static boolean namesParent(ResourceType type, ResourceType child) {
		return child.getParentField() != null || (type.getIdentifier() != null && child.getDescriptor().findFieldByName(type.getIdentifier()) != null);
	}

	/**
	 * The table of a resource, as reached through one URI: the URI's parent ids (and the row's id,
	 * when it names one) select its rows.
	 */
	private static final class Table {
		private final ResourceType type;
		private final Descriptor descriptor;
		private final String name;
		private final List<String> columns;
		private final FieldDescriptor parentField;
		private final Map<String, String> keys = new LinkedHashMap<String, String>();
		private String quote = "";
		private final String service;
		private final List<String> path;
		/**
		 * The row of the same write that the rows of this table are added under (a new account's,
		 * for its users): their handlers read it in their data object, and what they set in it is
		 * written with it.
		 */
		private Row sameWriteParent;
		/**
		 * The criteria of the query that the rows of this table are read with as a sub-resource,
		 * where it names their columns: they meet it as well as their own.
		 */
		private Criteria joined;

		Table(ResourceType type, String service, List<String> path) throws ResourceException {
			this.type = type;
			this.service = service;
			this.path = path;
			this.descriptor = type.getDescriptor();
			TemplateTableInterface template = RESTProperties.getInstance(service).getTemplateTableClassMap().get(type.getResourceName().toLowerCase());
			String instance = template == null ? null : template.getInstanceID();
			this.name = RESTUtil.isValid(instance) ? type.getTableName() + "_" + instance : type.getTableName(); //No I18N
			this.columns = type.getColumns();
			this.parentField = type.getParentField();
			for (int i = 0; i + 1 < path.size(); i += 2) {
				ResourceType ancestor = ResourceType.getInstance(path.get(i));
				boolean own = i + 2 >= path.size();
				if (ancestor == null || ancestor.getIdentifier() == null) {
					throw new ResourceException(service, ResourceException.ResourceErrorCode.R103, "Unknown resource " + path.get(i)); //No I18N
				}
				String column = ancestor.getIdentifier().toUpperCase();
				// "_@DOUBLE_SLASH@" and "__DOUBLE_SLASH_" stand for any id: they select no key.
				if (!path.get(i + 1).matches("_@DOUBLE_SLASH@|__DOUBLE_SLASH_") && (own || descriptor.findFieldByName(ancestor.getIdentifier()) != null || (parentField != null && parentField.getMessageType().findFieldByName(ancestor.getIdentifier()) != null))) { //No I18N
					keys.put(column, path.get(i + 1));
				}
			}
		}

		private List<String> parentColumns() {
			List<String> parents = new ArrayList<String>();
			if (parentField != null) {
				for (FieldDescriptor field : parentField.getMessageType().getFields()) {
					if (!columns.contains(field.getName().toUpperCase())) {
						parents.add(field.getName().toUpperCase());
					}
				}
			}
			return parents;
		}

		private List<String> allColumns() {
			List<String> all = new ArrayList<String>(columns);
			all.addAll(parentColumns());
			return all;
		}

		private FieldDescriptor field(String column) {
			FieldDescriptor field = descriptor.findFieldByName(column.toLowerCase());
			if (field == null && parentField != null && parentColumns().contains(column)) {
				field = parentField.getMessageType().findFieldByName(column.toLowerCase());
			}
			return field;
		}

		private String q(String column) {
			return quote + column + quote;
		}

		/**
		 * Creates the table when the database lacks it, on a connection of its own (outside the
		 * thread's transaction, which DDL would end).
		 */
		void create(Connection con) throws SQLException, ResourceException {
			String q = con.getMetaData().getIdentifierQuoteString();
			quote = q == null || q.trim().isEmpty() ? "" : q.trim();
			if (CREATED.contains(name)) {
				return;
			}
			try (Connection own = RelationalAPI.newConnection()) {
				if (!schemaCreated) {
					// The first table made makes the tables of every resource, as a database holds
					// its whole schema: the joins of a query reach tables that no row was written to.
					schemaCreated = true;
					for (ResourceType each : ResourceType.getAll()) {
						Table table = each.hasTable() ? new Table(each, RESTProperties.getDefaultRestContext(), Collections.<String>emptyList()) : null;
						if (table != null && !CREATED.contains(table.name)) {
							table.quote = quote;
							table.createTable(own);
						}
					}
				}
				if (!CREATED.contains(name)) {
					createTable(own);
				}
			}
		}

		private void createTable(Connection con) throws SQLException, ResourceException {
			try (ResultSet rs = con.getMetaData().getTables(null, null, name.toUpperCase(), null)) {
				if (rs.next()) {
					CREATED.add(name);
					return;
				}
			}
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" ("); //No I18N
			for (String column : allColumns()) {
				sql.append(q(column)).append(' ').append(column.equals(autoId(type)) ? AUTO_ID : sqlType(field(column))).append(", "); //No I18N
			}
			// The id that the database gives each row, and the ids of the rows of its ancestors.
			if (!allColumns().contains(autoId(type))) {
				sql.append(q(autoId(type))).append(' ').append(AUTO_ID).append(", "); //No I18N
			}
			for (Table parent : ancestors()) {
				sql.append(allColumns().contains(autoId(parent.type)) ? "" : q(autoId(parent.type)) + " BIGINT, "); //No I18N
			}
			List<String> primary = primaryKey();
			if (!primary.isEmpty()) {
				sql.append("PRIMARY KEY (").append(list(primary)).append("), "); //No I18N
			}
			// A key to each parent whose row the Parent message names, the parent's table created
			// first.
			for (Table parent : ancestors()) {
				parent.quote = quote;
				if (!CREATED.contains(parent.name)) {
					parent.createTable(con);
				}
				sql.append("FOREIGN KEY (").append(list(parent.primaryKey())).append(") REFERENCES ").append(parent.name).append(" (").append(list(parent.primaryKey())).append("), "); //No I18N
			}
			sql.setLength(sql.length() - 2);
			sql.append(')');
			try (Statement st = con.createStatement()) {
				st.execute(sql.toString());
			}
			CREATED.add(name);
		}

		/**
		 * The tables of the ancestors whose rows the Parent message names by their whole key (their
		 * parents' ids and their own id).
		 */
		private List<Table> ancestors() throws ResourceException {
			List<Table> ancestors = new ArrayList<Table>();
			for (ResourceType ancestor = type.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
				Table parent = ancestor.hasTable() ? new Table(ancestor, service, Collections.<String>emptyList()) : null;
				if (parent != null && !parent.primaryKey().isEmpty() && allColumns().containsAll(parent.primaryKey())) {
					ancestors.add(parent);
				}
			}
			return ancestors;
		}

		/**
		 * The columns of the table's primary key: the ids of the parents and the row's own id; none
		 * for a table whose rows have no id of their own.
		 */
		private List<String> primaryKey() {
			String identifier = type.getIdentifier() == null ? null : type.getIdentifier().toUpperCase();
			// A child whose id is its parent's (an ISC ticket's scopes) has no key of its own: a parent
			// holds many.
			if (identifier == null || !columns.contains(identifier) || (type.getParent() != null && identifier.equalsIgnoreCase(type.getParent().getIdentifier()))) {
				return Collections.<String>emptyList();
			}
			List<String> primary = new ArrayList<String>(parentColumns());
			// A child without a Parent that holds its parent's id among its own fields is keyed by
			// it too, as its path names it: one org is the parent of many (ZAID's ParentZAID).
			String parentId = type.getParent() == null || type.getParent().getIdentifier() == null ? null : type.getParent().getIdentifier().toUpperCase();
			if (parentField == null && parentId != null && columns.contains(parentId)) {
				primary.add(parentId);
			}
			primary.add(identifier);
			return primary;
		}

		private String list(List<String> columnNames) {
			StringBuilder sql = new StringBuilder();
			for (String column : columnNames) {
				sql.append(sql.length() > 0 ? ", " : "").append(q(column)); //No I18N
			}
			return sql.toString();
		}

		/**
		 * The column type of the field: a text other than the row's id may be long (the data of an
		 * audit, the details of a token), as a text column of the database holds.
		 */
		private String sqlType(FieldDescriptor field) {
			if (field == null) {
				return "VARCHAR(1000000)"; //No I18N
			}
			switch (field.getJavaType()) {
			case INT:
			case ENUM:
				return "INT"; //No I18N
			case LONG:
				return "BIGINT"; //No I18N
			case BOOLEAN:
				return "BOOLEAN"; //No I18N
			case DOUBLE:
				return "DOUBLE"; //No I18N
			case FLOAT:
				return "REAL"; //No I18N
			case BYTE_STRING:
				return "VARBINARY(65535)"; //No I18N
			default:
				return field.getName().equalsIgnoreCase(type.getIdentifier()) ? "VARCHAR(255)" : "VARCHAR(1000000)"; //No I18N
			}
		}

		/**
		 * The where clause of the URI's keys and criteria, its values added to params.
		 */
		private String where(Criteria criteria, List<Object> params) {
			StringBuilder sql = new StringBuilder();
			for (Map.Entry<String, String> key : keys.entrySet()) {
				// An id kept as a perma-link (X_APL) names its row by the perma-link or by the value
				// it is computed from alike.
				boolean apl = key.getKey().endsWith("_APL"); //No I18N
				sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(q(key.getKey())).append(apl ? " IN (?, ?)" : " = ?"); //No I18N
				params.add(toSQL(field(key.getKey()), key.getValue()));
				if (apl) {
					params.add(AccountsUtil.computeAutoPermaLink(key.getValue()));
				}
			}
			if (criteria != null) {
				sql.append(sql.length() == 0 ? " WHERE (" : " AND (").append(criteria(criteria, params)).append(')'); //No I18N
			}
			if (joined != null) {
				sql.append(sql.length() == 0 ? " WHERE (" : " AND (").append(criteria(joined, params)).append(')'); //No I18N
			}
			return sql.toString();
		}

		private String criteria(Criteria criteria, List<Object> params) {
			StringBuilder sql = new StringBuilder("(").append(condition(criteria, params)); //No I18N
			for (Criteria and : criteria.getANDs()) {
				sql.append(" AND ").append(criteria(and, params)); //No I18N
			}
			sql.append(')');
			for (Criteria or : criteria.getORs()) {
				sql.append(" OR ").append(criteria(or, params)); //No I18N
			}
			return "(" + sql + ")"; //No I18N
		}

		private String condition(Criteria criteria, List<Object> params) {
			String column = criteria.getColumn().getColumnName().toUpperCase();
			// The column of the criteria's table: a sub-resource's or an ancestor's column of the
			// same name as one of this table (a service org member's ZUID) is theirs.
			ResourceType named = ResourceType.getInstance(criteria.getColumn().getTableName());
			ResourceType child = allColumns().contains(column) && (named == null || named == type) ? null : named;
			// The child holds the ids of its parents in its Parent, or (a child without one, such as
			// ZAID's ParentZAID) its parent's id among its own fields.
			Descriptor ids = child == null ? null : child.getParentField() != null ? child.getParentField().getMessageType() : child.getParent() == type ? child.getDescriptor() : null;
			if (ids != null && child != type && type.getIdentifier() != null && ids.findFieldByName(type.getIdentifier()) != null) {
				// A column of a sub-resource: the rows that hold a child meeting the condition.
				return exists(child, criteria, params, child.getParentField() != null ? ids.getFields() : Collections.singletonList(ids.findFieldByName(type.getIdentifier())), child.getIdentifier());
			}
			boolean ancestor = false;
			for (ResourceType each = type.getParent(); child != null && each != null; each = each.getParent()) {
				ancestor |= each == child;
			}
			FieldDescriptor parentId = child == null || type.getParent() != child || child.getIdentifier() == null ? null : descriptor.findFieldByName(child.getIdentifier());
			if (ancestor && (type.getParentField() != null || parentId != null)) {
				// A column of an ancestor: the rows whose ancestor meets the condition, joined on the
				// ids that the row's Parent holds (a child without one, such as an ISC ticket's scope,
				// on its parent's id among its own fields).
				return exists(child, criteria, params, type.getParentField() != null ? type.getParentField().getMessageType().getFields() : Collections.singletonList(parentId), type.getIdentifier());
			}
			if (!allColumns().contains(column)) {
				throw new IllegalArgumentException("No column " + column + " in " + name); //No I18N
			}
			FieldDescriptor field = field(column);
			List<Object> values = criteria.getValues();
			Object value = values.isEmpty() ? null : toSQL(field, values.get(0));
			String c = q(column);
			if (!criteria.isCaseSenitive() && (field == null || field.getJavaType() == FieldDescriptor.JavaType.STRING)) {
				return condition(criteria, "UPPER(" + c + ")", upper(value), upper(values), field, params); //No I18N
			}
			return condition(criteria, c, value, values, field, params);
		}

		/**
		 * The rows of this table that a row of the related resource's table meeting criteria
		 * matches on the key columns that both tables hold, but the own id of the row whose Parent
		 * names the keys (a service org member's ZUID).
		 */
		private String exists(ResourceType related, Criteria criteria, List<Object> params, List<FieldDescriptor> keys, String ownId) {
			try (Connection own = RelationalAPI.newConnection()) {
				Table table = new Table(related, service, Collections.<String>emptyList());
				table.create(own);
				StringBuilder sql = new StringBuilder("EXISTS (SELECT 1 FROM ").append(table.name).append(" WHERE ").append(table.condition(criteria, params)); //No I18N
				for (FieldDescriptor key : keys) {
					String k = key.getName().toUpperCase();
					if (allColumns().contains(k) && table.allColumns().contains(k) && (!key.getName().equals(ownId) || Objects.equals(type.getIdentifier(), related.getIdentifier()))) {
						sql.append(" AND ").append(table.name).append('.').append(q(k)).append(" = ").append(name).append('.').append(q(k)); //No I18N
					}
				}
				return sql.append(')').toString();
			} catch (SQLException | ResourceException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}

		private static Object upper(Object value) {
			return value == null ? null : value.toString().toUpperCase();
		}

		private static List<Object> upper(List<Object> values) {
			List<Object> upper = new ArrayList<Object>();
			for (Object value : values) {
				upper.add(upper(value));
			}
			return upper;
		}

		private String condition(Criteria criteria, String c, Object value, List<Object> values, FieldDescriptor field, List<Object> params) {
			switch (criteria.getComparator()) {
			case EQUALS:
			case NOT_EQUALS:
				if (value == null) {
					return c + (criteria.getComparator() == Criteria.Comparator.EQUALS ? " IS NULL" : " IS NOT NULL"); //No I18N
				}
				params.add(value);
				return c + (criteria.getComparator() == Criteria.Comparator.EQUALS ? " = ?" : " <> ?"); //No I18N
			case GREATER_EQUALS:
				params.add(value);
				return c + " >= ?"; //No I18N
			case GREATER_THAN:
				params.add(value);
				return c + " > ?"; //No I18N
			case LESS_EQUALS:
				params.add(value);
				return c + " <= ?"; //No I18N
			case LESS_THAN:
				params.add(value);
				return c + " < ?"; //No I18N
			case IN:
			case NOT_IN:
				if (values.isEmpty()) {
					return criteria.getComparator() == Criteria.Comparator.IN ? "1 = 0" : "1 = 1"; //No I18N
				}
				StringBuilder in = new StringBuilder(c).append(criteria.getComparator() == Criteria.Comparator.IN ? " IN (" : " NOT IN ("); //No I18N
				for (int i = 0; i < values.size(); i++) {
					in.append(i > 0 ? ", ?" : "?"); //No I18N
					params.add(toSQL(field, values.get(i)));
				}
				return in.append(')').toString();
			case BETWEEN:
				params.add(value);
				params.add(toSQL(field, values.get(values.size() - 1)));
				return c + " BETWEEN ? AND ?"; //No I18N
			case LIKE:
				params.add(String.valueOf(value).replace('*', '%'));
				return c + " LIKE ?"; //No I18N
			case NOT_LIKE:
				params.add(String.valueOf(value).replace('*', '%'));
				return c + " NOT LIKE ?"; //No I18N
			case STARTS_WITH:
				params.add(value + "%"); //No I18N
				return c + " LIKE ?"; //No I18N
			case ENDS_WITH:
				params.add("%" + value); //No I18N
				return c + " LIKE ?"; //No I18N
			case CONTAINS:
				params.add("%" + value + "%"); //No I18N
				return c + " LIKE ?"; //No I18N
			case NOT_CONTAINS:
				params.add("%" + value + "%"); //No I18N
				return c + " NOT LIKE ?"; //No I18N
			default:
				throw new IllegalArgumentException(String.valueOf(criteria.getComparator()));
			}
		}

		private static Object toSQL(FieldDescriptor field, Object value) {
			if (value == null) {
				return null;
			}
			if (value instanceof ProtocolMessageEnum) {
				return ((ProtocolMessageEnum) value).getNumber();
			}
			if (value instanceof EnumValueDescriptor) {
				return ((EnumValueDescriptor) value).getNumber();
			}
			if (value instanceof ByteString) {
				return ((ByteString) value).toByteArray();
			}
			if (field == null || field.getJavaType() == FieldDescriptor.JavaType.ENUM || field.getJavaType() == FieldDescriptor.JavaType.BYTE_STRING) {
				return field != null && field.getJavaType() == FieldDescriptor.JavaType.ENUM ? RESTUtil.convert(FieldDescriptor.JavaType.INT, value) : value;
			}
			return RESTUtil.convert(field.getJavaType(), value);
		}

		private static PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			return ps;
		}

		List<Message> select(Connection con, QueryString qs) throws SQLException {
			List<Object> params = new ArrayList<Object>();
			String sql = selectSQL(qs, params);
			List<Message> rows = new ArrayList<Message>();
			try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
					for (String column : allColumns()) {
						values.put(column, rs.getObject(column));
					}
					rows.add(toMessage(values));
				}
			}
			return rows;
		}

		/**
		 * The SELECT of the query's rows, its values added to params.
		 */
		String selectSQL(QueryString qs, List<Object> params) {
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(name).append(where(qs == null ? null : qs.getCriteria(), params)); //No I18N
			if (qs != null && qs.getOrderByColumn() != null) {
				String column = qs.getOrderByColumn().toUpperCase();
				if (!allColumns().contains(column)) {
					throw new IllegalArgumentException("No column " + column + " in " + name); //No I18N
				}
				sql.append(" ORDER BY ").append(q(column)).append(qs.isAscending() ? " ASC" : " DESC"); //No I18N
			}
			if (qs != null && qs.hasLimit()) {
				// The first row of the limit counts from 1 (0 names it too), as the persistence
				// layer's Range counts it: the delegated admins are read from 1, a password history
				// past the current password from 2.
				sql.append(" LIMIT ? OFFSET ?"); //No I18N
				params.add(qs.getNoOfResults());
				params.add(Math.max(0, qs.getStartIndex() - 1));
			}
			return sql.toString();
		}

		long count(Connection con, Criteria criteria) throws SQLException {
			List<Object> params = new ArrayList<Object>();
			try (PreparedStatement ps = prepare(con, "SELECT COUNT(*) FROM " + name + where(criteria, params), params); ResultSet rs = ps.executeQuery()) { //No I18N
				return rs.next() ? rs.getLong(1) : 0;
			}
		}

		/**
		 * The row of the column values (by column name, compared ignoring case).
		 */
		Message toMessage(Map<String, Object> values) {
			Message.Builder builder = type.getNewBuilder();
			Message.Builder parent = parentField == null ? null : builder.newBuilderForField(parentField);
			for (String column : allColumns()) {
				Object value = values.get(column);
				FieldDescriptor field = field(column);
				if (value == null || field == null) {
					continue;
				}
				Message.Builder target = descriptor.findFieldByName(column.toLowerCase()) != null ? builder : parent;
				switch (field.getJavaType()) {
				case ENUM:
					EnumValueDescriptor constant = field.getEnumType().findValueByNumber(((Number) value).intValue());
					if (constant != null) {
						target.setField(field, constant);
					}
					break;
				case BYTE_STRING:
					target.setField(field, value instanceof ByteString ? value : ByteString.copyFrom((byte[]) value));
					break;
				default:
					target.setField(field, RESTUtil.convert(field.getJavaType(), value));
				}
				// A column that the Parent names too (SystemOpenId's zuid) is the Parent's value as well.
				FieldDescriptor same = target == builder && parent != null ? parentField.getMessageType().findFieldByName(column.toLowerCase()) : null;
				if (same != null) {
					parent.setField(same, RESTUtil.convert(same.getJavaType(), value));
				}
			}
			if (parent != null) {
				builder.setField(parentField, parent.build());
			}
			return builder.build();
		}

		/**
		 * The row as the database keeps it: its columns that the message sets, bytes as the
		 * message holds them (a ByteString) for the handlers that take them so.
		 */
		Row toRow(Message message) {
			Row row = new Row(type.getTableName());
			for (String column : allColumns()) {
				Object value = valueOf(message, column);
				if (value != null) {
					row.set(column, value instanceof byte[] ? ByteString.copyFrom((byte[]) value) : value);
				}
			}
			return row;
		}

		/**
		 * The message with the values of the row's columns.
		 */
		Message withRow(Message message, Row row) {
			Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (String column : row.getColumns()) {
				values.put(column, row.get(column));
			}
			return message.toBuilder().mergeFrom(toMessage(values)).build();
		}

		/**
		 * A data object of the row and of the rows of its parents that the path names (without the
		 * columns that the row holds too, but their ids, those its Parent names among them, so
		 * that they belong with it).
		 */
		DataObject dataObject(Connection con, Row row) throws Exception {
			DataObject dataObject = new AccountsDataObject(new WritableDataObject());
			for (int i = 0; i + 2 < path.size(); i += 2) {
				if (sameWriteParent != null && i + 3 >= path.size()) {
					dataObject.addRow(sameWriteParent);
					continue;
				}
				ResourceType ancestor = ResourceType.getInstance(path.get(i));
				Table table = new Table(ancestor, service, path.subList(0, i + 2));
				table.create(con);
				List<Message> parents = table.select(con, new QueryString(null).setLimit(0, 1));
				for (Message parent : parents.isEmpty() ? Collections.singletonList(table.toMessage(new TreeMap<String, Object>(table.keys))) : parents) {
					// A parent that the database lacks stands as its ids.
					Row parentRow = table.toRow(parent);
					Row own = new Row(parentRow.getTableName());
					for (String column : parentRow.getColumns()) {
						if (row.get(column) == null || keys.containsKey(column.toUpperCase()) || parentColumns().contains(column.toUpperCase())) {
							own.set(column, parentRow.get(column));
						}
					}
					dataObject.addRow(own);
				}
			}
			dataObject.addRow(row);
			return dataObject;
		}

		/**
		 * The child resource whose rows the field holds under a row of this table; null for any
		 * other field.
		 */
		private ResourceType child(FieldDescriptor field) {
			ResourceType child = field.getJavaType() == FieldDescriptor.JavaType.MESSAGE ? ResourceType.getInstance(field.getMessageType().getName()) : null;
			return child == null || child.getDescriptor() != field.getMessageType() || !namesParent(type, child) ? null : child;
		}

		/**
		 * The messages that the field of the row holds: all of a repeated field, else the one set.
		 */
		@SuppressWarnings("unchecked")
		private List<Message> messages(Message row, FieldDescriptor field) {
			return field.isRepeated() ? (List<Message>) row.getField(field) : row.hasField(field) ? Collections.singletonList((Message) row.getField(field)) : Collections.<Message>emptyList();
		}

		Message insert(Connection con, URI uri, Message message) throws Exception {
			Message.Builder builder = message.toBuilder();
			String identifier = type.getIdentifier();
			Message.Builder parent = parentField == null ? null : builder.newBuilderForField(parentField);
			if (parent != null && message.hasField(parentField)) {
				parent.mergeFrom((Message) message.getField(parentField));
			}
			for (Map.Entry<String, String> key : keys.entrySet()) {
				FieldDescriptor field = field(key.getKey());
				// A row named by its perma-link id's value takes that value as its column X where it
				// leaves X unset, and the perma-link is computed from X.
				FieldDescriptor named = key.getKey().endsWith("_APL") ? descriptor.findFieldByName(key.getKey().substring(0, key.getKey().length() - 4).toLowerCase()) : null; //No I18N
				if (named != null) {
					if (!builder.hasField(named)) {
						builder.setField(named, toMessageValue(named, key.getValue()));
					}
					continue;
				}
				Message.Builder target = key.getKey().equalsIgnoreCase(identifier) || (field != null && field.getContainingType() == descriptor) ? builder : parent;
				if (field != null && target != null) {
					target.setField(field, toMessageValue(field, key.getValue()));
				}
			}
			// A parent named by any id ("_@DOUBLE_SLASH@") is the row that the rest of the path and
			// the URI's criteria on the parent's columns name (the first, where they name several,
			// such as a device's OneAuth client of a user): its ids fill those the row leaves unset. So
			// does the parent row for a column of the Parent that the path doesn't name (an account
			// member's APP_NAME, its service's).
			List<String> above = path.subList(0, Math.max(0, path.size() - 2 + path.size() % 2));
			boolean unnamed = false;
			for (String column : parent == null ? Collections.<String>emptyList() : parentColumns()) {
				unnamed |= !parent.hasField(parentField.getMessageType().findFieldByName(column.toLowerCase()));
			}
			if (parent != null && (unnamed || above.contains("_@DOUBLE_SLASH@") || above.contains("__DOUBLE_SLASH_"))) { //No I18N
				Table holder = new Table(ResourceType.getInstance(above.get(above.size() - 2)), service, above);
				holder.create(con);
				Criteria named = uri.hasQueryString() && names(uri.getQueryString().getCriteria(), holder.type) ? uri.getQueryString().getCriteria() : null;
				for (Message row : holder.select(con, new QueryString(null).setCriteria(named).setLimit(0, 1))) {
					for (FieldDescriptor field : parentField.getMessageType().getFields()) {
						Object value = holder.valueOf(row, field.getName());
						if (value != null && !parent.hasField(field)) {
							parent.setField(field, toMessageValue(field, value));
						}
					}
				}
			}
			if (parent != null) {
				builder.setField(parentField, parent.build());
			}
			// A column that the row leaves unset takes the default that the resource definition
			// gives it, as a column default of the database does.
			for (FieldDescriptor field : descriptor.getFields()) {
				if (field.hasDefaultValue() && !builder.hasField(field)) {
					builder.setField(field, field.getDefaultValue());
				}
			}
			Message row = builder.build();
			Row dbRow = toRow(row);
			DataObject dataObject = dataObject(con, dbRow);
			// The handlers before the write find the rows of the children that the message holds in
			// its data object too, as rows of the same write (an account member's role, whose ZARID
			// AppAccountHandler.checkZARID takes); the rows written take their place after.
			List<Row> children = new ArrayList<Row>();
			for (FieldDescriptor field : descriptor.getFields()) {
				ResourceType child = child(field);
				if (child == null) {
					continue;
				}
				Table table = new Table(child, service, Collections.<String>emptyList());
				for (Message each : messages(row, field)) {
					Row childRow = table.toRow(each);
					children.add(childRow);
					dataObject.addRow(childRow);
				}
			}
			dbRow = ExtendedDBFunctionsHandler.apply(Method.POST, uri, dbRow, dataObject, row, null, false);
			for (Row child : children) {
				dataObject.deleteRow(child);
			}
			row = withRow(row, dbRow);
			List<String> set = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			for (String column : allColumns()) {
				Object value = valueOf(row, column);
				if (value != null) {
					set.add(q(column));
					params.add(value);
				}
			}
			if (set.isEmpty()) {
				throw new ResourceException(type.getResourceName(), ResourceException.ResourceErrorCode.INPUT_ERROR_101, "No value to add"); //No I18N
			}
			List<String> values = new ArrayList<String>(Collections.nCopies(set.size(), "?")); //No I18N
			// The row carries the ids that the database gave the rows of its ancestors.
			for (Table ancestor : ancestors()) {
				if (!set.contains(q(autoId(ancestor.type)))) {
					for (String key : ancestor.primaryKey()) {
						ancestor.keys.put(key, String.valueOf(valueOf(row, key)));
					}
					ancestor.quote = quote;
					set.add(q(autoId(ancestor.type)));
					values.add("(SELECT " + ancestor.q(autoId(ancestor.type)) + " FROM " + ancestor.name + ancestor.where(null, params) + ")"); //No I18N
				}
			}
			StringBuilder sql = new StringBuilder("INSERT INTO ").append(name).append(" (").append(String.join(", ", set)).append(") VALUES (").append(String.join(", ", values)); //No I18N
			try (PreparedStatement ps = prepare(con, sql.append(')').toString(), params)) {
				ps.executeUpdate();
			}
			// The rows of the child resources that the message holds are added under it.
			Object id = identifier == null ? null : value(row, identifier);
			Message.Builder added = row.toBuilder();
			for (FieldDescriptor field : descriptor.getFields()) {
				ResourceType child = id == null ? null : child(field);
				if (child == null) {
					continue;
				}
				List<String> childPath = new ArrayList<String>(path.size() % 2 == 1 ? path : path.subList(0, path.size() - 1));
				childPath.add(id.toString());
				childPath.add(child.getResourceName());
				Table table = new Table(child, service, childPath);
				table.create(con);
				table.sameWriteParent = dbRow;
				added.clearField(field);
				for (Message each : messages(row, field)) {
					Message childRow = table.insert(con, uri, each);
					// The handlers that run after the write read the row's children in its data object.
					dataObject.addRow(table.toRow(childRow));
					if (field.isRepeated()) {
						added.addRepeatedField(field, childRow);
					} else {
						added.setField(field, childRow);
					}
				}
			}
			// The columns that the children's handlers set in the row (a new user as the creator of
			// its new account) are written too.
			Message written = withRow(row, dbRow);
			List<String> changed = new ArrayList<String>();
			List<Object> setValues = new ArrayList<Object>();
			for (String column : columns) {
				Object value = valueOf(written, column);
				if (value != null && !Objects.deepEquals(value, valueOf(row, column))) {
					changed.add(q(column) + " = ?"); //No I18N
					setValues.add(value);
				}
			}
			if (!changed.isEmpty() && !primaryKey().isEmpty()) {
				List<String> key = new ArrayList<String>();
				for (String column : primaryKey()) {
					key.add(q(column) + " = ?"); //No I18N
					setValues.add(valueOf(row, column));
				}
				try (PreparedStatement ps = prepare(con, "UPDATE " + name + " SET " + String.join(", ", changed) + " WHERE " + String.join(" AND ", key), setValues)) { //No I18N
					ps.executeUpdate();
				}
			}
			row = changed.isEmpty() ? added.build() : withRow(added.build(), dbRow);
			ExtendedDBFunctionsHandler.apply(Method.POST, uri, dbRow, dataObject, row, null, true);
			return row;
		}

		/**
		 * The value of the field named so in row, or in the row's Parent; null when unset.
		 */
		Object value(Message row, String fieldName) {
			return value(type, row, fieldName);
		}

		static Object value(ResourceType type, Message row, String fieldName) {
			FieldDescriptor field = fieldName == null ? null : type.getDescriptor().findFieldByName(fieldName);
			if (field != null && !field.isRepeated() && row.hasField(field)) {
				return row.getField(field);
			}
			FieldDescriptor parent = type.getParentField();
			if (fieldName == null || parent == null || !row.hasField(parent)) {
				return null;
			}
			Message holder = (Message) row.getField(parent);
			field = holder.getDescriptorForType().findFieldByName(fieldName);
			return field != null && holder.hasField(field) ? holder.getField(field) : null;
		}

		private static Object toMessageValue(FieldDescriptor field, Object value) {
			if (field.getJavaType() == FieldDescriptor.JavaType.ENUM) {
				return field.getEnumType().findValueByNumber(Integer.parseInt(value.toString()));
			}
			return RESTUtil.convert(field.getJavaType(), value);
		}

		/**
		 * The column's value in message as it is stored, null when the message leaves it unset.
		 */
		private Object valueOf(Message message, String column) {
			FieldDescriptor field = descriptor.findFieldByName(column.toLowerCase());
			Message holder = message;
			if (field == null && parentField != null && message.hasField(parentField)) {
				holder = (Message) message.getField(parentField);
				field = holder.getDescriptorForType().findFieldByName(column.toLowerCase());
			}
			if (field == null || field.isRepeated() || field.getJavaType() == FieldDescriptor.JavaType.MESSAGE || !holder.hasField(field)) {
				return null;
			}
			return toSQL(field, holder.getField(field));
		}

		List<Message> update(Connection con, URI uri, Message message, Criteria criteria, List<Message> old) throws Exception {
			old.addAll(select(con, criteriaOnly(criteria)));
			if (old.isEmpty()) {
				throw new ResourceException(type.getResourceName(), ResourceException.ResourceErrorCode.A102, "No " + type.getResourceName() + " to update"); //No I18N
			}
			Row dbRow = toRow(message);
			if (old.size() == 1) {
				// The row names the row it updates by its key (a user's PUT its ZUID), as the handlers
				// read it; the key counts as stored, not as a column that the PUT sets, and the
				// stored row's values are the row's original values.
				Row keyed = new Row(dbRow.getTableName());
				Row oldRow = toRow(old.get(0));
				for (String column : primaryKey()) {
					if (dbRow.get(column) == null && oldRow.get(column) != null) {
						keyed.set(column, oldRow.get(column));
					}
				}
				WritableDataObject stored = new WritableDataObject();
				stored.addRow(keyed);
				stored.clearOperations();
				keyed.setOriginalValues(oldRow);
				for (String column : dbRow.getColumns()) {
					keyed.set(column, dbRow.get(column));
				}
				dbRow = keyed;
			}
			DataObject dataObject = dataObject(con, dbRow);
			dbRow = ExtendedDBFunctionsHandler.apply(Method.PUT, uri, dbRow, dataObject, message, old.get(0), false);
			message = withRow(message, dbRow);
			List<String> set = new ArrayList<String>();
			List<Object> params = new ArrayList<Object>();
			for (String column : columns) {
				Object value = valueOf(message, column);
				if (value != null) {
					set.add(q(column) + " = ?"); //No I18N
					params.add(value);
				}
			}
			if (!set.isEmpty()) {
				String sql = "UPDATE " + name + " SET " + String.join(", ", set) + where(criteria, params); //No I18N
				try (PreparedStatement ps = prepare(con, sql, params)) {
					ps.executeUpdate();
				}
			}
			List<Message> updated = new ArrayList<Message>();
			for (Message row : old) {
				updated.add(row.toBuilder().mergeFrom(message).build());
			}
			ExtendedDBFunctionsHandler.apply(Method.PUT, uri, dbRow, dataObject, message, old.get(0), true);
			return updated;
		}

		/**
		 * Deletes the rows that criteria selects with the rows of their child resources (and
		 * theirs, in turn), as a key to a parent deletes its children: the DELETE handlers that
		 * run before the write run on every row first, then the rows go, then the handlers that
		 * run after the write.
		 */
		List<Message> delete(Connection con, URI uri, Criteria criteria) throws Exception {
			List<Table> tables = new ArrayList<Table>();
			List<Object[]> deleted = new ArrayList<Object[]>();
			List<Message> old = selectDeleted(con, uri, criteria, tables, deleted);
			for (int i = tables.size() - 1; i >= 0; i--) {
				List<Object> params = new ArrayList<Object>();
				try (PreparedStatement ps = prepare(con, "DELETE FROM " + tables.get(i).name + tables.get(i).where(i == 0 ? criteria : null, params), params)) { //No I18N
					ps.executeUpdate();
				}
			}
			for (Object[] each : deleted) {
				DataObject dataObject = (DataObject) each[2];
				ExtendedDBFunctionsHandler.apply(Method.DELETE, uri, dataObject.getRow(((Table) each[0]).type.getTableName()), dataObject, (Message) each[1], (Message) each[1], true);
			}
			return old;
		}

		/**
		 * The rows that criteria selects, each run through the DELETE handlers that run before the
		 * write and added to deleted with its table and data object; this table and the tables of
		 * their children's rows (and theirs, in turn) are added to tables.
		 */
		private List<Message> selectDeleted(Connection con, URI uri, Criteria criteria, List<Table> tables, List<Object[]> deleted) throws Exception {
			List<Message> old = select(con, criteriaOnly(criteria));
			tables.add(this);
			for (Message row : old) {
				Row dbRow = toRow(row);
				DataObject dataObject = dataObject(con, dbRow);
				ExtendedDBFunctionsHandler.apply(Method.DELETE, uri, dbRow, dataObject, row, row, false);
				deleted.add(new Object[] { this, row, dataObject });
				Object id = type.getIdentifier() == null ? null : value(row, type.getIdentifier());
				for (Descriptor nested : id == null ? Collections.<Descriptor>emptyList() : descriptor.getNestedTypes()) {
					ResourceType child = ResourceType.getInstance(nested.getName());
					if (child == null || child.getDescriptor() != nested || child.getParentField() == null || !child.hasTable()) {
						continue;
					}
					// The child's path names the row's own ids, where the URI may name any.
					List<String> childPath = new ArrayList<String>();
					for (int i = 0; i < path.size(); i += 2) {
						ResourceType each = ResourceType.getInstance(path.get(i));
						Object eachId = each == null ? null : value(row, each.getIdentifier());
						childPath.add(path.get(i));
						childPath.add(eachId instanceof EnumValueDescriptor ? String.valueOf(((EnumValueDescriptor) eachId).getNumber()) : String.valueOf(eachId != null ? eachId : path.get(i + 1)));
					}
					childPath.add(child.getResourceName());
					Table table = new Table(child, service, childPath);
					table.create(con);
					table.selectDeleted(con, uri, null, tables, deleted);
				}
			}
			return old;
		}

		private static QueryString criteriaOnly(Criteria criteria) {
			return criteria == null ? null : new QueryString(null).setCriteria(criteria);
		}
	}
}
