/*
 * The accounts service's rows as read into a DataObject, with one typed view a table: each nested
 * class wraps a row of the table of its name (the SQL names that the resource enums' sqlname()
 * give) and reads its columns.
 */
package com.zoho.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class AccountsDataObject implements DataObject
{
	private final DataObject dataObject;

	public AccountsDataObject(DataObject dataObject)
	{
		this.dataObject = dataObject;
	}

	@Override
	public void addRow(Row row) throws DataAccessException
	{
		dataObject.addRow(row);
	}

	@Override
	public Iterator<Row> getRows(String tableName) throws DataAccessException
	{
		return dataObject.getRows(tableName);
	}

	@Override
	public Iterator<Row> getAddedRows(String tableName) throws DataAccessException
	{
		return dataObject.getAddedRows(tableName);
	}

	@Override
	public void deleteRow(Row row) throws DataAccessException
	{
		dataObject.deleteRow(row);
	}

	@Override
	public Row getFirstRow(String tableName) throws DataAccessException
	{
		return dataObject.getFirstRow(tableName);
	}

	@Override
	public boolean isEmpty()
	{
		return dataObject.isEmpty();
	}

	@Override
	public List<String> getTableNames() throws DataAccessException
	{
		return dataObject.getTableNames();
	}

	/**
	 * A copy of the data object that this one reads (not of the wrapper), for a caller that adds
	 * rows apart from the rows its handler holds.
	 */
	@Override
	public Object clone()
	{
		return dataObject.clone();
	}

	/**
	 * The rows of the table that belong with the given row: those that hold the same values in the
	 * columns that key the two tables' rows to each other (ZAID, ZUID and the like; see
	 * foreignKey), else in every column that the two share.
	 */
	public Iterator<Row> getRows(String tableName, Row related) throws DataAccessException
	{
		List<Row> rows = new ArrayList<Row>();
		Iterator<Row> it = dataObject.getRows(tableName);
		List<String[]> key = related == null ? null : foreignKey(tableName, related.getTableName());
		while (it != null && it.hasNext())
		{
			Row row = it.next();
			if (isRelated(row, related, key))
			{
				rows.add(row);
			}
		}
		return rows.iterator();
	}

	/**
	 * The first row of the table, or null.
	 */
	public Row getRow(String tableName) throws DataAccessException
	{
		return dataObject.getFirstRow(tableName);
	}

	public boolean containsTable(String tableName)
	{
		return first(tableName) != null;
	}

	/**
	 * The first row of the table that belongs with the given row, or null.
	 */
	public Row getRow(String tableName, Row related) throws DataAccessException
	{
		Iterator<Row> it = getRows(tableName, related);
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * The rows of the tables that belong with the given row, as a data object of their own; null
	 * when there are none.
	 */
	public DataObject getDataObject(List<String> tableNames, Row related) throws DataAccessException
	{
		WritableDataObject rows = new WritableDataObject();
		boolean found = false;
		for (String tableName : tableNames)
		{
			Iterator<Row> it = getRows(tableName, related);
			while (it.hasNext())
			{
				rows.addRow(it.next());
				found = true;
			}
		}
		return found ? rows : null;
	}

	private static boolean isRelated(Row row, Row related, List<String[]> key)
	{
		if (related == null)
		{
			return true;
		}
		List<String[]> pairs = key;
		if (pairs == null)
		{
			pairs = new ArrayList<String[]>();
			for (String column : row.getColumns())
			{
				if (related.getColumns().contains(column))
				{
					pairs.add(new String[] {column, column});
				}
			}
		}
		for (String[] pair : pairs)
		{
			Object value = related.get(pair[1]);
			if (value != null && row.get(pair[0]) != null && !String.valueOf(value).equals(String.valueOf(row.get(pair[0]))))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The column pairs (of the table's, of the other's) along which rows of the two tables belong
	 * together: those of a foreign key between the two, else the columns of either table's primary
	 * key that both hold (a row keyed by its parent's id alone); null when neither joins them
	 * (their rows then belong together by every column that both hold).
	 */
	private static List<String[]> foreignKey(String tableName, String otherTableName)
	{
		try
		{
			TableDefinition table = MetaDataUtil.getTableDefinitionByName(tableName), other = MetaDataUtil.getTableDefinitionByName(otherTableName);
			for (int side = 0; side < 2; side++)
			{
				TableDefinition slave = side == 0 ? table : other;
				String master = side == 0 ? otherTableName : tableName;
				for (ForeignKeyDefinition fk : slave == null ? new ArrayList<ForeignKeyDefinition>() : slave.getForeignKeyList())
				{
					if (fk.getMasterTableName().equalsIgnoreCase(master))
					{
						List<String[]> pairs = new ArrayList<String[]>();
						for (ForeignKeyColumnDefinition column : fk.getForeignKeyColumns())
						{
							String local = column.getLocalColumnDefinition().getColumnName(), referenced = column.getReferencedColumnDefinition().getColumnName();
							pairs.add(side == 0 ? new String[] {local, referenced} : new String[] {referenced, local});
						}
						return pairs;
					}
				}
			}
			List<String[]> pairs = new ArrayList<String[]>();
			for (ColumnDefinition column : table == null || other == null ? new ArrayList<ColumnDefinition>() : table.getColumnList())
			{
				String name = column.getColumnName();
				if (other.getColumnDefinitionByName(name) != null && (inPrimaryKey(table, name) || inPrimaryKey(other, name)))
				{
					pairs.add(new String[] {name, name});
				}
			}
			return pairs.isEmpty() ? null : pairs;
		}
		catch (MetaDataException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static boolean inPrimaryKey(TableDefinition table, String column)
	{
		return table.getPrimaryKey() != null && table.getPrimaryKey().getColumnList().stream().anyMatch(column::equalsIgnoreCase);
	}

	private Row first(String tableName)
	{
		try
		{
			return dataObject.getFirstRow(tableName);
		}
		catch (DataAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private Iterator<Row> all(String tableName)
	{
		try
		{
			Iterator<Row> it = dataObject.getRows(tableName);
			return it != null ? it : new ArrayList<Row>().iterator();
		}
		catch (DataAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static Long toLong(Object value)
	{
		return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(String.valueOf(value));
	}

	static Integer toInteger(Object value)
	{
		return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(String.valueOf(value));
	}

	static Boolean toBoolean(Object value)
	{
		return value == null ? null : value instanceof Boolean ? (Boolean) value : value instanceof Number ? Boolean.valueOf(((Number) value).intValue() != 0) : Boolean.valueOf(String.valueOf(value));
	}

	static String toStr(Object value)
	{
		return value == null ? null : String.valueOf(value);
	}

	public IAMAccount getIAMAccount() throws DataAccessException
	{
		Row row = dataObject.getFirstRow(IAMAccount.TABLE);
		return row != null ? new IAMAccount(row) : null;
	}

	public boolean containsIAMAccount()
	{
		return first(IAMAccount.TABLE) != null;
	}

	public IAMAccountAuthSAML getIAMAccountAuthSAML()
	{
		Row row = first(IAMAccountAuthSAML.TABLE);
		return row != null ? new IAMAccountAuthSAML(row) : null;
	}

	public IAMAccountConfiguration getIAMAccountConfiguration()
	{
		Row row = first(IAMAccountConfiguration.TABLE);
		return row != null ? new IAMAccountConfiguration(row) : null;
	}

	public IAMAccountIPAddress getIAMAccountIPAddress()
	{
		Row row = first(IAMAccountIPAddress.TABLE);
		return row != null ? new IAMAccountIPAddress(row) : null;
	}

	public IAMAccountInvitation getIAMAccountInvitation()
	{
		Row row = first(IAMAccountInvitation.TABLE);
		return row != null ? new IAMAccountInvitation(row) : null;
	}

	public IAMAccountInvitationDetails getIAMAccountInvitationDetails()
	{
		Row row = first(IAMAccountInvitationDetails.TABLE);
		return row != null ? new IAMAccountInvitationDetails(row) : null;
	}

	public IAMApp getIAMApp()
	{
		Row row = first(IAMApp.TABLE);
		return row != null ? new IAMApp(row) : null;
	}

	public IAMAppAccountService getIAMAppAccountService()
	{
		Row row = first(IAMAppAccountService.TABLE);
		return row != null ? new IAMAppAccountService(row) : null;
	}

	public IAMAuthDomain getIAMAuthDomain()
	{
		Row row = first(IAMAuthDomain.TABLE);
		return row != null ? new IAMAuthDomain(row) : null;
	}

	public IAMAuthDomainMFAPolicy getIAMAuthDomainMFAPolicy()
	{
		Row row = first(IAMAuthDomainMFAPolicy.TABLE);
		return row != null ? new IAMAuthDomainMFAPolicy(row) : null;
	}

	public IAMAuthDomainPolicy getIAMAuthDomainPolicy()
	{
		Row row = first(IAMAuthDomainPolicy.TABLE);
		return row != null ? new IAMAuthDomainPolicy(row) : null;
	}

	public Iterator<IAMAuthSAMLParams> getIAMAuthSAMLParamss()
	{
		List<IAMAuthSAMLParams> items = new ArrayList<IAMAuthSAMLParams>();
		for (Iterator<Row> it = all(IAMAuthSAMLParams.TABLE); it.hasNext();)
		{
			items.add(new IAMAuthSAMLParams(it.next()));
		}
		return items.iterator();
	}

	public IAMClientPortalOrgType getIAMClientPortalOrgType()
	{
		Row row = first(IAMClientPortalOrgType.TABLE);
		return row != null ? new IAMClientPortalOrgType(row) : null;
	}

	public IAMConditionalPolicy getIAMConditionalPolicy()
	{
		Row row = first(IAMConditionalPolicy.TABLE);
		return row != null ? new IAMConditionalPolicy(row) : null;
	}

	public IAMGroup getIAMGroup()
	{
		Row row = first(IAMGroup.TABLE);
		return row != null ? new IAMGroup(row) : null;
	}

	public Iterator<IAMGroupInvitation> getIAMGroupInvitations()
	{
		List<IAMGroupInvitation> items = new ArrayList<IAMGroupInvitation>();
		for (Iterator<Row> it = all(IAMGroupInvitation.TABLE); it.hasNext();)
		{
			items.add(new IAMGroupInvitation(it.next()));
		}
		return items.iterator();
	}

	public Iterator<IAMGroupMember> getIAMGroupMembers()
	{
		List<IAMGroupMember> items = new ArrayList<IAMGroupMember>();
		for (Iterator<Row> it = all(IAMGroupMember.TABLE); it.hasNext();)
		{
			items.add(new IAMGroupMember(it.next()));
		}
		return items.iterator();
	}

	public IAMJWTAuthentication getIAMJWTAuthentication()
	{
		Row row = first(IAMJWTAuthentication.TABLE);
		return row != null ? new IAMJWTAuthentication(row) : null;
	}

	public IAMJWTConfiguration getIAMJWTConfiguration()
	{
		Row row = first(IAMJWTConfiguration.TABLE);
		return row != null ? new IAMJWTConfiguration(row) : null;
	}

	public Iterator<IAMJWTParams> getIAMJWTParamss()
	{
		List<IAMJWTParams> items = new ArrayList<IAMJWTParams>();
		for (Iterator<Row> it = all(IAMJWTParams.TABLE); it.hasNext();)
		{
			items.add(new IAMJWTParams(it.next()));
		}
		return items.iterator();
	}

	public IAMLocation getIAMLocation()
	{
		Row row = first(IAMLocation.TABLE);
		return row != null ? new IAMLocation(row) : null;
	}

	public IAMOAuthClient getIAMOAuthClient()
	{
		Row row = first(IAMOAuthClient.TABLE);
		return row != null ? new IAMOAuthClient(row) : null;
	}

	public IAMOIDCAuthentication getIAMOIDCAuthentication()
	{
		Row row = first(IAMOIDCAuthentication.TABLE);
		return row != null ? new IAMOIDCAuthentication(row) : null;
	}

	public IAMPortalMapping getIAMPortalMapping()
	{
		Row row = first(IAMPortalMapping.TABLE);
		return row != null ? new IAMPortalMapping(row) : null;
	}

	public IAMRoutingPolicy getIAMRoutingPolicy()
	{
		Row row = first(IAMRoutingPolicy.TABLE);
		return row != null ? new IAMRoutingPolicy(row) : null;
	}

	public IAMSAMLAuthentication getIAMSAMLAuthentication()
	{
		Row row = first(IAMSAMLAuthentication.TABLE);
		return row != null ? new IAMSAMLAuthentication(row) : null;
	}

	public IAMServiceOrg getIAMServiceOrg()
	{
		Row row = first(IAMServiceOrg.TABLE);
		return row != null ? new IAMServiceOrg(row) : null;
	}

	public IAMServiceOrgDomain getIAMServiceOrgDomain()
	{
		Row row = first(IAMServiceOrgDomain.TABLE);
		return row != null ? new IAMServiceOrgDomain(row) : null;
	}

	public IAMServiceOrgInvitation getIAMServiceOrgInvitation()
	{
		Row row = first(IAMServiceOrgInvitation.TABLE);
		return row != null ? new IAMServiceOrgInvitation(row) : null;
	}

	public IAMServiceOrgMember getIAMServiceOrgMember()
	{
		Row row = first(IAMServiceOrgMember.TABLE);
		return row != null ? new IAMServiceOrgMember(row) : null;
	}

	public IAMServiceOrgSubService getIAMServiceOrgSubService()
	{
		Row row = first(IAMServiceOrgSubService.TABLE);
		return row != null ? new IAMServiceOrgSubService(row) : null;
	}

	public IAMServiceOrgType getIAMServiceOrgType()
	{
		Row row = first(IAMServiceOrgType.TABLE);
		return row != null ? new IAMServiceOrgType(row) : null;
	}

	public IAMUnifiedGroup getIAMUnifiedGroup()
	{
		Row row = first(IAMUnifiedGroup.TABLE);
		return row != null ? new IAMUnifiedGroup(row) : null;
	}

	public IAMUnifiedGroupMember getIAMUnifiedGroupMember()
	{
		Row row = first(IAMUnifiedGroupMember.TABLE);
		return row != null ? new IAMUnifiedGroupMember(row) : null;
	}

	public IAMUnifiedGroupPolicy getIAMUnifiedGroupPolicy()
	{
		Row row = first(IAMUnifiedGroupPolicy.TABLE);
		return row != null ? new IAMUnifiedGroupPolicy(row) : null;
	}

	public IAMUnifiedGroupProps getIAMUnifiedGroupProps()
	{
		Row row = first(IAMUnifiedGroupProps.TABLE);
		return row != null ? new IAMUnifiedGroupProps(row) : null;
	}

	public IAMUnifiedGroupRealm getIAMUnifiedGroupRealm()
	{
		Row row = first(IAMUnifiedGroupRealm.TABLE);
		return row != null ? new IAMUnifiedGroupRealm(row) : null;
	}

	public IAMUnifiedGroupRealmPolicy getIAMUnifiedGroupRealmPolicy()
	{
		Row row = first(IAMUnifiedGroupRealmPolicy.TABLE);
		return row != null ? new IAMUnifiedGroupRealmPolicy(row) : null;
	}

	public IAMUser getIAMUser()
	{
		Row row = first(IAMUser.TABLE);
		return row != null ? new IAMUser(row) : null;
	}

	public Iterator<IAMUser> getIAMUsers()
	{
		List<IAMUser> items = new ArrayList<IAMUser>();
		for (Iterator<Row> it = all(IAMUser.TABLE); it.hasNext();)
		{
			items.add(new IAMUser(it.next()));
		}
		return items.iterator();
	}

	public boolean containsIAMUserEmail()
	{
		return first(IAMUserEmail.TABLE) != null;
	}

	public boolean containsIAMUserMobile()
	{
		return first(IAMUserMobile.TABLE) != null;
	}

	public IAMUserServiceDetails getIAMUserServiceDetails()
	{
		Row row = first(IAMUserServiceDetails.TABLE);
		return row != null ? new IAMUserServiceDetails(row) : null;
	}

	public static class IAMAccount
	{
		public static final String TABLE = "IAMAccount";

		private final Row row;

		public IAMAccount(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZaid()
		{
			return toStr(row.get("ZAID"));
		}

		public String getCreatedBy()
		{
			return toStr(row.get("CREATED_BY"));
		}

		public String getAccountType()
		{
			return toStr(row.get("ACCOUNT_TYPE"));
		}

		public String getAccountName()
		{
			return toStr(row.get("ACCOUNT_NAME"));
		}

		public String getParentZaid()
		{
			return toStr(row.get("PARENT_ZAID"));
		}

		public String getAccountAutoId()
		{
			return toStr(row.get("ACCOUNT_AUTO_ID"));
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public void setCreatedBy(String value)
		{
			row.set("CREATED_BY", value);
		}
	}

	public static class IAMAccountAuthDomainIP
	{
		public static final String TABLE = "IAMAccountAuthDomainIP";

		private final Row row;

		public IAMAccountAuthDomainIP(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getName()
		{
			return toStr(row.get("NAME"));
		}

		public String getIpid()
		{
			return toStr(row.get("IPID"));
		}

		public String getFromIp()
		{
			return toStr(row.get("FROM_IP"));
		}

		public String getToIp()
		{
			return toStr(row.get("TO_IP"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMAccountAuthSAML
	{
		public static final String TABLE = "IAMAccountAuthSAML";

		private final Row row;

		public IAMAccountAuthSAML(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getIsSamlEnabled()
		{
			return toBoolean(row.get("IS_SAML_ENABLED"));
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public String getSamlLoginUrl()
		{
			return toStr(row.get("SAML_LOGIN_URL"));
		}

		public Integer getIsNewSamlConfig()
		{
			return toInteger(row.get("IS_NEW_SAML_CONFIG"));
		}

		public Boolean getIsSignatureEnabled()
		{
			return toBoolean(row.get("IS_SIGNATURE_ENABLED"));
		}

		public String getIssuer()
		{
			return toStr(row.get("ISSUER"));
		}

		public String getSamlService()
		{
			return toStr(row.get("SAML_SERVICE"));
		}

		public Integer getLoginBinding()
		{
			return toInteger(row.get("LOGIN_BINDING"));
		}

		public Integer getLogoutBinding()
		{
			return toInteger(row.get("LOGOUT_BINDING"));
		}

		public String getSamlLogoutUrl()
		{
			return toStr(row.get("SAML_LOGOUT_URL"));
		}

		public Integer getNameIdentifier()
		{
			return toInteger(row.get("NAME_IDENTIFIER"));
		}

		public String getPublicKey()
		{
			return toStr(row.get("PUBLIC_KEY"));
		}

		public String getSpCertificate()
		{
			return toStr(row.get("SP_CERTIFICATE"));
		}

		public String getSpPrivateKey()
		{
			return toStr(row.get("SP_PRIVATE_KEY"));
		}

		public Boolean getIsDomainless()
		{
			return toBoolean(row.get("IS_DOMAINLESS"));
		}

		public Long getSpCertificateExpiryTime()
		{
			return toLong(row.get("SP_CERTIFICATE_EXPIRY_TIME"));
		}

		public String getJitAttributes()
		{
			return toStr(row.get("JIT_ATTRIBUTES"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMAccountAuthUserOpenID
	{
		public static final String TABLE = "IAMAccountAuthUserOpenID";

		private final Row row;

		public IAMAccountAuthUserOpenID(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}

		public String getOpenId()
		{
			return toStr(row.get("OPEN_ID"));
		}

		public String getOpenIdApl()
		{
			return toStr(row.get("OPEN_ID_APL"));
		}

		public Integer getIdp()
		{
			return toInteger(row.get("IDP"));
		}
	}

	public static class IAMAccountCaptchaDigest
	{
		public static final String TABLE = "IAMAccountCaptchaDigest";

		private final Row row;

		public IAMAccountCaptchaDigest(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getDifficultyLevel()
		{
			return toInteger(row.get("DIFFICULTY_LEVEL"));
		}
	}

	public static class IAMAccountConfiguration
	{
		public static final String TABLE = "IAMAccountConfiguration";

		private final Row row;

		public IAMAccountConfiguration(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getConfigName()
		{
			return toStr(row.get("CONFIG_NAME"));
		}

		public String getConfigValue()
		{
			return toStr(row.get("CONFIG_VALUE"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMAccountDigest
	{
		public static final String TABLE = "IAMAccountDigest";

		private final Row row;

		public IAMAccountDigest(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getArgsData()
		{
			return toStr(row.get("ARGS_DATA"));
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public String getAccountAutoId()
		{
			return toStr(row.get("ACCOUNT_AUTO_ID"));
		}

		public String getServiceUrl()
		{
			return toStr(row.get("SERVICE_URL"));
		}

		public String getDigestType()
		{
			return toStr(row.get("DIGEST_TYPE"));
		}

		public Long getExpiryTime()
		{
			return toLong(row.get("EXPIRY_TIME"));
		}

		public void setExpiryTime(Long value)
		{
			row.set("EXPIRY_TIME", value);
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}

		public String getDigest()
		{
			return toStr(row.get("DIGEST"));
		}

		public void setDigest(String value)
		{
			row.set("DIGEST", value);
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}
	}

	public static class IAMAccountDomain
	{
		public static final String TABLE = "IAMAccountDomain";

		private final Row row;

		public IAMAccountDomain(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDomain()
		{
			return toStr(row.get("DOMAIN"));
		}

		public Boolean getIsVerified()
		{
			return toBoolean(row.get("IS_VERIFIED"));
		}

		public void setVerificationCode(String value)
		{
			row.set("VERIFICATION_CODE", value);
		}

		public void setDomain(String value)
		{
			row.set("DOMAIN", value);
		}

		public Long getVerificationDate()
		{
			return toLong(row.get("VERIFICATION_DATE"));
		}

		public void setVerificationDate(Long value)
		{
			row.set("VERIFICATION_DATE", value);
		}

		public Integer getIsRegisteredByZoho()
		{
			return toInteger(row.get("IS_REGISTERED_BY_ZOHO"));
		}

		public Integer getDomainType()
		{
			return toInteger(row.get("DOMAIN_TYPE"));
		}
	}

	public static class IAMAccountIPAddress
	{
		public static final String TABLE = "IAMAccountIPAddress";

		private final Row row;

		public IAMAccountIPAddress(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getIpId()
		{
			return toStr(row.get("IP_ID"));
		}
	}

	public static class IAMAccountInvitation
	{
		public static final String TABLE = "IAMAccountInvitation";

		private final Row row;

		public IAMAccountInvitation(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}

		public String getInvitedBy()
		{
			return toStr(row.get("INVITED_BY"));
		}

		public Integer getInviteStatus()
		{
			return toInteger(row.get("INVITE_STATUS"));
		}

		public String getArgsData()
		{
			return toStr(row.get("ARGS_DATA"));
		}

		public Integer getIdp()
		{
			return toInteger(row.get("IDP"));
		}

		public Integer getResendLimit()
		{
			return toInteger(row.get("RESEND_LIMIT"));
		}

		public Boolean getSendMail()
		{
			return toBoolean(row.get("SEND_MAIL"));
		}

		public String getFirstName()
		{
			return toStr(row.get("FIRST_NAME"));
		}

		public String getLastName()
		{
			return toStr(row.get("LAST_NAME"));
		}

		public String getIpAddress()
		{
			return toStr(row.get("IP_ADDRESS"));
		}

		public String getFromUrl()
		{
			return toStr(row.get("FROM_URL"));
		}

		public void setInvitedBy(String value)
		{
			row.set("INVITED_BY", value);
		}
	}

	public static class IAMAccountInvitationDetails
	{
		public static final String TABLE = "IAMAccountInvitationDetails";

		private final Row row;

		public IAMAccountInvitationDetails(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}

		public Integer getStatus()
		{
			return toInteger(row.get("STATUS"));
		}

		public String getAppaccountInvitationId()
		{
			return toStr(row.get("APPACCOUNT_INVITATION_ID"));
		}

		public Integer getRejectStatus()
		{
			return toInteger(row.get("REJECT_STATUS"));
		}

		public String getRoleName()
		{
			return toStr(row.get("ROLE_NAME"));
		}

		public String getArgsData()
		{
			return toStr(row.get("ARGS_DATA"));
		}

		public String getAcceptUrl()
		{
			return toStr(row.get("ACCEPT_URL"));
		}

		public String getZaaid()
		{
			return toStr(row.get("ZAAID"));
		}
	}

	public static class IAMAccountJoinRequests
	{
		public static final String TABLE = "IAMAccountJoinRequests";

		private final Row row;

		public IAMAccountJoinRequests(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}
	}

	public static class IAMAccountMember
	{
		public static final String TABLE = "IAMAccountMember";

		private final Row row;

		public IAMAccountMember(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public String getZarid()
		{
			return toStr(row.get("ZARID"));
		}

		public void setZarid(String value)
		{
			row.set("ZARID", value);
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}

		public Integer getUserType()
		{
			return toInteger(row.get("USER_TYPE"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public void setUserType(Integer value)
		{
			row.set("USER_TYPE", value);
		}
	}

	public static class IAMAccountMemberRole
	{
		public static final String TABLE = "IAMAccountMemberRole";

		private final Row row;

		public IAMAccountMemberRole(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZarid()
		{
			return toStr(row.get("ZARID"));
		}
	}

	public static class IAMAccountPolicy
	{
		public static final String TABLE = "IAMAccountPolicy";

		private final Row row;

		public IAMAccountPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPolicyValue()
		{
			return toStr(row.get("POLICY_VALUE"));
		}
	}

	public static class IAMAccountScheduleDetails
	{
		public static final String TABLE = "IAMAccountScheduleDetails";

		private final Row row;

		public IAMAccountScheduleDetails(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public void setOperationData(byte[] value)
		{
			row.set("OPERATION_DATA", value);
		}

		public void setResultData(byte[] value)
		{
			row.set("RESULT_DATA", value);
		}
	}

	public static class IAMAccountSecretKey
	{
		public static final String TABLE = "IAMAccountSecretKey";

		private final Row row;

		public IAMAccountSecretKey(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getKeyAlgorithm()
		{
			return toStr(row.get("KEY_ALGORITHM"));
		}

		public void setSecretKey(byte[] value)
		{
			row.set("SECRET_KEY", value);
		}

		public void setPreviousSecretKey(byte[] value)
		{
			row.set("PREVIOUS_SECRET_KEY", value);
		}
	}

	public static class IAMApp
	{
		public static final String TABLE = "IAMApp";

		private final Row row;

		public IAMApp(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}
	}

	public static class IAMAppAccount
	{
		public static final String TABLE = "IAMAppAccount";

		private final Row row;

		public IAMAppAccount(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}

		public String getScreenName()
		{
			return toStr(row.get("SCREEN_NAME"));
		}

		public String getZaaid()
		{
			return toStr(row.get("ZAAID"));
		}

		public Integer getParentOrgType()
		{
			return toInteger(row.get("PARENT_ORG_TYPE"));
		}

		public Integer getServiceType()
		{
			return toInteger(row.get("SERVICE_TYPE"));
		}

		public String getParentZaaid()
		{
			return toStr(row.get("PARENT_ZAAID"));
		}

		public Integer getAccountStatus()
		{
			return toInteger(row.get("ACCOUNT_STATUS"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public void setServiceType(Integer value)
		{
			row.set("SERVICE_TYPE", value);
		}

		public void setParentOrgType(Integer value)
		{
			row.set("PARENT_ORG_TYPE", value);
		}

		public String getResourceHierarchyId()
		{
			return toStr(row.get("RESOURCE_HIERARCHY_ID"));
		}

		public String getRoleHierarchyId()
		{
			return toStr(row.get("ROLE_HIERARCHY_ID"));
		}

		public String getDescription()
		{
			return toStr(row.get("DESCRIPTION"));
		}

		public String getDirectoryZaaid()
		{
			return toStr(row.get("DIRECTORY_ZAAID"));
		}

		public Integer getIsExposed()
		{
			return toInteger(row.get("IS_EXPOSED"));
		}

		public Integer getEnvironment()
		{
			return toInteger(row.get("ENVIRONMENT"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public void setZaaid(String value)
		{
			row.set("ZAAID", value);
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public void setScreenName(String value)
		{
			row.set("SCREEN_NAME", value);
		}
	}

	public static class IAMAppAccountAddress
	{
		public static final String TABLE = "IAMAppAccountAddress";

		private final Row row;

		public IAMAppAccountAddress(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPhone()
		{
			return toStr(row.get("PHONE"));
		}
	}

	public static class IAMAppAccountConfiguration
	{
		public static final String TABLE = "IAMAppAccountConfiguration";

		private final Row row;

		public IAMAppAccountConfiguration(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getConfigName()
		{
			return toStr(row.get("CONFIG_NAME"));
		}
	}

	public static class IAMAppAccountDevices
	{
		public static final String TABLE = "IAMAppAccountDevices";

		private final Row row;

		public IAMAppAccountDevices(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getDeviceType()
		{
			return toInteger(row.get("DEVICE_TYPE"));
		}

		public String getTokenIdentifier()
		{
			return toStr(row.get("TOKEN_IDENTIFIER"));
		}

		public String getDeviceId()
		{
			return toStr(row.get("DEVICE_ID"));
		}
	}

	public static class IAMAppAccountLicense
	{
		public static final String TABLE = "IAMAppAccountLicense";

		private final Row row;

		public IAMAppAccountLicense(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getLicenseAttributeKey()
		{
			return toStr(row.get("LICENSE_ATTRIBUTE_KEY"));
		}

		public String getLicenseAttributeValue()
		{
			return toStr(row.get("LICENSE_ATTRIBUTE_VALUE"));
		}
	}

	public static class IAMAppAccountService
	{
		public static final String TABLE = "IAMAppAccountService";

		private final Row row;

		public IAMAppAccountService(Row row)
		{
			this.row = row;
		}

		public IAMAppAccountService()
		{
			this(new Row(TABLE));
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}

		public Integer getSubServiceType()
		{
			return toInteger(row.get("SUB_SERVICE_TYPE"));
		}

		public Integer getAccountStatus()
		{
			return toInteger(row.get("ACCOUNT_STATUS"));
		}

		public String getParentZaaid()
		{
			return toStr(row.get("PARENT_ZAAID"));
		}

		public String getDirectoryZaaid()
		{
			return toStr(row.get("DIRECTORY_ZAAID"));
		}

		public Integer getParentOrgType()
		{
			return toInteger(row.get("PARENT_ORG_TYPE"));
		}

		public Integer getIsExposed()
		{
			return toInteger(row.get("IS_EXPOSED"));
		}

		public Integer getEnvironment()
		{
			return toInteger(row.get("ENVIRONMENT"));
		}

		public void setAccountStatus(Integer value)
		{
			row.set("ACCOUNT_STATUS", value);
		}

		public void setIsExposed(Integer value)
		{
			row.set("IS_EXPOSED", value);
		}

		public void setEnvironment(Integer value)
		{
			row.set("ENVIRONMENT", value);
		}

		public void setAppName(String value)
		{
			row.set("APP_NAME", value);
		}

		public void setResourceHierarchyId(String value)
		{
			row.set("RESOURCE_HIERARCHY_ID", value);
		}

		public void setRoleHierarchyId(String value)
		{
			row.set("ROLE_HIERARCHY_ID", value);
		}

		public void setDescription(String value)
		{
			row.set("DESCRIPTION", value);
		}

		public void setParentOrgType(Integer value)
		{
			row.set("PARENT_ORG_TYPE", value);
		}

		public void setParentZaaid(String value)
		{
			row.set("PARENT_ZAAID", value);
		}

		public void setDirectoryZaaid(String value)
		{
			row.set("DIRECTORY_ZAAID", value);
		}

		public void setSubServiceType(Integer value)
		{
			row.set("SUB_SERVICE_TYPE", value);
		}
	}

	public static class IAMAppAccountServiceInfo
	{
		public static final String TABLE = "IAMAppAccountServiceInfo";

		private final Row row;

		public IAMAppAccountServiceInfo(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getIsPayloadEncrypted()
		{
			return toInteger(row.get("IS_PAYLOAD_ENCRYPTED"));
		}

		public String getPayloadEncryptionHash()
		{
			return toStr(row.get("PAYLOAD_ENCRYPTION_HASH"));
		}

		public void setPayloadEncryptionHash(String value)
		{
			row.set("PAYLOAD_ENCRYPTION_HASH", value);
		}
	}

	public static class IAMAppAccountServiceLicense
	{
		public static final String TABLE = "IAMAppAccountServiceLicense";

		private final Row row;

		public IAMAppAccountServiceLicense(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getLicenseAttributeKey()
		{
			return toStr(row.get("LICENSE_ATTRIBUTE_KEY"));
		}

		public String getLicenseAttributeValue()
		{
			return toStr(row.get("LICENSE_ATTRIBUTE_VALUE"));
		}
	}

	public static class IAMAppConfiguration
	{
		public static final String TABLE = "IAMAppConfiguration";

		private final Row row;

		public IAMAppConfiguration(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getConfigName()
		{
			return toStr(row.get("CONFIG_NAME"));
		}

		public String getConfigValue()
		{
			return toStr(row.get("CONFIG_VALUE"));
		}
	}

	public static class IAMAuthDomain
	{
		public static final String TABLE = "IAMAuthDomain";

		private final Row row;

		public IAMAuthDomain(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDomainName()
		{
			return toStr(row.get("DOMAIN_NAME"));
		}

		public Integer getAllowedAuthTypes()
		{
			return toInteger(row.get("ALLOWED_AUTH_TYPES"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}
	}

	public static class IAMAuthDomainMFAPolicy
	{
		public static final String TABLE = "IAMAuthDomainMFAPolicy";

		private final Row row;

		public IAMAuthDomainMFAPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}

		public Integer getTrustMfaSessionValidity()
		{
			return toInteger(row.get("TRUST_MFA_SESSION_VALIDITY"));
		}

		public Integer getEnable()
		{
			return toInteger(row.get("ENABLE"));
		}

		public String getAllowedModes()
		{
			return toStr(row.get("ALLOWED_MODES"));
		}

		public Boolean getRestrictBackup()
		{
			return toBoolean(row.get("RESTRICT_BACKUP"));
		}

		public Boolean getIsPasswordLessEnabled()
		{
			return toBoolean(row.get("IS_PASSWORD_LESS_ENABLED"));
		}
	}

	public static class IAMAuthDomainPolicy
	{
		public static final String TABLE = "IAMAuthDomainPolicy";

		private final Row row;

		public IAMAuthDomainPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPolicyKey()
		{
			return toStr(row.get("POLICY_KEY"));
		}

		public String getPolicyValue()
		{
			return toStr(row.get("POLICY_VALUE"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMAuthSAMLParams
	{
		public static final String TABLE = "IAMAuthSAMLParams";

		private final Row row;

		public IAMAuthSAMLParams(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getParamName()
		{
			return toStr(row.get("PARAM_NAME"));
		}

		public String getParamValue()
		{
			return toStr(row.get("PARAM_VALUE"));
		}

		public Integer getRequestType()
		{
			return toInteger(row.get("REQUEST_TYPE"));
		}
	}

	public static class IAMAuthUserDomain
	{
		public static final String TABLE = "IAMAuthUserDomain";

		private final Row row;

		public IAMAuthUserDomain(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public Integer getZidType()
		{
			return toInteger(row.get("ZID_TYPE"));
		}

		public Boolean getIsExcluded()
		{
			return toBoolean(row.get("IS_EXCLUDED"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMClientPortalOrgType
	{
		public static final String TABLE = "IAMClientPortalOrgType";

		private final Row row;

		public IAMClientPortalOrgType(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getOrgType()
		{
			return toInteger(row.get("ORG_TYPE"));
		}
	}

	public static class IAMConditionalPolicy
	{
		public static final String TABLE = "IAMConditionalPolicy";

		private final Row row;

		public IAMConditionalPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public Integer getAccessControl()
		{
			return toInteger(row.get("ACCESS_CONTROL"));
		}

		public String getConditionId()
		{
			return toStr(row.get("CONDITION_ID"));
		}
	}

	public static class IAMConditionalUser
	{
		public static final String TABLE = "IAMConditionalUser";

		private final Row row;

		public IAMConditionalUser(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public Integer getZidType()
		{
			return toInteger(row.get("ZID_TYPE"));
		}
	}

	public static class IAMCustomFields
	{
		public static final String TABLE = "IAMCustomFields";

		private final Row row;

		public IAMCustomFields(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public void setColumnNumber(Integer value)
		{
			row.set("COLUMN_NUMBER", value);
		}

		public String getCustomFieldId()
		{
			return toStr(row.get("CUSTOM_FIELD_ID"));
		}

		public void setCustomFieldId(String value)
		{
			row.set("CUSTOM_FIELD_ID", value);
		}
	}

	public static class IAMEmail
	{
		public static final String TABLE = "IAMEmail";

		private final Row row;

		public IAMEmail(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}
	}

	public static class IAMGroup
	{
		public static final String TABLE = "IAMGroup";

		private final Row row;

		public IAMGroup(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getGroupType()
		{
			return toInteger(row.get("GROUP_TYPE"));
		}

		public String getZgid()
		{
			return toStr(row.get("ZGID"));
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}

		public Boolean getIsServiceSyncEnabled()
		{
			return toBoolean(row.get("IS_SERVICE_SYNC_ENABLED"));
		}

		public String getGroupName()
		{
			return toStr(row.get("GROUP_NAME"));
		}

		public String getGroupDescription()
		{
			return toStr(row.get("GROUP_DESCRIPTION"));
		}
	}

	public static class IAMGroupInvitation
	{
		public static final String TABLE = "IAMGroupInvitation";

		private final Row row;

		public IAMGroupInvitation(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getInviteZuid()
		{
			return toStr(row.get("INVITE_ZUID"));
		}

		public String getInviteEmailId()
		{
			return toStr(row.get("INVITE_EMAIL_ID"));
		}

		public void setFullName(String value)
		{
			row.set("FULL_NAME", value);
		}

		public void setDisplayName(String value)
		{
			row.set("DISPLAY_NAME", value);
		}

		public void setLoginName(String value)
		{
			row.set("LOGIN_NAME", value);
		}
	}

	public static class IAMGroupMember
	{
		public static final String TABLE = "IAMGroupMember";

		private final Row row;

		public IAMGroupMember(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getType()
		{
			return toInteger(row.get("TYPE"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public Integer getIsModerator()
		{
			return toInteger(row.get("IS_MODERATOR"));
		}

		public void setFullName(String value)
		{
			row.set("FULL_NAME", value);
		}

		public void setDisplayName(String value)
		{
			row.set("DISPLAY_NAME", value);
		}

		public void setLoginName(String value)
		{
			row.set("LOGIN_NAME", value);
		}

		public void set(String column, Object value)
		{
			row.set(column, value);
		}
	}

	public static class IAMGroupProps
	{
		public static final String TABLE = "IAMGroupProps";

		private final Row row;

		public IAMGroupProps(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPropName()
		{
			return toStr(row.get("PROP_NAME"));
		}

		public String getPropValue()
		{
			return toStr(row.get("PROP_VALUE"));
		}
	}

	public static class IAMISCUserTicket
	{
		public static final String TABLE = "IAMISCUserTicket";

		private final Row row;

		public IAMISCUserTicket(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getIscTicket()
		{
			return toStr(row.get("ISC_TICKET"));
		}
	}

	public static class IAMJWTAuthentication
	{
		public static final String TABLE = "IAMJWTAuthentication";

		private final Row row;

		public IAMJWTAuthentication(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}

		public String getJwtId()
		{
			return toStr(row.get("JWT_ID"));
		}
	}

	public static class IAMJWTConfiguration
	{
		public static final String TABLE = "IAMJWTConfiguration";

		private final Row row;

		public IAMJWTConfiguration(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}

		public String getLoginUrl()
		{
			return toStr(row.get("LOGIN_URL"));
		}

		public String getAlgorithm()
		{
			return toStr(row.get("ALGORITHM"));
		}

		public String getKey()
		{
			return toStr(row.get("KEY"));
		}

		public String getLogoutUrl()
		{
			return toStr(row.get("LOGOUT_URL"));
		}

		public Long getModifiedTime()
		{
			return toLong(row.get("MODIFIED_TIME"));
		}
	}

	public static class IAMJWTParams
	{
		public static final String TABLE = "IAMJWTParams";

		private final Row row;

		public IAMJWTParams(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getParamName()
		{
			return toStr(row.get("PARAM_NAME"));
		}

		public String getParamValue()
		{
			return toStr(row.get("PARAM_VALUE"));
		}

		public Integer getRequestType()
		{
			return toInteger(row.get("REQUEST_TYPE"));
		}
	}

	public static class IAMLocation
	{
		public static final String TABLE = "IAMLocation";

		private final Row row;

		public IAMLocation(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getAddressType()
		{
			return toInteger(row.get("ADDRESS_TYPE"));
		}

		public String getLocationName()
		{
			return toStr(row.get("LOCATION_NAME"));
		}

		public String getLocationAutoId()
		{
			return toStr(row.get("LOCATION_AUTO_ID"));
		}

		public String getLocationId()
		{
			return toStr(row.get("LOCATION_ID"));
		}
	}

	public static class IAMManagedDevice
	{
		public static final String TABLE = "IAMManagedDevice";

		private final Row row;

		public IAMManagedDevice(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public void setApiToken(String value)
		{
			row.set("API_TOKEN", value);
		}

		public void setTokenSalt(String value)
		{
			row.set("TOKEN_SALT", value);
		}
	}

	public static class IAMManagedDeviceUsers
	{
		public static final String TABLE = "IAMManagedDeviceUsers";

		private final Row row;

		public IAMManagedDeviceUsers(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public Integer getZidType()
		{
			return toInteger(row.get("ZID_TYPE"));
		}
	}

	public static class IAMOAuthAccessToken
	{
		public static final String TABLE = "IAMOAuthAccessToken";

		private final Row row;

		public IAMOAuthAccessToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAccessToken()
		{
			return toStr(row.get("ACCESS_TOKEN"));
		}

		public String getUserZid()
		{
			return toStr(row.get("USER_ZID"));
		}

		public void setAccessToken(String value)
		{
			row.set("ACCESS_TOKEN", value);
		}

		public Long getExpiryTime()
		{
			return toLong(row.get("EXPIRY_TIME"));
		}

		public void setExpiryTime(Long value)
		{
			row.set("EXPIRY_TIME", value);
		}

		public String getRefreshToken()
		{
			return toStr(row.get("REFRESH_TOKEN"));
		}
	}

	public static class IAMOAuthApiToken
	{
		public static final String TABLE = "IAMOAuthApiToken";

		private final Row row;

		public IAMOAuthApiToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public void setApiKey(String value)
		{
			row.set("API_KEY", value);
		}
	}

	public static class IAMOAuthAppGroup
	{
		public static final String TABLE = "IAMOAuthAppGroup";

		private final Row row;

		public IAMOAuthAppGroup(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getOauthAppGroupId()
		{
			return toStr(row.get("OAUTH_APP_GROUP_ID"));
		}

		public Integer getOrgType()
		{
			return toInteger(row.get("ORG_TYPE"));
		}
	}

	public static class IAMOAuthClient
	{
		public static final String TABLE = "IAMOAuthClient";

		private final Row row;

		public IAMOAuthClient(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getClientName()
		{
			return toStr(row.get("CLIENT_NAME"));
		}

		public String getClientDomain()
		{
			return toStr(row.get("CLIENT_DOMAIN"));
		}

		public Integer getClientType()
		{
			return toInteger(row.get("CLIENT_TYPE"));
		}

		public String getClientZid()
		{
			return toStr(row.get("CLIENT_ZID"));
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public Integer getZidType()
		{
			return toInteger(row.get("ZID_TYPE"));
		}

		public Integer getStatus()
		{
			return toInteger(row.get("STATUS"));
		}

		public String getCreatedBy()
		{
			return toStr(row.get("CREATED_BY"));
		}

		public String getClientId()
		{
			return toStr(row.get("CLIENT_ID"));
		}

		public String getClientSecret()
		{
			return toStr(row.get("CLIENT_SECRET"));
		}

		public void setClientSecret(String value)
		{
			row.set("CLIENT_SECRET", value);
		}

		public String getPrimaryDc()
		{
			return toStr(row.get("PRIMARY_DC"));
		}

		public void setClientId(String value)
		{
			row.set("CLIENT_ID", value);
		}

		public Integer getIsRestricted()
		{
			return toInteger(row.get("IS_RESTRICTED"));
		}

		public void setIsRestricted(Integer value)
		{
			row.set("IS_RESTRICTED", value);
		}
	}

	public static class IAMOAuthClientAccessIp
	{
		public static final String TABLE = "IAMOAuthClientAccessIp";

		private final Row row;

		public IAMOAuthClientAccessIp(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getFromIp()
		{
			return toStr(row.get("FROM_IP"));
		}

		public String getToIp()
		{
			return toStr(row.get("TO_IP"));
		}
	}

	public static class IAMOAuthClientProperties
	{
		public static final String TABLE = "IAMOAuthClientProperties";

		private final Row row;

		public IAMOAuthClientProperties(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPropName()
		{
			return toStr(row.get("PROP_NAME"));
		}

		public String getPropValue()
		{
			return toStr(row.get("PROP_VALUE"));
		}
	}

	public static class IAMOAuthClientRedirectURL
	{
		public static final String TABLE = "IAMOAuthClientRedirectURL";

		private final Row row;

		public IAMOAuthClientRedirectURL(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getRedirectUrl()
		{
			return toStr(row.get("REDIRECT_URL"));
		}

		public Integer getRedirectUrlType()
		{
			return toInteger(row.get("REDIRECT_URL_TYPE"));
		}

		public void setRedirectUrl(String value)
		{
			row.set("REDIRECT_URL", value);
		}

		public void setRedirectUrlApl(String value)
		{
			row.set("REDIRECT_URL_APL", value);
		}
	}

	public static class IAMOAuthClientScopes
	{
		public static final String TABLE = "IAMOAuthClientScopes";

		private final Row row;

		public IAMOAuthClientScopes(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getScopeId()
		{
			return toStr(row.get("SCOPE_ID"));
		}

		public Integer getAllowedOperations()
		{
			return toInteger(row.get("ALLOWED_OPERATIONS"));
		}

		public Integer getScopeType()
		{
			return toInteger(row.get("SCOPE_TYPE"));
		}
	}

	public static class IAMOAuthClientVersion
	{
		public static final String TABLE = "IAMOAuthClientVersion";

		private final Row row;

		public IAMOAuthClientVersion(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public void setVersionId(String value)
		{
			row.set("VERSION_ID", value);
		}

		public String getVersionId()
		{
			return toStr(row.get("VERSION_ID"));
		}
	}

	public static class IAMOAuthClientVersionScopes
	{
		public static final String TABLE = "IAMOAuthClientVersionScopes";

		private final Row row;

		public IAMOAuthClientVersionScopes(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getScopeType()
		{
			return toInteger(row.get("SCOPE_TYPE"));
		}

		public String getScopeId()
		{
			return toStr(row.get("SCOPE_ID"));
		}

		public Integer getAllowedOperations()
		{
			return toInteger(row.get("ALLOWED_OPERATIONS"));
		}
	}

	public static class IAMOAuthDcDetails
	{
		public static final String TABLE = "IAMOAuthDcDetails";

		private final Row row;

		public IAMOAuthDcDetails(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDcLocation()
		{
			return toStr(row.get("DC_LOCATION"));
		}
	}

	public static class IAMOAuthDeviceToken
	{
		public static final String TABLE = "IAMOAuthDeviceToken";

		private final Row row;

		public IAMOAuthDeviceToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getVerificationCode()
		{
			return toStr(row.get("VERIFICATION_CODE"));
		}

		public String getDeviceToken()
		{
			return toStr(row.get("DEVICE_TOKEN"));
		}

		public String getUserZid()
		{
			return toStr(row.get("USER_ZID"));
		}

		public void setVerificationCode(String value)
		{
			row.set("VERIFICATION_CODE", value);
		}

		public void setDeviceToken(String value)
		{
			row.set("DEVICE_TOKEN", value);
		}

		public String getUserLocation()
		{
			return toStr(row.get("USER_LOCATION"));
		}

		public Integer getVerificationStatus()
		{
			return toInteger(row.get("VERIFICATION_STATUS"));
		}
	}

	public static class IAMOAuthGrantToken
	{
		public static final String TABLE = "IAMOAuthGrantToken";

		private final Row row;

		public IAMOAuthGrantToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getUserZid()
		{
			return toStr(row.get("USER_ZID"));
		}

		public void setGrantToken(String value)
		{
			row.set("GRANT_TOKEN", value);
		}
	}

	public static class IAMOAuthJavaScriptDomains
	{
		public static final String TABLE = "IAMOAuthJavaScriptDomains";

		private final Row row;

		public IAMOAuthJavaScriptDomains(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDomain()
		{
			return toStr(row.get("DOMAIN"));
		}
	}

	public static class IAMOAuthKeyPair
	{
		public static final String TABLE = "IAMOAuthKeyPair";

		private final Row row;

		public IAMOAuthKeyPair(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public void setPrivateKey(byte[] value)
		{
			row.set("PRIVATE_KEY", value);
		}

		public void setPublicKey(byte[] value)
		{
			row.set("PUBLIC_KEY", value);
		}
	}

	public static class IAMOAuthMobileAppDetails
	{
		public static final String TABLE = "IAMOAuthMobileAppDetails";

		private final Row row;

		public IAMOAuthMobileAppDetails(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppClientId()
		{
			return toStr(row.get("APP_CLIENT_ID"));
		}

		public String getAppName()
		{
			return toStr(row.get("APP_NAME"));
		}

		public String getSignature()
		{
			return toStr(row.get("SIGNATURE"));
		}

		public String getProjectId()
		{
			return toStr(row.get("PROJECT_ID"));
		}

		public String getPackageName()
		{
			return toStr(row.get("PACKAGE_NAME"));
		}

		public String getOauthClientId()
		{
			return toStr(row.get("OAUTH_CLIENT_ID"));
		}

		public String getAudienceGroupId()
		{
			return toStr(row.get("AUDIENCE_GROUP_ID"));
		}
	}

	public static class IAMOAuthMobileAppService
	{
		public static final String TABLE = "IAMOAuthMobileAppService";

		private final Row row;

		public IAMOAuthMobileAppService(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getServiceName()
		{
			return toStr(row.get("SERVICE_NAME"));
		}
	}

	public static class IAMOAuthMobileAudience
	{
		public static final String TABLE = "IAMOAuthMobileAudience";

		private final Row row;

		public IAMOAuthMobileAudience(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAudienceEmailId()
		{
			return toStr(row.get("AUDIENCE_EMAIL_ID"));
		}

		public String getAudienceGroupId()
		{
			return toStr(row.get("AUDIENCE_GROUP_ID"));
		}

		public String getAudienceId()
		{
			return toStr(row.get("AUDIENCE_ID"));
		}
	}

	public static class IAMOAuthMobileUserDevice
	{
		public static final String TABLE = "IAMOAuthMobileUserDevice";

		private final Row row;

		public IAMOAuthMobileUserDevice(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDeviceModel()
		{
			return toStr(row.get("DEVICE_MODEL"));
		}

		public String getDeviceName()
		{
			return toStr(row.get("DEVICE_NAME"));
		}

		public String getDeviceId()
		{
			return toStr(row.get("DEVICE_ID"));
		}

		public void setDeviceId(String value)
		{
			row.set("DEVICE_ID", value);
		}

		public void setDeviceModel(String value)
		{
			row.set("DEVICE_MODEL", value);
		}

		public void setDeviceName(String value)
		{
			row.set("DEVICE_NAME", value);
		}
	}

	public static class IAMOAuthRefreshToken
	{
		public static final String TABLE = "IAMOAuthRefreshToken";

		private final Row row;

		public IAMOAuthRefreshToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getUserZid()
		{
			return toStr(row.get("USER_ZID"));
		}

		public void setRefreshToken(String value)
		{
			row.set("REFRESH_TOKEN", value);
		}

		public String getOauthRefreshTokenAutoId()
		{
			return toStr(row.get("OAUTH_REFRESH_TOKEN_AUTO_ID"));
		}

		public String getRefreshToken()
		{
			return toStr(row.get("REFRESH_TOKEN"));
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}
	}

	public static class IAMOIDCAuthentication
	{
		public static final String TABLE = "IAMOIDCAuthentication";

		private final Row row;

		public IAMOIDCAuthentication(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}

		public String getOidcId()
		{
			return toStr(row.get("OIDC_ID"));
		}
	}

	public static class IAMOrgUPAuthToken
	{
		public static final String TABLE = "IAMOrgUPAuthToken";

		private final Row row;

		public IAMOrgUPAuthToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAuthToken()
		{
			return toStr(row.get("AUTH_TOKEN"));
		}
	}

	public static class IAMPortalMapping
	{
		public static final String TABLE = "IAMPortalMapping";

		private final Row row;

		public IAMPortalMapping(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getMappingType()
		{
			return toStr(row.get("MAPPING_TYPE"));
		}

		public String getMappingKey()
		{
			return toStr(row.get("MAPPING_KEY"));
		}

		public String getMappingValue()
		{
			return toStr(row.get("MAPPING_VALUE"));
		}

		public String getZaaid()
		{
			return toStr(row.get("ZAAID"));
		}
	}

	public static class IAMRoutingPolicy
	{
		public static final String TABLE = "IAMRoutingPolicy";

		private final Row row;

		public IAMRoutingPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public String getPolicyId()
		{
			return toStr(row.get("POLICY_ID"));
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}
	}

	public static class IAMRoutingPolicyUser
	{
		public static final String TABLE = "IAMRoutingPolicyUser";

		private final Row row;

		public IAMRoutingPolicyUser(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZid()
		{
			return toStr(row.get("ZID"));
		}

		public Integer getZidType()
		{
			return toInteger(row.get("ZID_TYPE"));
		}
	}

	public static class IAMSAMLAuthentication
	{
		public static final String TABLE = "IAMSAMLAuthentication";

		private final Row row;

		public IAMSAMLAuthentication(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}

		public String getSamlId()
		{
			return toStr(row.get("SAML_ID"));
		}
	}

	public static class IAMSAMLSpApp
	{
		public static final String TABLE = "IAMSAMLSpApp";

		private final Row row;

		public IAMSAMLSpApp(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getAppType()
		{
			return toInteger(row.get("APP_TYPE"));
		}

		public String getIdpIssuer()
		{
			return toStr(row.get("IDP_ISSUER"));
		}

		public String getPrivateKey()
		{
			return toStr(row.get("PRIVATE_KEY"));
		}

		public String getPublicKey()
		{
			return toStr(row.get("PUBLIC_KEY"));
		}

		public Long getCertificateExpiryTime()
		{
			return toLong(row.get("CERTIFICATE_EXPIRY_TIME"));
		}

		public String getAcsUrl()
		{
			return toStr(row.get("ACS_URL"));
		}

		public String getDefaultRelayState()
		{
			return toStr(row.get("DEFAULT_RELAY_STATE"));
		}

		public Boolean getIdpModeSupported()
		{
			return toBoolean(row.get("IDP_MODE_SUPPORTED"));
		}

		public String getSignInUrl()
		{
			return toStr(row.get("SIGN_IN_URL"));
		}

		public Boolean getEnableLogout()
		{
			return toBoolean(row.get("ENABLE_LOGOUT"));
		}

		public String getIdentifier()
		{
			return toStr(row.get("IDENTIFIER"));
		}

		public String getNameId()
		{
			return toStr(row.get("NAME_ID"));
		}

		public String getLogoutUrl()
		{
			return toStr(row.get("LOGOUT_URL"));
		}

		public String getAppId()
		{
			return toStr(row.get("APP_ID"));
		}
	}

	public static class IAMServiceOrg
	{
		public static final String TABLE = "IAMServiceOrg";

		private final Row row;

		public IAMServiceOrg(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZsoid()
		{
			return toStr(row.get("ZSOID"));
		}

		public String getOrgName()
		{
			return toStr(row.get("ORG_NAME"));
		}

		public String getServiceOrgAutoId()
		{
			return toStr(row.get("SERVICE_ORG_AUTO_ID"));
		}

		public String getCreatedBy()
		{
			return toStr(row.get("CREATED_BY"));
		}

		public void setCreatedBy(String value)
		{
			row.set("CREATED_BY", value);
		}

		public String getDescription()
		{
			return toStr(row.get("DESCRIPTION"));
		}

		public Boolean getMigratedToOrg()
		{
			return toBoolean(row.get("MIGRATED_TO_ORG"));
		}

		public String getParentZaaid()
		{
			return toStr(row.get("PARENT_ZAAID"));
		}

		public String getDirectoryZaaid()
		{
			return toStr(row.get("DIRECTORY_ZAAID"));
		}

		public Integer getIsExposed()
		{
			return toInteger(row.get("IS_EXPOSED"));
		}

		public Integer getParentOrgType()
		{
			return toInteger(row.get("PARENT_ORG_TYPE"));
		}

		public Integer getEnvironment()
		{
			return toInteger(row.get("ENVIRONMENT"));
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}
	}

	public static class IAMServiceOrgAddress
	{
		public static final String TABLE = "IAMServiceOrgAddress";

		private final Row row;

		public IAMServiceOrgAddress(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPhone()
		{
			return toStr(row.get("PHONE"));
		}
	}

	public static class IAMServiceOrgConfiguration
	{
		public static final String TABLE = "IAMServiceOrgConfiguration";

		private final Row row;

		public IAMServiceOrgConfiguration(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getConfigName()
		{
			return toStr(row.get("CONFIG_NAME"));
		}
	}

	public static class IAMServiceOrgDomain
	{
		public static final String TABLE = "IAMServiceOrgDomain";

		private final Row row;

		public IAMServiceOrgDomain(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZsoid()
		{
			return toStr(row.get("ZSOID"));
		}

		public Boolean getIsPrimary()
		{
			return toBoolean(row.get("IS_PRIMARY"));
		}

		public String getDomain()
		{
			return toStr(row.get("DOMAIN"));
		}
	}

	public static class IAMServiceOrgInvitation
	{
		public static final String TABLE = "IAMServiceOrgInvitation";

		private final Row row;

		public IAMServiceOrgInvitation(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}

		public Integer getIdp()
		{
			return toInteger(row.get("IDP"));
		}

		public String getResendLimit()
		{
			return toStr(row.get("RESEND_LIMIT"));
		}

		public String getInvitedBy()
		{
			return toStr(row.get("INVITED_BY"));
		}

		public Integer getStatus()
		{
			return toInteger(row.get("STATUS"));
		}

		public Integer getRejectedCount()
		{
			return toInteger(row.get("REJECTED_COUNT"));
		}

		public Integer getUserType()
		{
			return toInteger(row.get("USER_TYPE"));
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}

		public String getArgsData()
		{
			return toStr(row.get("ARGS_DATA"));
		}

		public Boolean getSendMail()
		{
			return toBoolean(row.get("SEND_MAIL"));
		}

		public String getFirstName()
		{
			return toStr(row.get("FIRST_NAME"));
		}

		public String getLastName()
		{
			return toStr(row.get("LAST_NAME"));
		}

		public String getIpAddress()
		{
			return toStr(row.get("IP_ADDRESS"));
		}

		public String getAcceptUrl()
		{
			return toStr(row.get("ACCEPT_URL"));
		}

		public String getRejectUrl()
		{
			return toStr(row.get("REJECT_URL"));
		}

		public void setInvitedBy(String value)
		{
			row.set("INVITED_BY", value);
		}
	}

	public static class IAMServiceOrgMember
	{
		public static final String TABLE = "IAMServiceOrgMember";

		private final Row row;

		public IAMServiceOrgMember(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public Integer getUserType()
		{
			return toInteger(row.get("USER_TYPE"));
		}

		public Integer getUserRole()
		{
			return toInteger(row.get("USER_ROLE"));
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}

		public void setUserType(Integer value)
		{
			row.set("USER_TYPE", value);
		}

		public void setUserRole(Integer value)
		{
			row.set("USER_ROLE", value);
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}
	}

	public static class IAMServiceOrgMemberRole
	{
		public static final String TABLE = "IAMServiceOrgMemberRole";

		private final Row row;

		public IAMServiceOrgMemberRole(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}
	}

	public static class IAMServiceOrgSubService
	{
		public static final String TABLE = "IAMServiceOrgSubService";

		private final Row row;

		public IAMServiceOrgSubService(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Boolean getMigratedToOrg()
		{
			return toBoolean(row.get("MIGRATED_TO_ORG"));
		}

		public Integer getSubOrgType()
		{
			return toInteger(row.get("SUB_ORG_TYPE"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public void setZuid(String value)
		{
			row.set("ZUID", value);
		}

		public Integer getAccountStatus()
		{
			return toInteger(row.get("ACCOUNT_STATUS"));
		}

		public Integer getParentOrgType()
		{
			return toInteger(row.get("PARENT_ORG_TYPE"));
		}

		public String getParentZaaid()
		{
			return toStr(row.get("PARENT_ZAAID"));
		}

		public String getDirectoryZaaid()
		{
			return toStr(row.get("DIRECTORY_ZAAID"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public void setMigratedToOrg(Boolean value)
		{
			row.set("MIGRATED_TO_ORG", value);
		}

		public Integer getIsExposed()
		{
			return toInteger(row.get("IS_EXPOSED"));
		}
	}

	public static class IAMServiceOrgSubServiceInfo
	{
		public static final String TABLE = "IAMServiceOrgSubServiceInfo";

		private final Row row;

		public IAMServiceOrgSubServiceInfo(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getIsPayloadEncrypted()
		{
			return toInteger(row.get("IS_PAYLOAD_ENCRYPTED"));
		}

		public void setPayloadEncryptionHash(String value)
		{
			row.set("PAYLOAD_ENCRYPTION_HASH", value);
		}
	}

	public static class IAMServiceOrgType
	{
		public static final String TABLE = "IAMServiceOrgType";

		private final Row row;

		public IAMServiceOrgType(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getOrgType()
		{
			return toInteger(row.get("ORG_TYPE"));
		}
	}

	public static class IAMServiceOrgZAID
	{
		public static final String TABLE = "IAMServiceOrgZAID";

		private final Row row;

		public IAMServiceOrgZAID(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZaid()
		{
			return toStr(row.get("ZAID"));
		}
	}

	public static class IAMUnifiedGroup
	{
		public static final String TABLE = "IAMUnifiedGroup";

		private final Row row;

		public IAMUnifiedGroup(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getGroupName()
		{
			return toStr(row.get("GROUP_NAME"));
		}

		public String getSuperAdminZuid()
		{
			return toStr(row.get("SUPER_ADMIN_ZUID"));
		}

		public Integer getGroupType()
		{
			return toInteger(row.get("GROUP_TYPE"));
		}

		public String getDepartmentHead()
		{
			return toStr(row.get("DEPARTMENT_HEAD"));
		}

		public Integer getSourceService()
		{
			return toInteger(row.get("SOURCE_SERVICE"));
		}

		public String getZgid()
		{
			return toStr(row.get("ZGID"));
		}

		public Integer getGroupStatus()
		{
			return toInteger(row.get("GROUP_STATUS"));
		}

		public Integer getSmartGroupType()
		{
			return toInteger(row.get("SMART_GROUP_TYPE"));
		}

		public Integer getIsServiceSyncEnabled()
		{
			return toInteger(row.get("IS_SERVICE_SYNC_ENABLED"));
		}

		public String getGroupDescription()
		{
			return toStr(row.get("GROUP_DESCRIPTION"));
		}
	}

	public static class IAMUnifiedGroupMember
	{
		public static final String TABLE = "IAMUnifiedGroupMember";

		private final Row row;

		public IAMUnifiedGroupMember(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getMemberRole()
		{
			return toInteger(row.get("MEMBER_ROLE"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public Integer getMemberStatus()
		{
			return toInteger(row.get("MEMBER_STATUS"));
		}

		public Integer getMemberType()
		{
			return toInteger(row.get("MEMBER_TYPE"));
		}

		public String getExternalZaid()
		{
			return toStr(row.get("EXTERNAL_ZAID"));
		}

		public String getFullName()
		{
			return toStr(row.get("FULL_NAME"));
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public void set(String column, Object value)
		{
			row.set(column, value);
		}
	}

	public static class IAMUnifiedGroupPolicy
	{
		public static final String TABLE = "IAMUnifiedGroupPolicy";

		private final Row row;

		public IAMUnifiedGroupPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPolicyName()
		{
			return toStr(row.get("POLICY_NAME"));
		}
	}

	public static class IAMUnifiedGroupProps
	{
		public static final String TABLE = "IAMUnifiedGroupProps";

		private final Row row;

		public IAMUnifiedGroupProps(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPropertyName()
		{
			return toStr(row.get("PROPERTY_NAME"));
		}

		public String getPropertyValue()
		{
			return toStr(row.get("PROPERTY_VALUE"));
		}
	}

	public static class IAMUnifiedGroupRealm
	{
		public static final String TABLE = "IAMUnifiedGroupRealm";

		private final Row row;

		public IAMUnifiedGroupRealm(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getGroupRealmName()
		{
			return toStr(row.get("GROUP_REALM_NAME"));
		}

		public Long getZgrid()
		{
			return toLong(row.get("ZGRID"));
		}

		public Boolean getIsEnabled()
		{
			return toBoolean(row.get("IS_ENABLED"));
		}
	}

	public static class IAMUnifiedGroupRealmPolicy
	{
		public static final String TABLE = "IAMUnifiedGroupRealmPolicy";

		private final Row row;

		public IAMUnifiedGroupRealmPolicy(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getRealmPolicyName()
		{
			return toStr(row.get("REALM_POLICY_NAME"));
		}

		public String getRealmPolicyValue()
		{
			return toStr(row.get("REALM_POLICY_VALUE"));
		}
	}

	public static class IAMUnifiedGroupSmartFormula
	{
		public static final String TABLE = "IAMUnifiedGroupSmartFormula";

		private final Row row;

		public IAMUnifiedGroupSmartFormula(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getMemberRole()
		{
			return toInteger(row.get("MEMBER_ROLE"));
		}
	}

	public static class IAMUser
	{
		public static final String TABLE = "IAMUser";

		private final Row row;

		public IAMUser(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getFirstName()
		{
			return toStr(row.get("FIRST_NAME"));
		}

		public String getLastName()
		{
			return toStr(row.get("LAST_NAME"));
		}

		public String getDisplayName()
		{
			return toStr(row.get("DISPLAY_NAME"));
		}

		public Integer getIdp()
		{
			return toInteger(row.get("IDP"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}

		public Integer getUserStatus()
		{
			return toInteger(row.get("USER_STATUS"));
		}

		public Integer getUserRole()
		{
			return toInteger(row.get("USER_ROLE"));
		}

		public String getCountryCode()
		{
			return toStr(row.get("COUNTRY_CODE"));
		}

		public String getRegistrationIpAddress()
		{
			return toStr(row.get("REGISTRATION_IP_ADDRESS"));
		}

		public String getTimezone()
		{
			return toStr(row.get("TIMEZONE"));
		}

		public String getLanguageCode()
		{
			return toStr(row.get("LANGUAGE_CODE"));
		}

		public String getLanguageVariant()
		{
			return toStr(row.get("LANGUAGE_VARIANT"));
		}

		public String getReferrer()
		{
			return toStr(row.get("REFERRER"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public String getUserType()
		{
			return toStr(row.get("USER_TYPE"));
		}
	}

	public static class IAMUserAllDomainsToken
	{
		public static final String TABLE = "IAMUserAllDomainsToken";

		private final Row row;

		public IAMUserAllDomainsToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getToken()
		{
			return toStr(row.get("TOKEN"));
		}

		public Long getCreatedTime()
		{
			return toLong(row.get("CREATED_TIME"));
		}

		public String getIpAddress()
		{
			return toStr(row.get("IP_ADDRESS"));
		}

		public String getUserAgent()
		{
			return toStr(row.get("USER_AGENT"));
		}

		public String getSigninInfo()
		{
			return toStr(row.get("SIGNIN_INFO"));
		}

		public Long getValidityPeriod()
		{
			return toLong(row.get("VALIDITY_PERIOD"));
		}
	}

	public static class IAMUserApp
	{
		public static final String TABLE = "IAMUserApp";

		private final Row row;

		public IAMUserApp(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppId()
		{
			return toStr(row.get("APP_ID"));
		}

		public String getIpAddress()
		{
			return toStr(row.get("IP_ADDRESS"));
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}
	}

	public static class IAMUserBaseDomainToken
	{
		public static final String TABLE = "IAMUserBaseDomainToken";

		private final Row row;

		public IAMUserBaseDomainToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getBaseDomainToken()
		{
			return toStr(row.get("BASE_DOMAIN_TOKEN"));
		}

		public String getCreatedDomain()
		{
			return toStr(row.get("CREATED_DOMAIN"));
		}

		public void setBaseDomainToken(String value)
		{
			row.set("BASE_DOMAIN_TOKEN", value);
		}
	}

	public static class IAMUserDevice
	{
		public static final String TABLE = "IAMUserDevice";

		private final Row row;

		public IAMUserDevice(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getDeviceTokenApl()
		{
			return toStr(row.get("DEVICE_TOKEN_APL"));
		}

		public Integer getMode()
		{
			return toInteger(row.get("MODE"));
		}

		public String getAppVersion()
		{
			return toStr(row.get("APP_VERSION"));
		}

		public Integer getSetupMode()
		{
			return toInteger(row.get("SETUP_MODE"));
		}
	}

	public static class IAMUserEmail
	{
		public static final String TABLE = "IAMUserEmail";

		private final Row row;

		public IAMUserEmail(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getEmailId()
		{
			return toStr(row.get("EMAIL_ID"));
		}

		public void setIsPrimary(Boolean value)
		{
			row.set("IS_PRIMARY", value);
		}

		public Boolean getIsPrimary()
		{
			return toBoolean(row.get("IS_PRIMARY"));
		}

		public Boolean getIsVerified()
		{
			return toBoolean(row.get("IS_VERIFIED"));
		}
	}

	public static class IAMUserExtendedInfo
	{
		public static final String TABLE = "IAMUserExtendedInfo";

		private final Row row;

		public IAMUserExtendedInfo(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getManagerZuid()
		{
			return toStr(row.get("MANAGER_ZUID"));
		}

		public String getDesignationId()
		{
			return toStr(row.get("DESIGNATION_ID"));
		}

		public String getDeptId()
		{
			return toStr(row.get("DEPT_ID"));
		}
	}

	public static class IAMUserLocation
	{
		public static final String TABLE = "IAMUserLocation";

		private final Row row;

		public IAMUserLocation(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getLocationAutoId()
		{
			return toStr(row.get("LOCATION_AUTO_ID"));
		}

		public String getLocationNameApl()
		{
			return toStr(row.get("LOCATION_NAME_APL"));
		}

		public String getLocationId()
		{
			return toStr(row.get("LOCATION_ID"));
		}

		public void setLocationAutoId(String value)
		{
			row.set("LOCATION_AUTO_ID", value);
		}

		public void setLocationId(String value)
		{
			row.set("LOCATION_ID", value);
		}
	}

	public static class IAMUserMobile
	{
		public static final String TABLE = "IAMUserMobile";

		private final Row row;

		public IAMUserMobile(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getMobile()
		{
			return toStr(row.get("MOBILE"));
		}

		public String getCountryCode()
		{
			return toStr(row.get("COUNTRY_CODE"));
		}

		public Boolean getIsVerified()
		{
			return toBoolean(row.get("IS_VERIFIED"));
		}

		public Integer getMode()
		{
			return toInteger(row.get("MODE"));
		}

		public String getVerificationCode()
		{
			return toStr(row.get("VERIFICATION_CODE"));
		}

		public void setVerificationCode(String value)
		{
			row.set("VERIFICATION_CODE", value);
		}

		public Integer getVerifyType()
		{
			return toInteger(row.get("VERIFY_TYPE"));
		}
	}

	public static class IAMUserMobileScreenName
	{
		public static final String TABLE = "IAMUserMobileScreenName";

		private final Row row;

		public IAMUserMobileScreenName(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getMobileScreenName()
		{
			return toStr(row.get("MOBILE_SCREEN_NAME"));
		}

		public void setMobileScreenName(String value)
		{
			row.set("MOBILE_SCREEN_NAME", value);
		}

		public Integer getUserMobileStatus()
		{
			return toInteger(row.get("USER_MOBILE_STATUS"));
		}
	}

	public static class IAMUserPassword
	{
		public static final String TABLE = "IAMUserPassword";

		private final Row row;

		public IAMUserPassword(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getPassword()
		{
			return toStr(row.get("PASSWORD"));
		}

		public Boolean getIsOneTimePassword()
		{
			return toBoolean(row.get("IS_ONE_TIME_PASSWORD"));
		}
	}

	public static class IAMUserScreenName
	{
		public static final String TABLE = "IAMUserScreenName";

		private final Row row;

		public IAMUserScreenName(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getScreenName()
		{
			return toStr(row.get("SCREEN_NAME"));
		}

		public Boolean getIsZohoEmailId()
		{
			return toBoolean(row.get("IS_ZOHO_EMAIL_ID"));
		}

		public Boolean getIsLoginName()
		{
			return toBoolean(row.get("IS_LOGIN_NAME"));
		}

		public void setScreenName(String value)
		{
			row.set("SCREEN_NAME", value);
		}
	}

	public static class IAMUserSecretKey
	{
		public static final String TABLE = "IAMUserSecretKey";

		private final Row row;

		public IAMUserSecretKey(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getKeyType()
		{
			return toInteger(row.get("KEY_TYPE"));
		}
	}

	public static class IAMUserServiceDetails
	{
		public static final String TABLE = "IAMUserServiceDetails";

		private final Row row;

		public IAMUserServiceDetails(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAppId()
		{
			return toStr(row.get("APP_ID"));
		}

		public Integer getIsActive()
		{
			return toInteger(row.get("IS_ACTIVE"));
		}

		public String getDefaultAppAccount()
		{
			return toStr(row.get("DEFAULT_APP_ACCOUNT"));
		}
	}

	public static class IAMUserSigninPreference
	{
		public static final String TABLE = "IAMUserSigninPreference";

		private final Row row;

		public IAMUserSigninPreference(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getConfiguredPrimary()
		{
			return toStr(row.get("CONFIGURED_PRIMARY"));
		}

		public String getConfiguredSecondary()
		{
			return toStr(row.get("CONFIGURED_SECONDARY"));
		}

		public Integer getDefaultPreference()
		{
			return toInteger(row.get("DEFAULT_PREFERENCE"));
		}
	}

	public static class IAMUserSystemProperties
	{
		public static final String TABLE = "IAMUserSystemProperties";

		private final Row row;

		public IAMUserSystemProperties(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getSpamCheckStatus()
		{
			return toStr(row.get("SPAM_CHECK_STATUS"));
		}
	}

	public static class IAMUserSystemRoles
	{
		public static final String TABLE = "IAMUserSystemRoles";

		private final Row row;

		public IAMUserSystemRoles(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getZuid()
		{
			return toStr(row.get("ZUID"));
		}
	}

	public static class IAMUserToken
	{
		public static final String TABLE = "IAMUserToken";

		private final Row row;

		public IAMUserToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getToken()
		{
			return toStr(row.get("TOKEN"));
		}
	}

	public static class IAMUserTokenPairAuthToken
	{
		public static final String TABLE = "IAMUserTokenPairAuthToken";

		private final Row row;

		public IAMUserTokenPairAuthToken(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public String getAuthToken()
		{
			return toStr(row.get("AUTH_TOKEN"));
		}

		public String getCreatedDomain()
		{
			return toStr(row.get("CREATED_DOMAIN"));
		}
	}

	public static class IAMYubikeyRegistrationData
	{
		public static final String TABLE = "IAMYubikeyRegistrationData";

		private final Row row;

		public IAMYubikeyRegistrationData(Row row)
		{
			this.row = row;
		}

		public Row getRow()
		{
			return row;
		}

		public Integer getKeyType()
		{
			return toInteger(row.get("KEY_TYPE"));
		}
	}
}
