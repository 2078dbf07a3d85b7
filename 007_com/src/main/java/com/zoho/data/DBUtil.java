package com.zoho.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceProto;
import com.zoho.resource.ResourceType;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.LocalTransferer;
import com.zoho.resource.internal.ResultTableHandler;

/**
 * Reads and writes of the accounts service's data spaces through the persistence beans.
 */
public class DBUtil
{
	private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());

	/**
	 * The persistence bean that joins the thread's transaction.
	 */
	public static Persistence getPersistence()
	{
		return DataAccess.lookupBean("Persistence"); //No I18N
	}

	/**
	 * The persistence bean of the given data space.
	 */
	public static Persistence getPersistence(String space)
	{
		return getPersistenceBean(space);
	}

	/**
	 * The persistence bean of a data space (AccountsService.Space: IAMDB, IAMSUB, ...). All data
	 * spaces live in the one database that the persistence beans reach.
	 */
	public static Persistence getPersistenceBean(String space)
	{
		return getPersistence();
	}

	/**
	 * Reserves the data space that a new account's rows go to. All data spaces live in the one
	 * database that the persistence beans reach, so there is nothing to create; the choice goes
	 * to the log.
	 */
	public static void createDataSpace(String zaid, String space)
	{
		LOGGER.log(Level.INFO, "Account {0} keeps its rows in the data space {1}", new Object[]{zaid, space}); //No I18N
	}

	/**
	 * Gives up the data space of a deleted account; as with createDataSpace, the one database
	 * keeps no reservation, and the release goes to the log.
	 */
	public static void unreserveDataSpace(String zaid)
	{
		LOGGER.log(Level.INFO, "Account {0} released its data space", zaid); //No I18N
	}

	/**
	 * The rows that a scheduled job's query selects; the job's name goes to the log with the time
	 * the query took.
	 */
	public static DataObject getDataObjectForScheduler(String jobName, SelectQuery query) throws DataAccessException
	{
		long start = System.currentTimeMillis();
		DataObject dataObject = DataAccess.get(query);
		LOGGER.log(Level.FINE, "Scheduler {0} read in {1} ms", new Object[]{jobName, System.currentTimeMillis() - start}); //No I18N
		return dataObject;
	}

	/**
	 * The rows that a query selects, for a caller that is no named job.
	 */
	public static DataObject getDataObjectForScheduler(SelectQuery query) throws DataAccessException
	{
		return getDataObjectForScheduler(null, query);
	}

	/**
	 * The same, read from the given data space.
	 */
	public static DataObject getDataObjectForScheduler(String jobName, SelectQuery query, String space) throws DataAccessException
	{
		return getDataObjectForScheduler(jobName, query);
	}

	/**
	 * The bean that runs SQL on a data space (in the thread's transaction, when there is one).
	 */
	public static DataSourceBean getDataSourceBean(String space)
	{
		return DataAccess.lookupDataSourceBean();
	}

	/**
	 * The source of connections for reads of a data space: reads reach the one database, outside
	 * the thread's transaction.
	 */
	public static SlaveDataSource getSlaveDataSourceBean(String space)
	{
		return RelationalAPI::newConnection;
	}

	/**
	 * The persistence bean for reads of a data space.
	 */
	public static Persistence getSlavePersistenceLite(String space)
	{
		return getPersistenceBean(space);
	}

	/**
	 * The rows that the SQL selects, with its values as parameters, read from the data space
	 * (fromSlave: through a connection of the reads, outside the thread's transaction).
	 */
	public static ResultTableHandler getResultTable(String space, String sql, boolean fromSlave, Object... params) throws SQLException
	{
		long start = System.currentTimeMillis();
		ResultTableHandler rth;
		if (fromSlave)
		{
			try (Connection con = RelationalAPI.newConnection())
			{
				rth = RelationalAPI.getInstance().executeQuery(ResultTableHandler.class, sql, con, params);
			}
		}
		else
		{
			rth = getDataSourceBean(space).executeQuery(ResultTableHandler.class, sql, params);
		}
		LOGGER.log(Level.FINE, "Read {0} rows of {1} in {2} ms", new Object[]{rth.rows.size(), space, System.currentTimeMillis() - start}); //No I18N
		return rth;
	}

	/**
	 * The rows that a stored search statement selects: paramMetaData names the type of each
	 * parameter in order (comma separated: int, long, boolean, double or string), and each value is
	 * bound as that type.
	 */
	public static ResultTableHandler getResultTableForSearchAPI(String space, String sql, String paramMetaData, Object[] params) throws SQLException
	{
		String[] types = paramMetaData.split(","); //No I18N
		Object[] values = new Object[params == null ? 0 : params.length];
		for (int i = 0; i < values.length; i++)
		{
			String value = params[i] == null ? null : String.valueOf(params[i]);
			String type = i < types.length ? types[i].trim().toLowerCase() : "string"; //No I18N
			values[i] = value == null ? null : "int".equals(type) ? (Object) Integer.valueOf(value) : "long".equals(type) ? (Object) Long.valueOf(value) : "boolean".equals(type) ? (Object) Boolean.valueOf(value) : "double".equals(type) ? (Object) Double.valueOf(value) : value; //No I18N
		}
		return getResultTable(space, sql, true, values);
	}

	/**
	 * The rows that the URI's request selects (GET alone reads rows), as a table of their columns.
	 */
	public static ResultTableHandler getResultTable(String space, URI uri, Transferer.Method method) throws ResourceException
	{
		if (method != Transferer.Method.GET)
		{
			throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R103, method + " reads no rows"); //No I18N
		}
		return LocalTransferer.selectTable(uri);
	}

	/**
	 * The rows of the result table as messages of the URI's resource; null for a table of no rows.
	 * The GET handlers (getHandlerEnabled) have none to run here.
	 */
	public static ResultTableProcessor process(URI uri, ResourceProto.ResourceMetaData metaData, ResultTableHandler rth, boolean fromCache, boolean getHandlerEnabled) throws ResourceException
	{
		if (rth == null || rth.isEmpty())
		{
			return null;
		}
		ResourceType type = uri.getResource();
		if (type == null)
		{
			throw new ResourceException(uri.getServiceName(), ResourceException.ResourceErrorCode.R103, "Unknown resource " + uri.getResourceType()); //No I18N
		}
		return new ResultTableProcessor(type, rth);
	}

	/**
	 * The message of the resource table that the persistence row holds.
	 */
	public static Message getMessage(String table, Row row, URI uri, String uriString) throws ResourceException
	{
		ResourceType type = ResourceType.getInstance(table);
		if (type == null)
		{
			throw new ResourceException(uri == null ? null : uri.getServiceName(), ResourceException.ResourceErrorCode.R103, "Unknown resource " + table); //No I18N
		}
		Map<String, Object> values = new HashMap<String, Object>();
		for (String column : row.getColumns())
		{
			values.put(column, row.get(column));
		}
		return LocalTransferer.toMessage(type, values);
	}

	/**
	 * The URI that a joined URI names (its joined segments replaced by the rows they name); null
	 * when it names no row.
	 */
	public static URI getSelfURI(URI uri, Transferer.Method method) throws ResourceException
	{
		return LocalTransferer.getSelfURI(uri);
	}

	/**
	 * The rows that the query selects, read from the data space of the URI's resource.
	 */
	public static DataObject getDataObject(String space, URI uri, SelectQuery query) throws DataAccessException
	{
		return DataAccess.get(query);
	}

	/**
	 * The fields of the resource's message that its table keeps as columns, by field name.
	 */
	public static Map<String, FieldDescriptor> getFieldDescriptors(String resourceName)
	{
		Map<String, FieldDescriptor> fields = new LinkedHashMap<String, FieldDescriptor>();
		for (FieldDescriptor field : ResourceType.getInstance(resourceName).getDescriptor().getFields())
		{
			if (!field.isRepeated() && field.getJavaType() != FieldDescriptor.JavaType.MESSAGE)
			{
				fields.put(field.getName(), field);
			}
		}
		return fields;
	}

	/**
	 * Adds the rows to the data space.
	 */
	public static DataObject addToPersistence(String space, DataObject dataObject) throws DataAccessException
	{
		try
		{
			LocalTransferer.createTables(dataObject);
		}
		catch (Exception e)
		{
			throw new DataAccessException("Cannot create the tables of " + dataObject, e); //No I18N
		}
		return getPersistenceBean(space).add(dataObject);
	}

	/**
	 * The rows of the tables that the message and the resources it holds are kept in: first the
	 * message's own, then those of the messages of its repeated fields, in turn.
	 */
	public static List<Row> convertToRows(Message message, URI uri) throws ResourceException
	{
		List<Row> rows = new ArrayList<Row>();
		ResourceType type = ResourceType.getInstance(message.getDescriptorForType().getName());
		if (type == null)
		{
			return rows;
		}
		Row row = new Row(type.getTableName());
		for (Map.Entry<String, Object> value : LocalTransferer.toColumnValues(type, message).entrySet())
		{
			row.set(value.getKey(), value.getValue());
		}
		rows.add(row);
		for (FieldDescriptor field : message.getDescriptorForType().getFields())
		{
			if (field.isRepeated() && field.getJavaType() == FieldDescriptor.JavaType.MESSAGE)
			{
				for (Object child : (List<?>) message.getField(field))
				{
					rows.addAll(convertToRows((Message) child, uri));
				}
			}
		}
		return rows;
	}
}
