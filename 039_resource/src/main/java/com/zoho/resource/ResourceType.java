package com.zoho.resource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.protobuf.Descriptors.Descriptor;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.util.RESTUtil;

/**
 * A resource of a service, as its holder class describes it (com.zoho.accounts.Accounts,
 * OAuthResource, ...): the message its rows travel as (the return type of its typed URI's GET),
 * the columns of its table (the constants of the holder's RESOURCE enum of the same name) and the
 * SQL table (that enum's sqlname()). Child resources are nested messages of their parent's
 * message, and their nested Parent message names the ids of their parents' rows.
 */
public class ResourceType {

	private static final Logger LOGGER = Logger.getLogger(ResourceType.class.getName());

	/**
	 * The holder classes of each service's resources.
	 */
	private static final Map<String, List<String>> HOLDERS = Collections.singletonMap("accounts", Arrays.asList( //No I18N
			"com.zoho.accounts.Accounts", "com.zoho.accounts.AppResource", "com.zoho.accounts.AuditResource", //No I18N
			"com.zoho.accounts.OAuthResource", "com.zoho.accounts.AgentResource", "com.zoho.accounts.SystemResource", //No I18N
			"com.zoho.accounts.AccountsInternal")); //No I18N

	private static final String PARENT = "Parent"; //No I18N

	private static volatile Map<String, ResourceType> resources;

	private final Descriptor descriptor;
	private final Message defaultInstance;
	private final Class<?> holder;
	private final Class<?> tableEnum;
	private String identifier;

	private ResourceType(Message defaultInstance, Class<?> holder, Class<?> tableEnum) {
		this.defaultInstance = defaultInstance;
		this.descriptor = defaultInstance.getDescriptorForType();
		this.holder = holder;
		this.tableEnum = tableEnum;
	}

	/**
	 * The resource named resourceName (case ignored), null when no holder describes it.
	 */
	public static ResourceType getInstance(String resourceName) {
		return resourceName == null ? null : resources().get(resourceName.toLowerCase());
	}

	/**
	 * The resource whose rows the SQL table keeps (case ignored), null when none does.
	 */
	public static ResourceType getInstanceByTable(String tableName) {
		for (ResourceType type : resources().values()) {
			if (type.tableEnum != null && type.getTableName().equalsIgnoreCase(tableName)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Every resource that the holders describe.
	 */
	public static java.util.Collection<ResourceType> getAll() {
		return resources().values();
	}

	private static Map<String, ResourceType> resources() {
		if (resources == null) {
			synchronized (ResourceType.class) {
				if (resources == null) {
					Map<String, ResourceType> found = new LinkedHashMap<String, ResourceType>();
					for (List<String> holders : HOLDERS.values()) {
						for (String holderName : holders) {
							try {
								addResources(Class.forName(holderName), found);
							} catch (ClassNotFoundException e) {
								LOGGER.log(Level.FINE, "No resource holder {0}", holderName); //No I18N
							}
						}
					}
					for (ResourceType type : found.values()) {
						type.identifier = type.findIdentifier(found);
					}
					resources = found;
				}
			}
		}
		return resources;
	}

	private static void addResources(Class<?> holder, Map<String, ResourceType> into) {
		Class<?> resourceClass = null;
		for (Class<?> nested : holder.getDeclaredClasses()) {
			if ("RESOURCE".equals(nested.getSimpleName())) { //No I18N
				resourceClass = nested;
			}
		}
		for (Class<?> nested : holder.getDeclaredClasses()) {
			if (!URI.class.isAssignableFrom(nested)) {
				continue;
			}
			try {
				Class<?> messageClass = nested.getMethod("GET").getReturnType(); //No I18N
				if (!Message.class.isAssignableFrom(messageClass) || messageClass == Message.class) {
					continue;
				}
				// The messages that hold this one are resources too, though no URI class of their own
				// may name them (RadiusSSID above RadiusSSIDMember).
				for (Class<?> each = messageClass; each != null && Message.class.isAssignableFrom(each); each = each.getDeclaringClass()) {
					Message instance = (Message) each.getMethod("getDefaultInstance").invoke(null); //No I18N
					String name = instance.getDescriptorForType().getName();
					Class<?> tableEnum = null;
					if (resourceClass != null) {
						for (Class<?> table : resourceClass.getDeclaredClasses()) {
							if (table.isEnum() && table.getSimpleName().equalsIgnoreCase(name)) {
								tableEnum = table;
							}
						}
					}
					if (!into.containsKey(name.toLowerCase())) {
						into.put(name.toLowerCase(), new ResourceType(instance, holder, tableEnum));
					}
				}
			} catch (ReflectiveOperationException e) {
				LOGGER.log(Level.FINE, "Not a resource URI: " + nested.getName(), e); //No I18N
			}
		}
	}

	public String getResourceName() {
		return descriptor.getName();
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public Message.Builder getNewBuilder() {
		return defaultInstance.newBuilderForType();
	}

	/**
	 * The resource that this one's rows belong to; null for a root resource.
	 */
	public ResourceType getParent() {
		Descriptor container = descriptor.getContainingType();
		return container == null ? null : getInstance(container.getName());
	}

	/**
	 * Whether a table keeps the rows (the holder has a table enum of the resource's name).
	 */
	public boolean hasTable() {
		return tableEnum != null;
	}

	/**
	 * The SQL table of the rows (the table enum's sqlname()).
	 */
	public String getTableName() {
		if (tableEnum == null) {
			throw new IllegalStateException("No table for resource " + getResourceName()); //No I18N
		}
		try {
			return (String) tableEnum.getMethod("sqlname").invoke(null); //No I18N
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No table for resource " + getResourceName(), e); //No I18N
		}
	}

	/**
	 * The message's own columns: the table enum's constants, in their order (all the scalar fields
	 * of the message where there is no enum).
	 */
	public List<String> getColumns() {
		List<String> columns = new ArrayList<String>();
		if (tableEnum != null) {
			for (Object constant : tableEnum.getEnumConstants()) {
				columns.add(((Enum<?>) constant).name());
			}
			return columns;
		}
		for (FieldDescriptor field : descriptor.getFields()) {
			if (field.getJavaType() != FieldDescriptor.JavaType.MESSAGE && !field.isRepeated()) {
				columns.add(field.getName().toUpperCase());
			}
		}
		return columns;
	}

	/**
	 * The message field that holds the parents' ids, null for a root resource.
	 */
	public FieldDescriptor getParentField() {
		FieldDescriptor field = descriptor.findFieldByName("parent"); //No I18N
		return field != null && field.getJavaType() == FieldDescriptor.JavaType.MESSAGE && PARENT.equals(field.getMessageType().getName()) ? field : null;
	}

	/**
	 * The field whose value is the id that follows the resource in a URI's path (email_id for
	 * UserEmail, zuid for User).
	 */
	public String getIdentifier() {
		resources();
		return identifier;
	}

	private String findIdentifier(Map<String, ResourceType> all) {
		// The holder's factory of the typed URI names the ids of the path in order, when the
		// parameter names are kept.
		for (Method method : holder.getDeclaredMethods()) {
			if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("get" + getResourceName() + "URI") && method.getParameterCount() > 0) { //No I18N
				Parameter[] params = method.getParameters();
				Parameter last = params[params.length - 1];
				if (last.isNamePresent() && params.length == depth() && descriptor.findFieldByName(last.getName()) != null) {
					return last.getName();
				}
			}
		}
		// Else a child's Parent message names this resource's id beside the ids of its own parents.
		FieldDescriptor ownParent = getParentField();
		for (ResourceType type : all.values()) {
			FieldDescriptor parent = type.getParentField();
			if (parent == null || type.descriptor.getContainingType() != descriptor) {
				continue;
			}
			for (FieldDescriptor id : parent.getMessageType().getFields()) {
				if (descriptor.findFieldByName(id.getName()) != null && (ownParent == null || ownParent.getMessageType().findFieldByName(id.getName()) == null)) {
					return id.getName();
				}
			}
		}
		// Else none, for a resource that its parent holds once (a user's preference): its typed
		// URI names the ids of its parents alone.
		boolean byId = false;
		for (Method method : holder.getDeclaredMethods()) {
			byId |= Modifier.isPublic(method.getModifiers()) && method.getName().equals("get" + getResourceName() + "URI") && method.getParameterCount() == depth(); //No I18N
		}
		if (!byId) {
			return null;
		}
		// Else the field named after the resource (grant_token for OAuthGrantToken), or the first.
		String variable = RESTUtil.toVariableName(getResourceName());
		for (FieldDescriptor field : descriptor.getFields()) {
			if (!field.isRepeated() && field.getJavaType() != FieldDescriptor.JavaType.MESSAGE
					&& (field.getName().equals(variable + "_id") || variable.endsWith("_" + field.getName()) || variable.equals(field.getName()))) { //No I18N
				return field.getName();
			}
		}
		return descriptor.getFields().isEmpty() ? null : descriptor.getFields().get(0).getName();
	}

	private int depth() {
		int depth = 1;
		for (Descriptor d = descriptor.getContainingType(); d != null; d = d.getContainingType()) {
			depth++;
		}
		return depth;
	}

	@Override
	public String toString() {
		return getResourceName();
	}
}
