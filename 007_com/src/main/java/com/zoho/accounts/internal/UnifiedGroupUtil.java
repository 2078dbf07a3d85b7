/*
 * Validates and maintains unified groups: member roles and policies, smart-group formulas that
 * pick members by user attributes, and parent/sub-group hierarchies. Smart formulas travel as
 * protobuf messages. They are checked for structure and for the existence of their values, turned
 * into Criteria that query users, and matching users are posted as members through REST calls,
 * with attribute flags and headers added to each request. A cache entry per group acts as a smart
 * lock: while it is set, smart additions are queued in a cached list, and
 * verfiyAndAddUsersSkippedDuringThisTask replays them later. A hierarchy link needs two records, a
 * SUB_GROUP member in the parent and a parent link under the child. They are created and deleted
 * as a pair, after the limit and cycle checks pass.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Designation;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPolicyVO.UnifiedGroupPolicies;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.DesignationsURI;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.Accounts.UnifiedGroupURI;
import com.zoho.accounts.Accounts.UnifiedParentGroupURI;
import com.zoho.accounts.Accounts.UserExtendedInfoURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.GroupType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaChangeType;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaComparators;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaComparators.ComparatorType;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaOperations;
import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedIAMSmartGroupSupportedFields;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedParentGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.SmartGroupFormulaProto;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula.PBSmartGroupFormulaOperations;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaComponent;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormulaRoleMapper;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.AccountsTransactionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UnifiedGroupUtil {

	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupUtil.class.getName());
	
	/**
	 * Attribute keys passed with addAttribute on request URIs; what each flag does is decided by
	 * the code that reads it. Several methods below pass the same keys as string literals
	 * ("is.scheduler.or.cleaner.running", "exclue.smart.group.operation.restriction.validation"),
	 * so a value here cannot change without changing those literals as well.
	 */
	public static final String EXCLUDE_GROUP_SUPER_ADMIN_VALIDATION = "exclude.group.super.admin.validation";
	public static final String EXCLUDE_GROUP_PROPERTY_NAME_VALIDATION_FOR_DEPTID = "exlude.group.property.name.validation.for.deptid";
	public static final String EXCLUDE_GROUP_STATUS_CHECK = "exclude.group.status.check";
	public static final String IS_SCHEDULER_OR_CLEANER_RUNNING = "is.scheduler.or.cleaner.running";
	public static final String EXCLUDE_GROUP_UNLINKING_ON_DELETION = "exclude.group.unlinking.on.deletion";
	public static final String SUPER_ADMIN_ADDITION_DISABLED = "super.admin.addition.disabled";
	public static final String EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION = "exclude.group.member.status.validation";
	public static final String EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION = "exclue.smart.group.operation.restriction.validation";
	public static final String SKIP_ZGSFID_GENERATION = "skip.zgsfid.generation";
	public static final String BEAN_PROXY_ACL_VALIDATION_SKIP_THREADLOCAL_NAME = "is.acl.validation.under.progress";
	/**
	 * Key prefix of the cached list of ZUIDs queued while a smart group is locked; the full key is
	 * this prefix plus the ZGID. verfiyAndAddUsersSkippedDuringThisTask builds the same key from
	 * the literal "ADD_USERS_TO_SMARTGROUP_", so the two must stay equal.
	 */
	public static final String ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX = "ADD_USERS_TO_SMARTGROUP_";
	/**
	 * Key prefix of the smart lock entry, prefix plus ZGID. Only the entry's presence is read; its
	 * value, a timestamp, is never compared.
	 */
	public static final String SMART_LOCK_GROUP_REDIS_PREFIX = "SMART_LOCK_GROUP_REDIS_PREFIX_";
	
	public static final int SERVICE_SYNC_ENABLED_FOR_GROUP = 1;
	public static final int SERVICE_SYNC_DISABLED_FOR_GROUP = 0;

	public static final int GROUP_POLICY_ENABLED = 1;
	public static final int GROUP_POLICY_DISABLED = 0;
	
	public static final List<String> TABLES_TO_MONITOR_VIA_RARN = Arrays.asList(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.table());
	
	/**
	 * Upper bounds on character length. The name limit also caps smart formula names, and the
	 * description limit applies only when a description is given.
	 */
	public static final int MAX_LENGTH_OF_GROUP_NAME = 100;
	public static final int MAX_LENGTH_OF_GROUP_DESC = 200;
	public static final int MAX_LENGTH_OF_PROPERTY_NAME = 100;
	public static final int MAX_LENGTH_OF_PROPERTY_VALUE = 100;
	public static final int UG_LOGO_MURMUR_HASH_SEED = 12345;
	
	/**
	 * Checks that the user is an active member of the group and that their role meets every
	 * role-based policy passed in. The order is group and user validity (UGACL03), membership
	 * (UGM108), active status (UGACL04), then policies. Super admins skip the policy loop
	 * entirely, and policies that are not role-based are ignored.
	 */
	public static void validateGroupPoliciesForTheUser(UnifiedGroupVO group, User user, UnifiedGroupPolicies[] groupPolicies) throws IAMException {
		if(IAMUtil.isValid(group) && IAMUtil.isValid(user)) {
			UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMember(group.getZGID(), user.getZuid());
			if(!IAMUtil.isValid(groupMember)) {
				throw new IAMException(IAMErrorCode.UGM108);
			}
			if(!groupMember.isActive()) {
				throw new IAMException(IAMErrorCode.UGACL04);
			}
			
			if(IAMUtil.isValidArray(groupPolicies) && groupMember.getMemberRole() != UnifiedGroupMemberRole.SUPERADMIN) {
				for(UnifiedGroupPolicies groupPolicy : groupPolicies) {
					if(groupPolicy.isRoleBasedPolicy()) {
						// A policy stored for the group overrides the policy's default value. The
						// value is parsed with Integer.valueOf, so a non-numeric value raises
						// NumberFormatException rather than IAMException.
						UnifiedGroupPolicyVO policyFromDB = Util.unifiedGroupAPI.getGroupPolicy(group, groupPolicy);
						int allowedRole = -1;
						if(IAMUtil.isValid(policyFromDB)) {
							allowedRole = Integer.valueOf(policyFromDB.getPolicyValue());
						}
						else {
							allowedRole = Integer.valueOf(groupPolicy.getValue());
						}						
						// Roles are compared by numeric value. With an allowed role of 3 and a
						// member role value of 2, 2 < 3 and the check fails. An allowed role below
						// zero fails for every member who reaches this check.
						if(!IAMUtil.isValidNonNegativeNumber(allowedRole) || groupMember.getMemberRole().getValue() < allowedRole) {
							throw new IAMException(IAMErrorCode.UGACL03, "Failed Policy: " + groupPolicy.getPolicyName() + " Allowed policy role: " + UnifiedGroupMemberRole.getGroupMemberRoleEnum(allowedRole).name() + " Current User's role in Group: " + groupMember.getMemberRole().name());
						}
					}
				}
			}
		}
		else {
			throw new IAMException(IAMErrorCode.UGACL03, "Invalid Group/User");
		}
	}
	
	/**
	 * Maps a user status code to a group member status value: 1 gives ACTIVE, 2 gives USER_CLOSED,
	 * and 0, 5 and every other code give USER_INACTIVE. Because of the final else, the initial -1
	 * is always replaced.
	 */
	public static int getRespectiveUnifiedGroupMemberStatusForUser(int userStatus) {
		int groupMemberStatus = -1;
		if(userStatus == 1) {
			groupMemberStatus = UnifiedGroupMemberStatus.ACTIVE.getValue();
		}
		else if(userStatus == 0 || userStatus == 5) {
			groupMemberStatus = UnifiedGroupMemberStatus.USER_INACTIVE.getValue();
		}
		else if(userStatus == 2) {
			groupMemberStatus = UnifiedGroupMemberStatus.USER_CLOSED.getValue();
		}
		else {
			groupMemberStatus = UnifiedGroupMemberStatus.USER_INACTIVE.getValue();
		}
		return groupMemberStatus;
	}

	/**
	 * The unified group type that stands for a group type: a department for a department, an IAM
	 * group for the others.
	 */
	public static UnifiedGroupType getRespectiveUnifiedGroupTypeForGroupType(GroupType groupType) {
		return groupType == GroupType.DEPARTMENT ? UnifiedGroupType.DEPARTMENT : UnifiedGroupType.IAMGROUP;
	}
	
	/**
	 * Writes the formula with Java serialization (ObjectOutputStream) into a byte array.
	 * deserializeCriteriaObject reverses it, so the two must stay paired. Any error while writing
	 * or closing becomes IAMException UGSG119 carrying the original message.
	 */
	public static byte[] serializeSmartFormulaProtoObject(SmartGroupFormulaProto.SmartGroupFormula smartFormulaWrapper) throws IAMException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream objOutputStream = null;
		try {
			objOutputStream = new ObjectOutputStream(bos);
			objOutputStream.writeObject(smartFormulaWrapper);
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IAMException(IAMErrorCode.UGSG119,e.getMessage());
		} finally {
			try {
				objOutputStream.close();
			} catch (Exception e) {
				throw new IAMException(IAMErrorCode.UGSG119,e.getMessage());
			}
		}
	}

	/**
	 * Reads one object back with ObjectInputStream and casts it to SmartGroupFormula. A failed
	 * cast or any read error becomes UGSG119, so the bytes must come from
	 * serializeSmartFormulaProtoObject.
	 */
	public static SmartGroupFormulaProto.SmartGroupFormula deserializeCriteriaObject(byte[] serializedByteArray) throws IAMException {
		ByteArrayInputStream bis = new ByteArrayInputStream(serializedByteArray);
		ObjectInputStream objInputStream = null;
		try {
			objInputStream = new ObjectInputStream(bis);
			SmartGroupFormulaProto.SmartGroupFormula criteria= (SmartGroupFormulaProto.SmartGroupFormula) objInputStream.readObject();
			return criteria;
		} catch (Exception e) {
			throw new IAMException(IAMErrorCode.UGSG119,e.getMessage());
		} finally {
			try {
				objInputStream.close();
			} catch (Exception e) {
				throw new IAMException(IAMErrorCode.UGSG119,e.getMessage());
			}
		}     
	}
	
	/**
	 * Checks one formula component (field, comparator and values) for the given org id. Each
	 * failed check throws its own code: a comparator type not allowed for the field (UGSG109),
	 * several values for a single-value comparator (UGSG110), BETWEEN or NOT_BETWEEN without
	 * exactly two values (UGSG111), or a value that does not parse as the field's Java class
	 * (UGSG136). A missing field, comparator or value array gives UGSG108.
	 */
	private static void validateIAMSmartField(String zaid, UnifiedIAMSmartGroupSupportedFields field, SmartGroupFormulaComparators comparator, String... values) throws IAMException {
		if(IAMUtil.isValid(field) && IAMUtil.isValidArray(values) && IAMUtil.isValid(comparator)) {		
			if(!field.getAllowedComparatorTypes().contains(comparator.getComparatorType())) {
				throw new IAMException(IAMErrorCode.UGSG109);
			}
			if(comparator.getCriteriaComparator().isMultiValue() == false && values.length > 1) {
				throw new IAMException(IAMErrorCode.UGSG110);
			}
			if((comparator == SmartGroupFormulaComparators.BETWEEN || comparator == SmartGroupFormulaComparators.NOT_BETWEEN) && values.length != 2) {
				throw new IAMException(IAMErrorCode.UGSG111);
			}
			Class<?> javaClassOfTheField = field.getJavaClassOfTheField();
			for(String value : values) {
				if(!IAMUtil.validateJavaClassOfTheStringValue(javaClassOfTheField, value)) {
					throw new IAMException(IAMErrorCode.UGSG136);
				}
			}
			// Existence lookups run only for exact-value comparators that are not reverse ones.
			// Patterns, ranges and negated comparisons therefore accept values that match nothing.
			// Fields without a case below need no lookup.
			if(comparator.getComparatorType() == ComparatorType.EXACT_VALUE_COMPARATOR && !comparator.isReverseComparator()) {
				for(String value : values) {
					switch(field) {
					case COUNTRY_CODE:
						if(!IAMUtil.isValidIAMSupportedCountryCode(value)) {
							throw new IAMException(IAMErrorCode.UGSG112);
						}
						break;
					case LANGUAGE_CODE:
						if(!IAMUtil.isValidIAMSupportedLanguageCode(value)) {
							throw new IAMException(IAMErrorCode.UGSG112);
						}
						break;
					case TIMEZONE:
						// TimeZone.getTimeZone returns GMT for an unknown ID, so a value that does
						// not come back unchanged is rejected. For example, "Asia/Kolkata" passes,
						// while "Mars/Base" comes back as "GMT" and fails.
						TimeZone tZone = TimeZone.getTimeZone(value);
						if(!tZone.getID().equals(String.valueOf(value))) {
							throw new IAMException(IAMErrorCode.UGSG112);
						}
						break;
					case LOCATION_NAME_APL:
						Object locationProtoGETResponse = RestProtoUtil.GET(Accounts.getLocationURI(zaid, value));
						if(locationProtoGETResponse == null) {
							throw new IAMException(IAMErrorCode.UGSG135);
						}
						break;
					case DEPT_ID:						
						// A department ID must resolve to a group of type DEPARTMENT. A group of
						// another type is rejected with the same UGSG134 as a missing one.
						AccountsProto.Account.Group deptIDGETResponse = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid, value));
						if(deptIDGETResponse == null) {
							throw new IAMException(IAMErrorCode.UGSG134);
						}
						else {
							AccountsProto.Account.Group orgGroup = deptIDGETResponse;
							if(orgGroup.getGroupType() != GroupType.DEPARTMENT.getType()) {
								throw new IAMException(IAMErrorCode.UGSG134);
							}
						}						
						break;
					case DEPT_NAME:
						// A department name is looked up with an equality criterion on group name.
						// The response is cast to a single Group, which must also be of DEPARTMENT
						// type.
						AccountsProto.Account.Group deptNameGETResponse = (AccountsProto.Account.Group) RestProtoUtil.GET(Accounts.getGroupURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, value)).build());
						if(deptNameGETResponse == null) {
							throw new IAMException(IAMErrorCode.UGSG134);
						}
						else {
							AccountsProto.Account.Group orgGroup = deptNameGETResponse;
							if(orgGroup.getGroupType() != GroupType.DEPARTMENT.getType()) {
								throw new IAMException(IAMErrorCode.UGSG134);
							}
						}	
						break;
					case DESIGNATION_ID:
						// Designations are checked only for existence, by ID here and by display
						// name below. The double cast through Object changes only the static type.
						AccountsProto.Account.Designations designationIDGETResponse = (AccountsProto.Account.Designations) (Object) RestProtoUtil.GET(Accounts.getDesignationsURI(zaid, value));
						if(designationIDGETResponse == null) {
							throw new IAMException(IAMErrorCode.UGSG133);
						}
						break;
					case DESIGNATION_NAME:
						AccountsProto.Account.Designations designationNameGETResponse = (AccountsProto.Account.Designations) (Object) RestProtoUtil.GET(Accounts.getDesignationsURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, value)).build());
						if(designationNameGETResponse == null) {
							throw new IAMException(IAMErrorCode.UGSG133);
						}
						break;
					default:
					}
				}
			}
		}
		else {
			throw new IAMException(IAMErrorCode.UGSG108);
		}
	}
	
	/**
	 * Recursively validates a formula tree and returns the number of components it holds, nested
	 * ones included. componentsCount is the running total the caller has already counted, so the
	 * limit applies to the whole tree. Take a limit of 5 and a root with two components and one
	 * sub-formula of three. The root checks 2+0, the sub-formula checks 3+2 = 5 and returns 3, and
	 * the total is 5. A sub-formula of four would fail inside the recursion with 4+2 = 6
	 * (UGSG131).
	 */
	public static int validateSmartGroupFormulaProto(String zaid, SmartGroupFormula smartFormula, int maxComponentsCount, int componentsCount) throws IAMException {
		if(!IAMUtil.isValid(smartFormula)) {
			throw new IAMException(IAMErrorCode.UGSG103);
		}
		else {
			int smartFormulaCompsCount = smartFormula.getSmartFormulaComponentCount();
			int subSmartFormulaCount = smartFormula.getSubSmartFormulaCount();
			// A formula with neither components nor sub-formulas is rejected (UGSG125).
			if( smartFormulaCompsCount == 0 && subSmartFormulaCount == 0) {
				throw new IAMException(IAMErrorCode.UGSG125);
			}
			else if ( (smartFormulaCompsCount > 0 && subSmartFormulaCount > 0) || smartFormulaCompsCount > 1 || subSmartFormulaCount > 1) {
				if(!IAMUtil.isValid(smartFormula.getSmartFormulaOperator()) || smartFormula.getSmartFormulaOperator().name().equals(SmartGroupFormulaOperations.IAM_VALIDATION_OPERATOR.name())) {
					throw new IAMException(IAMErrorCode.UGSG121);
				}
			}
			
			//Validating sf components...
			int currCompsCount = 0;
			if(smartFormulaCompsCount > 0) {
				List<SmartGroupFormulaComponent> smartFormulaComps = smartFormula.getSmartFormulaComponentList();
				for(SmartGroupFormulaComponent smartFormulaComp : smartFormulaComps) {
					// Proto enum names are mapped to the internal enums by name, and
					// validateIAMSmartField rejects a missing field or comparator with UGSG108.
					UnifiedIAMSmartGroupSupportedFields smartComponent = UnifiedIAMSmartGroupSupportedFields.getIAMSmartGroupFieldEnum(smartFormulaComp.getSmartField().name());
					SmartGroupFormulaComparators smartComparator = SmartGroupFormulaComparators.getSmartGroupFormulaComparator(smartFormulaComp.getFormulaComparator().name());
					List<String> values =  smartFormulaComp.getSmartFieldValueList();
					validateIAMSmartField(zaid, smartComponent, smartComparator, values.toArray(new String[0]));
					currCompsCount++;
				}
			}
			// This check runs before the sub-formulas are visited, so the root's own components
			// count first.
			if(currCompsCount + componentsCount > maxComponentsCount) {
				throw new IAMException(IAMErrorCode.UGSG131);
			}

			if(subSmartFormulaCount > 0) {
				List<SmartGroupFormula> subSmartFormulae = smartFormula.getSubSmartFormulaList();
				for(SmartGroupFormula subSmartFormula : subSmartFormulae) {
					// Each sub-formula receives the total counted so far but returns only its own
					// count, which is then added here. The recheck after adding catches a sum that
					// goes over the limit across siblings.
					int prevComps = validateSmartGroupFormulaProto(zaid, subSmartFormula, maxComponentsCount, currCompsCount);
					currCompsCount += prevComps;
					if(currCompsCount > maxComponentsCount) {
						throw new IAMException(IAMErrorCode.UGSG131);
					}
				}	
			}
			return currCompsCount;
		}
	}
	
	/**
	 * Builds the Criteria for one component. Fields queried through an alternative field
	 * (designation and department names) are first resolved to ids by a lookup that uses the
	 * component's comparator. The DB field is then matched with IN, or with NOT_IN for reverse
	 * comparators. Other fields use the comparator directly, taking all values for multi-value
	 * comparators and only the first value otherwise. The result is null when a name lookup finds
	 * no ids, or for an alternative field without a case here.
	 */
	private static Criteria generateCriteriaForSmartFields(String zaid, 
			UnifiedIAMSmartGroupSupportedFields smartField, SmartGroupFormulaComparators comparator,
			boolean isMultiValue, String... values) throws IAMException {
		Criteria criteria = null;
		if(smartField.queryFromAlternativeField()) {
			switch(smartField) {
			case DESIGNATION_NAME:
				DesignationsURI designationURI = Accounts.getDesignationsURI(zaid);
				if(isMultiValue) {
					designationURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, comparator.getCriteriaComparator(), (Object[]) values));
					
				}
				else {
					designationURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, comparator.getCriteriaComparator(), values[0]));
				}
				// getAllIds returns the ids as one comma-separated string, which is split into the
				// IN list; for example, "11,12" gives IN (11, 12).
				String designationIDs = RestProtoUtil.getAllIds(designationURI);
				if(IAMUtil.isValid(designationIDs)) {
					String[] idsArray = designationIDs.split(",");
					if(!comparator.isReverseComparator()) {
						criteria = new Criteria(smartField.getDBFieldToQuery(), Criteria.Comparator.IN, (Object[]) idsArray);
					}
					else {
						criteria = new Criteria(smartField.getDBFieldToQuery(), Criteria.Comparator.NOT_IN, (Object[]) idsArray);
					}
				}
				break;
			case DEPT_NAME:
				GroupURI groupURI = Accounts.getGroupURI(zaid);
				if(isMultiValue) {
					groupURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator.getCriteriaComparator(), (Object[]) values)).build();
				}
				else {
					groupURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.GROUP_NAME, comparator.getCriteriaComparator(), values[0])).build();
				}
				String zgids = RestProtoUtil.getAllIds(groupURI);
				if(IAMUtil.isValid(zgids)) {
					String[] zgidsArray = zgids.split(",");
					if(!comparator.isReverseComparator()) {
						criteria = new Criteria(smartField.getDBFieldToQuery(), Criteria.Comparator.IN, (Object[]) zgidsArray);
					}
					else {
						criteria = new Criteria(smartField.getDBFieldToQuery(), Criteria.Comparator.NOT_IN, (Object[]) zgidsArray);
					}
				}
				break;
			default:
			}
		}
		else {
			if(isMultiValue) {
				criteria = new Criteria(smartField.getDBFieldToQuery(), comparator.getCriteriaComparator(), (Object[]) values);
			}
			else {
				criteria = new Criteria(smartField.getDBFieldToQuery(), comparator.getCriteriaComparator(), values[0]);
			}
		}
		return criteria;
	}
	
	/**
	 * Turns a formula tree into one Criteria on users, or returns null. Sub-formulas are converted
	 * first, and a null from any of them makes the whole result null. Components whose criteria
	 * come out null, such as a name matching no record, are dropped rather than treated as
	 * failures. So an OR of "designation name X" and a country condition, with no designation X,
	 * reduces to the country criterion alone. Any exception, lookup failures included, is rethrown
	 * as UGSG137.
	 */
	public static Criteria getCriteriaObjectOfSmartFormula(String zaid, SmartGroupFormulaProto.SmartGroupFormula smartFormula) throws IAMException {
		try {
			if(!IAMUtil.isValid(smartFormula)) {
				return null;
			}
			List<Criteria> subSmartFormulaeCriteriaList = new ArrayList<>();
			List<Criteria> formulaCompsCriteriaList = new ArrayList<>();
			
			List<SmartGroupFormula> wrapperList = smartFormula.getSubSmartFormulaList();
			if(IAMUtil.isValidCollection(wrapperList)) {
				for(SmartGroupFormula wrapper : wrapperList) {
					Criteria subCriteria = getCriteriaObjectOfSmartFormula(zaid, wrapper); 
					if(!IAMUtil.isValid(subCriteria)) {
						return null;
					}
					subSmartFormulaeCriteriaList.add(subCriteria);
				}
			}
			
			List<SmartGroupFormulaComponent> formulaComponents = smartFormula.getSmartFormulaComponentList();
			if(IAMUtil.isValidCollection(formulaComponents)) {
				for(SmartGroupFormulaComponent formulaComp : formulaComponents) {					
					SmartGroupFormulaComparators comparator = SmartGroupFormulaComparators.getSmartGroupFormulaComparator(formulaComp.getFormulaComparator().name());
					Criteria subCriteria = null;
					UnifiedIAMSmartGroupSupportedFields iamSmartField = UnifiedIAMSmartGroupSupportedFields.getIAMSmartGroupFieldEnum(formulaComp.getSmartField().name());
					if(comparator.getCriteriaComparator().isMultiValue()) {
						subCriteria = generateCriteriaForSmartFields(zaid, iamSmartField, SmartGroupFormulaComparators.getSmartGroupFormulaComparator(comparator.name()), true , formulaComp.getSmartFieldValueList().toArray (new String[0]));						
					}
					else {
						subCriteria = generateCriteriaForSmartFields(zaid, iamSmartField, SmartGroupFormulaComparators.getSmartGroupFormulaComparator(comparator.name()), false , formulaComp.getSmartFieldValue(0));						
					}
					if(IAMUtil.isValid(subCriteria)) {
						formulaCompsCriteriaList.add(subCriteria);
					}
				}
			}
			// With nothing left to combine the result is null, and the callers below then skip the
			// formula.
			if(!IAMUtil.isValidCollection(formulaCompsCriteriaList) && !IAMUtil.isValidCollection(subSmartFormulaeCriteriaList)) {
				return null;
			}
			else if( (IAMUtil.isValidCollection(formulaCompsCriteriaList) ^ IAMUtil.isValidCollection(subSmartFormulaeCriteriaList)) ){
				if(IAMUtil.isValidCollection(formulaCompsCriteriaList) && formulaCompsCriteriaList.size() == 1) {
					return formulaCompsCriteriaList.get(0);
				}
				if(IAMUtil.isValidCollection(subSmartFormulaeCriteriaList) && subSmartFormulaeCriteriaList.size() == 1) {
					return subSmartFormulaeCriteriaList.get(0);
				}
			}
			// From here on an operator is required; without one the result is null.
			PBSmartGroupFormulaOperations smartFormulaOperator = smartFormula.getSmartFormulaOperator();
			if(!IAMUtil.isValid(smartFormulaOperator)) {
				return null;
			}
			// Component criteria are joined first and sub-formula criteria after them. Each join
			// calls and or or on the first criterion, and the return value of that call is not
			// used. An operator other than AND or OR leaves the later criteria unjoined.
			Criteria baseCriteria = null;
			if(IAMUtil.isValidCollection(formulaCompsCriteriaList)) {
				for(Criteria formulaCompCriteria : formulaCompsCriteriaList) {
					if(IAMUtil.isValid(baseCriteria)) {
						if(SmartGroupFormulaProto.SmartGroupFormula.PBSmartGroupFormulaOperations.AND == smartFormulaOperator) {
							baseCriteria.and(formulaCompCriteria);
						}
						else if(SmartGroupFormulaProto.SmartGroupFormula.PBSmartGroupFormulaOperations.OR == smartFormulaOperator) {
							baseCriteria.or(formulaCompCriteria);
						}
					}
					else {
						baseCriteria = formulaCompCriteria;
					}
				}
			}
			if(IAMUtil.isValidCollection(subSmartFormulaeCriteriaList)) {
				for(Criteria subSmartFormulaCriteria : subSmartFormulaeCriteriaList) {
					if(IAMUtil.isValid(baseCriteria)) {
						if(SmartGroupFormulaProto.SmartGroupFormula.PBSmartGroupFormulaOperations.AND == smartFormulaOperator) {
							baseCriteria.and(subSmartFormulaCriteria);
						}
						else if(SmartGroupFormulaProto.SmartGroupFormula.PBSmartGroupFormulaOperations.OR == smartFormulaOperator) {
							baseCriteria.or(subSmartFormulaCriteria);
						}
					}
					else {
						baseCriteria = subSmartFormulaCriteria;
					}
				}
			}
			return baseCriteria;
		} catch (Exception e) {
			throw new IAMException(IAMErrorCode.UGSG137);
		}
	}
	
	/**
	 * Validates one role-to-formula mapper before it is saved. formulasMandatoryChangeType, when
	 * given, must equal the mapper's own change type (UGSG132); validateSmartIAMGroupParams forces
	 * POST this way. Every change other than POST must carry a formula id. Every change other than
	 * DELETE needs a name of at most 100 characters, a role other than SUPERADMIN, and a formula.
	 */
	public static void validateSmartGroupFormulaRoleMapperProto(String zaid, SmartGroupFormulaRoleMapper sfRoleMapper, int maxComponentsCount, SmartGroupFormulaChangeType formulasMandatoryChangeType) throws IAMException {
		if(!IAMUtil.isValid(sfRoleMapper)) {
			throw new IAMException(IAMErrorCode.UGSG103);
		}
		else {
			SmartGroupFormulaChangeType protosChangeType = SmartGroupFormulaChangeType.getChangeTypeEnum(sfRoleMapper.getSmartFormulaChangeType().name());
			if(!IAMUtil.isValid(protosChangeType)) {
				throw new IAMException(IAMErrorCode.UGSG126);
			}
			if(IAMUtil.isValid(formulasMandatoryChangeType)) {
				if(formulasMandatoryChangeType != protosChangeType) {
					throw new IAMException(IAMErrorCode.UGSG132);
				}
			}
			if(protosChangeType != SmartGroupFormulaChangeType.POST && !IAMUtil.isValid(sfRoleMapper.getSmartFormulaId())) {
				throw new IAMException(IAMErrorCode.UGSG127);
			}
			if(protosChangeType != SmartGroupFormulaChangeType.DELETE) {
				if(!IAMUtil.isValid(sfRoleMapper.getSmartFormulaName())) {
					throw new IAMException(IAMErrorCode.UGSG106);
				}
				if(sfRoleMapper.getSmartFormulaName().length() > UnifiedGroupUtil.MAX_LENGTH_OF_GROUP_NAME) {
					throw new IAMException(IAMErrorCode.UGSG124);
				}
				UnifiedGroupMemberRole formulasRole = UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfRoleMapper.getMemberRole().name());
				if(!IAMUtil.isValid(formulasRole) || formulasRole == UnifiedGroupMemberRole.SUPERADMIN) {
					throw new IAMException(IAMErrorCode.UGSG104);
				}
				if(!IAMUtil.isValid(sfRoleMapper.getSmartFormula())) {
					throw new IAMException(IAMErrorCode.UGSG103);
				}
				validateSmartGroupFormulaProto(zaid, sfRoleMapper.getSmartFormula(), maxComponentsCount, 0);
				// The criteria is built only so that its name lookups run and any failure surfaces
				// here as UGSG137 before the mapper is accepted; the result itself is discarded.
				getCriteriaObjectOfSmartFormula(zaid, sfRoleMapper.getSmartFormula());				
			}
		}
	}
	
	/**
	 * Marks the group as smart-locked by caching the current time under the lock key. While the
	 * entry exists, isSmartGroupUnlocked returns false and smart additions are queued instead of
	 * posted. smartUnlockGroup removes the entry.
	 */
	public static void smartLockGroup(UnifiedGroupVO group) {
		if(IAMUtil.isValid(group)) {
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID()), String.valueOf(System.currentTimeMillis()));
		}
	}
	
	public static void smartUnlockGroup(UnifiedGroupVO group) {
		if(IAMUtil.isValid(group)) {
			MemCacheInternalUtil.clear(MemCacheConstants.GROUP, new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID()));
		}
	}
	
	/**
	 * Fetches the group by ZGID first; a group that cannot be found counts as locked.
	 */
	public static boolean isSmartGroupUnlocked(String zgid) throws IAMException {
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
		if(IAMUtil.isValid(group)) {
			return isSmartGroupUnlocked(group);
		}
		return false;
	}
	
	/**
	 * The group is unlocked when no value is cached under the lock key. An invalid group also
	 * returns false, so callers queue rather than post.
	 */
	public static boolean isSmartGroupUnlocked(UnifiedGroupVO group) {
		if(IAMUtil.isValid(group)) {
			if(IAMUtil.isValid(MemCacheUtil.get(MemCacheConstants.GROUP, new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID())))) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Settles a duplicate-member error from a smart addition. The existing record is raised to the
	 * new role only when it was added smartly and its role value is lower. Manual members, and
	 * members already at an equal or higher role, stay as they are. The PUT sends only the role.
	 */
	public static void compareAndHandleDuplicateSmartGroupMember(UnifiedGroupMemberURI existingGroupMemberURI, UnifiedGroupMemberRole newMemberRole) throws IAMException {
 		UnifiedGroupMember existingMember = (UnifiedGroupMember) RestProtoUtil.GET(existingGroupMemberURI);
 		UnifiedGroupMemberVO existingMemberRecord = ProtoToZliteUtil.toUnifiedGroupMemberVO(existingMember);
 		
 		if(IAMUtil.isValid(existingMemberRecord)) {
 			if(existingMemberRecord.isSmartlyAddedMember() && existingMemberRecord.getMemberRole().getValue() < newMemberRole.getValue()) {
 				existingGroupMemberURI.addAttribute(IS_SCHEDULER_OR_CLEANER_RUNNING, true);
 				UnifiedGroupMember.Builder newGroupMemberBuilder = UnifiedGroupMember.newBuilder().setMemberRole(newMemberRole.getValue());
 				RestProtoUtil.PUT(existingGroupMemberURI, newGroupMemberBuilder.build());
 			}
 		}
	}
	
	/**
	 * Finds which of the group's smart formulas the user satisfies by fetching the user's own
	 * record filtered by each formula's criteria; a non-null response means a match. A formula
	 * that fails to build or fetch is logged and skipped rather than treated as fatal. Of the
	 * matching formulas, the one with the highest member role value is returned, or null when none
	 * match.
	 */
	public static UnifiedGroupSmartFormulaVO checkIfUserMatchesGroupsSmartFormula(User user, UnifiedGroupVO group) throws IAMException {
		List<UnifiedGroupSmartFormulaVO> smartFormulaeOfTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
		List<UnifiedGroupSmartFormulaVO> applicableMemberRoleList = new ArrayList<UnifiedGroupSmartFormulaVO>();
		if(IAMUtil.isValidCollection(smartFormulaeOfTheGroup)) {
			for(UnifiedGroupSmartFormulaVO smartFormula : smartFormulaeOfTheGroup) {
				try {
					Criteria criteria = getCriteriaObjectOfSmartFormula(user.getZaid(), smartFormula.getSmartFormula());
					if(IAMUtil.isValid(criteria)) {
						UserURI userURI = Accounts.getUserURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build();
						AccountsProto.Account.User userProtoObject = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
						if(userProtoObject != null) {
							applicableMemberRoleList.add(smartFormula);
						}
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "SmartFormula fetch failed in the Group. {0} for user {1}",new Object[] {group.getZGID(), user.getZuid()});
				}
			}
			if(IAMUtil.isValidCollection(applicableMemberRoleList)) {
				UnifiedGroupSmartFormulaVO formulaVO = applicableMemberRoleList.stream().max(Comparator.comparingInt(UnifiedGroupSmartFormulaVO::getMemberRole)).orElse(null);
				if(IAMUtil.isValid(formulaVO)) {
					return formulaVO;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds every org user matching each smart formula of the group. Formulas are sorted by role
	 * value, highest first, so a user matching two formulas is posted first with the higher role.
	 * The later post for that user gets Z102, and compareAndHandleDuplicateSmartGroupMember leaves
	 * the higher role in place. Per-user failures are collected in failedUsersAndExceptions rather
	 * than stopping the run.
	 */
	public static void startAddingUsersForAllSmartFormulae(String zaid, String remoteAppName, UnifiedGroupVO currentGroup, Map<String,String> failedUsersAndExceptions) throws IAMException, ClassNotFoundException, IOException {
		// verify formula and add matching users to the group
		if(IAMUtil.isValid(currentGroup)) {
			List<UnifiedGroupSmartFormulaVO> smartFormulae = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(currentGroup.getZGID());
			if(IAMUtil.isValidCollection(smartFormulae)) {
				// Sorting the smart formulae based on roles, highest role value first.
				Collections.sort(smartFormulae, Comparator.comparingInt(UnifiedGroupSmartFormulaVO::getMemberRole).reversed());

				for(UnifiedGroupSmartFormulaVO smartFormula : smartFormulae) {
					UnifiedGroupMemberRole memberRole = smartFormula.getMemberRoleEnum();
					// A formula with an unknown role or no formula body is logged and skipped, so
					// the other formulas still run.
					if(!IAMUtil.isValid(memberRole) || !IAMUtil.isValid(smartFormula.getSmartFormula())) {
						LOGGER.log(Level.WARNING, "Invalid Role/SmartFormula found in SmartFormula VO  in group {0}",new Object[] {currentGroup.getZGID()});
						continue;
					}
					
					UserURI.UserURIQueryString userQueryString = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString();
					Criteria criteria = getCriteriaObjectOfSmartFormula(zaid, smartFormula.getSmartFormula());
					if(IAMUtil.isValid(criteria)) {
						userQueryString.setCriteria(criteria);
						// The matching ZUIDs come back as one comma-separated string; when it is
						// empty, the formula adds nobody.
						String commaSeperatedListOfZuids = MemCacheInternalUtil.getIds(userQueryString.build(), MemCacheInternalUtil.Resource.USER);
						if(IAMUtil.isValid(commaSeperatedListOfZuids)) {
							postFetchedUsersToGroup(zaid, remoteAppName, currentGroup, failedUsersAndExceptions, commaSeperatedListOfZuids, currentGroup.getSuperAdmin(),smartFormula);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts each fetched ZUID as a smart member of the default realm, with the formula's role. The
	 * group's super admin is skipped, as are ZUIDs that are themselves groups, and the member
	 * status follows the user's status. Added-by names the formula's last modifier, or its creator
	 * when it was never modified. A failure for one user is stored in failedUsersAndExceptions
	 * under "ZUID: <zuid> ZGID: <zgid>" and the loop goes on.
	 */
	private static void postFetchedUsersToGroup(String zaid, String remoteAppName, UnifiedGroupVO currentGroup, Map<String,String> failedUsersAndExceptions, String commaSeperatedListOfZuids, String superAdmin, UnifiedGroupSmartFormulaVO smartFormula) throws IAMException {
		if(IAMUtil.isValid(commaSeperatedListOfZuids) && IAMUtil.isValid(superAdmin) && IAMUtil.isValid(smartFormula)) {
			String[] zuids = commaSeperatedListOfZuids.split(",");
			if(IAMUtil.isValidArray(zuids)) {
				String membersAddedBy = IAMUtil.isValid(smartFormula.getModifiedBy()) ? smartFormula.getModifiedBy() : smartFormula.getAddedBy();
				// The default realm is fetched once and shared by every user posted in this call.
				UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(currentGroup.getZGID(), "DEFAULTREALM");
				for(String zuid : zuids) {
					try {
						User userVO = Util.USERAPI.getUserFromZUID(zuid);
						if(IAMUtil.isValid(userVO)) {
							int userStatus = userVO.getUserStatus(), groupMemberStatus = getRespectiveUnifiedGroupMemberStatusForUser(userStatus);
							if(!(zuid.equals(superAdmin)) && !userVO.isGroup() && groupMemberStatus != -1) {								
								UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(zaid, currentGroup.getZGID(), defaultRealm.getZGRID());
								
								UnifiedGroupMember groupMemberBuilder = 
										UnifiedGroupMember.newBuilder()
										.setZuid(zuid)
										.setMemberStatus(groupMemberStatus)
										.setMemberRole(smartFormula.getMemberRole())
										.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
										.setFullName(userVO.getFullName())
										.setDisplayName(userVO.getDisplayName())
										.setAddedBy(membersAddedBy)
										.build();
								
								groupMemberURI.addAttribute("is.scheduler.or.cleaner.running", true);
								groupMemberURI.addHeader("X-User-Migration-Mode", "true");
								groupMemberURI.setAppName(remoteAppName);
								try {
									RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
								} catch(IAMException e) {
									// On Z102, the user's existing membership record is passed to
									// compareAndHandleDuplicateSmartGroupMember. Any other error
									// reaches the per-user catch below.
									if(e.getErrorCodeObj() == IAMErrorCode.Z102) {
										UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(zaid, currentGroup.getZGID(), "_@DOUBLE_SLASH@", zuid);
										existingGroupMemberURI.setAppName(remoteAppName);
										compareAndHandleDuplicateSmartGroupMember(existingGroupMemberURI, smartFormula.getMemberRoleEnum());
									}
									else {
										throw e;
									}
								}
							}
						}
					} catch(Exception e) {
						failedUsersAndExceptions.put("ZUID: "+ zuid + " ZGID: "+ currentGroup.getZGID(),e.toString());
					}
				}
			}
		}
	}

	/**
	 * Replays the additions queued while the group was smart-locked. Each queued ZUID is refetched
	 * and passed to validateSmartFormulaeAndAddUserToSmartGroup, and ZUIDs for which it returns
	 * true are dropped from the queue. That includes users who no longer match any formula, since
	 * the method returns true for them too. The cached list is then cleared and rewritten with the
	 * ZUIDs still pending.
	 */
	public static void verfiyAndAddUsersSkippedDuringThisTask(UnifiedGroupVO group, String remoteAppName) throws IAMException, ClassNotFoundException, IOException {
		if(IAMUtil.isValid(group)) {
			String redisKey = "ADD_USERS_TO_SMARTGROUP_" + group.getZGID();
			// Copying into a HashSet removes duplicates, so a ZUID queued twice is retried once.
			Set<String> skippedZuids = new HashSet<>(MemCacheUtil.getList(MemCacheConstants.GROUP, new MemCacheKey(redisKey)));
			boolean isUserAdded = true;
			if(IAMUtil.isValidCollection(skippedZuids)) {
				
				List<String> validatedZuids = new ArrayList<String>();
				
				for(String zuid : skippedZuids) {
					try {
						UserURI userURI = Accounts.getUserURI(group.getZAID(), zuid);
						AccountsProto.Account.User userProto = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);
						User user = ProtoToZliteUtil.toUser(userProto);

						if(IAMUtil.isValid(user)) {
							int groupMemberStatus = getRespectiveUnifiedGroupMemberStatusForUser(user.getUserStatus());
							isUserAdded = validateSmartFormulaeAndAddUserToSmartGroup(user, group, groupMemberStatus, remoteAppName);
							if(isUserAdded) {
								validatedZuids.add(zuid);
							}
						}
					}catch(Exception e) {
						LOGGER.log(Level.SEVERE,"Skipped User {0} failed to be added to Smart Group {1}. Exception {2}",new Object[] {zuid,group.getZGID(),e});
					}
				}
				// If the group is still locked, the add call has appended those ZUIDs to the
				// cached list during the loop. Clearing the key drops those appends too, but the
				// ZUIDs come back because they returned false and stayed in skippedZuids. Users
				// who failed with an exception, or whose record is missing, also stay queued.
				skippedZuids.removeAll(validatedZuids);
				MemCacheInternalUtil.clear(MemCacheConstants.GROUP, new MemCacheKey("ADD_USERS_TO_SMARTGROUP_"+group.getZGID()));
				if(IAMUtil.isValidCollection(skippedZuids)) {
					MemCacheInternalUtil.addToList(MemCacheConstants.GROUP,
							new MemCacheKey("ADD_USERS_TO_SMARTGROUP_" + group.getZGID()), new ArrayList<>(skippedZuids));
					LOGGER.log(Level.SEVERE,"Skipped Users failed to be added to SmartGroup {0}. Failed Users {1} ",new Object[] {group.getZGID(), skippedZuids});
				}
			}
		}
	}
	
	/**
	 * Adds one user to a smart group when they match one of its formulas. It returns false only
	 * when the group is locked and the user was queued instead. A negative member status is
	 * rejected with UGM118. A user who matches no formula gets true, and nothing is posted.
	 */
	public static boolean validateSmartFormulaeAndAddUserToSmartGroup(User user, UnifiedGroupVO group, int userStatusAsGroupMember, String remoteAppName) throws IAMException {
		boolean isUserAdded = true;
		if(IAMUtil.isValid(user) && IAMUtil.isValid(group)) {
			if(!IAMUtil.isValidNonNegativeNumber(userStatusAsGroupMember)) {
				LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] {user.getZuid()});
				throw new IAMException(IAMErrorCode.UGM118);
			}

			// When the group is locked, the ZUID is appended to the cached queue for
			// verfiyAndAddUsersSkippedDuringThisTask to replay.
			if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
				MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX+group.getZGID()), new ArrayList<String>(Arrays.asList(user.getZuid())));
				isUserAdded = false;
			}
			else {
				UnifiedGroupSmartFormulaVO matchingFormula = checkIfUserMatchesGroupsSmartFormula(user, group);
				if(IAMUtil.isValid(matchingFormula)) {
					UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
					UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID());
					groupMemberURI.addAttribute(IS_SCHEDULER_OR_CLEANER_RUNNING, true);
					String membersAddedBy = IAMUtil.isValid(matchingFormula.getModifiedBy()) ? matchingFormula.getModifiedBy() : matchingFormula.getAddedBy();
					UnifiedGroupMember.Builder  groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid()).setMemberStatus(userStatusAsGroupMember).setMemberRole(matchingFormula.getMemberRole()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(user.getFullName()).setDisplayName(user.getDisplayName()).setAddedBy(membersAddedBy);
					groupMemberURI.addHeader("X-User-Migration-Mode", "true");
					// The lock is checked again just before posting, because the formula matching
					// in between makes several remote calls and the lock can be set meanwhile. A
					// late lock still queues the user.
					if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
						MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX+group.getZGID()), new ArrayList<String>(Arrays.asList(user.getZuid())));
						isUserAdded = false;
					}
					else {
						try {
							groupMemberURI.setAppName(remoteAppName);
							RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
						} catch (IAMException e) {
							if(e.getErrorCodeObj() == IAMErrorCode.Z102) {
								UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(user.getZaid(), group.getZGID(), "_@DOUBLE_SLASH@", user.getZuid());
								existingGroupMemberURI.setAppName(remoteAppName);
								compareAndHandleDuplicateSmartGroupMember(existingGroupMemberURI, matchingFormula.getMemberRoleEnum());
							}
							else {
								throw e;
							}
						}
					}
				}
			}
		}
		return isUserAdded;
	}
	
	/**
	 * Turns a user into a manual member of a smart group, inside a new transaction. A user from
	 * another org may only be VIEWER (UGM111). A member who was added smartly is deleted and
	 * re-added in the manual members realm; an existing manual member is rejected (UGSG114).
	 * Invalid arguments add nothing, but the transaction still commits and the method returns
	 * true. Any exception, a failed commit included, rolls back and is rethrown.
	 */
	public static boolean addUserManuallyToSmartGroup(UnifiedGroupVO group, User user, UnifiedGroupMemberRole memberRole) throws IAMException {
		try {
			AccountsTransactionManager.beginNewTransaction();
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", ex);
			throw new IAMException(IAMErrorCode.ATXN04, ex.getMessage());
		}
		try {
			if(IAMUtil.isValid(group) && IAMUtil.isValid(user) && IAMUtil.isValid(memberRole)) {
				if(!user.getZaid().equals(group.getZAID()) && memberRole != UnifiedGroupMemberRole.VIEWER) {
					throw new IAMException(IAMErrorCode.UGM111);
				}
				UnifiedGroupMemberVO existingGroupMember = Util.unifiedGroupAPI.getGroupMember(group, user.getZuid());
				UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", user.getZuid());
				long createdTime = -1L;
				if(IAMUtil.isValid(existingGroupMember)) {
					if(!existingGroupMember.isSmartlyAddedMember()) {
						throw new IAMException(IAMErrorCode.UGSG114);
					}
					existingGroupMemberURI.addAttribute(EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION, true);
					existingGroupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
					// The re-added member carries the earlier record's created time; -1 marks that
					// there was no earlier record, in which case migration mode is not set.
					createdTime = existingGroupMember.getCreatedTime();
					RestProtoUtil.DELETE(existingGroupMemberURI);
				}
				UnifiedGroupRealmVO manualMembersRealm = Util.unifiedGroupAPI.getGroupRealm(group.getZGID(), "MANUAL_MEMBERS_REALM");
				if(!IAMUtil.isValid(manualMembersRealm)) {
					LOGGER.log(Level.SEVERE, "Manual members Realm not found for the Group: {0}", new Object[] {group.getZGID()});
					throw new IAMException(IAMErrorCode.UGSG140);
				}
				UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), manualMembersRealm.getZGRID());
				UnifiedGroupMember.Builder  groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid()).setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue()).setMemberRole(memberRole.getValue()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(user.getFullName()).setDisplayName(user.getDisplayName());
				// A member from another org records that org's ZAID as externalZaid.
				if(!user.getZaid().equals(group.getZAID())) {
					groupMemberBuilder.setExternalZaid(user.getZaid());
				}
				if(createdTime != -1L) {
					groupMemberBuilder.setCreatedTime(createdTime);
					groupMemberURI.addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(),"true");
				}
				groupMemberURI.addAttribute(EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION, true);
				RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
			}
			try {
				AccountsTransactionManager.commitTransaction();
				return true;
			}
			catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", ex);
				throw new IAMException(IAMErrorCode.ATXN05, ex.getMessage());
			}
		}
		catch(Exception e) {
			AccountsTransactionManager.rollbackTransaction();
			throw e;
		}
	}
	
	/**
	 * Removes a manual member from a smart group. If the user still matches a formula, they are
	 * re-added as a smart member of the default realm, with the formula's role and the original
	 * created time. Super admins (UGM102) and smart members (UGSG113) cannot be removed this way.
	 * The method returns false without changes when the group, ZUID, member or user is invalid.
	 * The work runs in a new transaction, which is rolled back only on IAMException.
	 */
	public static boolean deleteManuallyAddedSmartGroupMember(UnifiedGroupVO group, String ZUID) throws IAMException {
		if(IAMUtil.isValid(group) && IAMUtil.isValidZid(ZUID)) {
			UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, ZUID);
			if(IAMUtil.isValid(groupMember)) {
				if(groupMember.getMemberRole().getValue() == UnifiedGroupMemberRole.SUPERADMIN.getValue()) {
					throw new IAMException(IAMErrorCode.UGM102);
				}
				if(groupMember.isSmartlyAddedMember()) {
					throw new IAMException(IAMErrorCode.UGSG113);
				}
				User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
				if(IAMUtil.isValid(user)) {
					try {
						try {
							AccountsTransactionManager.beginNewTransaction();
						}
						catch(Exception ex) {
							LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", ex);
							throw new IAMException(IAMErrorCode.ATXN04, ex.getMessage());
						}
						UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
						UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", ZUID);
						groupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
						groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
						RestProtoUtil.DELETE(groupMemberURI);
						UnifiedGroupSmartFormulaVO matchingSmartFormula = checkIfUserMatchesGroupsSmartFormula(user, group);
						if(IAMUtil.isValid(matchingSmartFormula)) {
							groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID());
							groupMemberURI.addAttribute(IS_SCHEDULER_OR_CLEANER_RUNNING, true);
							groupMemberURI.addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(),"true");
							UnifiedGroupMember.Builder  groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid()).setMemberStatus(UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(user.getUserStatus())).setMemberRole(matchingSmartFormula.getMemberRole()).setMemberType(UnifiedGroupMemberType.MEMBER.getValue()).setFullName(user.getFullName()).setDisplayName(user.getDisplayName()).setCreatedTime(groupMember.getCreatedTime());
							// When the group is locked, the ZUID is queued instead of re-added,
							// while the delete of the manual record still commits.
							if(!UnifiedGroupUtil.isSmartGroupUnlocked(group)) {
								MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(UnifiedGroupUtil.ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX+group.getZGID()), new ArrayList<String>(Arrays.asList(user.getZuid())));
							}
							else {
								RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
							}
						}
						try {
							AccountsTransactionManager.commitTransaction();
							return true;
						}
						catch(Exception ex) {
							LOGGER.log(Level.SEVERE, "TRANSACTION EXCEPTION", ex);
							throw new IAMException(IAMErrorCode.ATXN05, ex.getMessage());
						}
					}
					catch(IAMException e) {
						AccountsTransactionManager.rollbackTransaction();
						throw e;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Maps a service name to a list of client names. Each list is read from configuration when the
	 * enum class loads, falling back to a comma-separated default, and keeps the order of that
	 * string.
	 */
	public enum ServiceNameVsRARNClientName {
		ZohoOne(OrgType.ONE.getServiceName(), AccountsConfiguration.getConfiguration("smartgroups.zohoone.rarn.client.names", "zohoone_groups,directory_groups")), 
		ZohoDirectory(OrgType.DIRECTORY.getServiceName(), AccountsConfiguration.getConfiguration("smartgroups.zohodirectory.rarn.client.names", "directory_groups,zohoone_groups"));

		private String serviceName;
		private List<String> rarnClientName;
		/**
		 * Filled once in the static block, which runs after the constants are created;
		 * computeIfAbsent would keep the first constant if two shared a service name.
		 */
		private final static Map<String, ServiceNameVsRARNClientName> ENUMANDVALUESMAP = new ConcurrentHashMap<String, ServiceNameVsRARNClientName>();
		static {
			Stream.of(values()).forEach(enumValue -> ENUMANDVALUESMAP.computeIfAbsent(enumValue.getServiceName(), key -> enumValue));
		}
		/**
		 * The configured string is split on commas without trimming, so "a, b" gives "a" and " b".
		 */
		private ServiceNameVsRARNClientName(String serviceName, String commaSeperatedClientNames) {
			this.serviceName = serviceName;
			this.rarnClientName = Arrays.asList(commaSeperatedClientNames.split(","));
		}
		
		public String getServiceName () {
			return this.serviceName;
		}
		
		/**
		 * The service name must be one of the constants' service names. For any other name, get
		 * returns null and reading its field throws NullPointerException.
		 */
		public static List<String> getRarnClientName (String serviceName) {
			return ENUMANDVALUESMAP.get(serviceName).rarnClientName;
		}
	}
	
	/**
	 * Converts a formula value of an alternative field into the id stored for it. Other fields
	 * return the value unchanged, and any missing argument gives null. For DEPT_NAME the value
	 * must already be a numeric group id of a department, and its ZGID is returned. For
	 * DESIGNATION_NAME the value is a display name, and the designation's id is returned. Lookup
	 * failures of any kind become UGSG134 or UGSG133.
	 */
	public static String parseAndGetValue(String zaid, UnifiedIAMSmartGroupSupportedFields field, String value, SmartGroupFormulaComparators comparator) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(field) && IAMUtil.isValid(value)) {

			if(field.queryFromAlternativeField()) {
				switch(field) {
				case DEPT_NAME:
					try {
						Group group = Util.GROUPAPI.getGroup(IAMUtil.getLong(value));
						if(!IAMUtil.isValid(group) || group.getType() != GroupType.DEPARTMENT.getType()) {
							throw new IAMException(IAMErrorCode.UGSG134);
						}
						return String.valueOf(group.getZGID());
					} catch (Exception e) {
						throw new IAMException(IAMErrorCode.UGSG134);
					}
				case DESIGNATION_NAME:
					try {
						if(comparator.getComparatorType() == ComparatorType.PATTERN_COMPARATOR) {
							DesignationsURI designationURI = Accounts.getDesignationsURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, comparator.getCriteriaComparator(), value)).build();
							String designationIDs = RestProtoUtil.getAllIds(designationURI);
							if(IAMUtil.isValid(designationIDs)) {
								String[] idsArray = designationIDs.split(",");
							}
						}
						Designation designation = Util.ORGAPI.getDesignationByName(zaid, value);
						if(!IAMUtil.isValid(designation) || !IAMUtil.isValid(designation.getDesignationID())) {
							throw new IAMException(IAMErrorCode.UGSG133);
						}
						return designation.getDesignationID();
					} catch (Exception e) {
						throw new IAMException(IAMErrorCode.UGSG133);
					}
				default:
					return value;
				}
			}
			return value;
		}
		return null;
	}
	
	/**
	 * Applies the single-value conversion to each value and keeps the non-null results. An
	 * exception on any one value stops the whole list.
	 */
	public static List<String> parseAndGetValue(String zaid, UnifiedIAMSmartGroupSupportedFields field, List<String> values, SmartGroupFormulaComparators comparator) throws IAMException {
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(field) && IAMUtil.isValidCollection(values)) {
			List<String> parsedValueList = new ArrayList<String>();
			for(String value : values) {
				String parsedValue = parseAndGetValue(zaid, field, value, comparator);
				if(IAMUtil.isValid(parsedValue)) {
					parsedValueList.add(parsedValue);
				}
			}
			return parsedValueList;
		}
		return null;
	}
	
	/**
	 * Checks the inputs for creating a smart IAM group. The name is required and at most 100
	 * characters (UG105, UG112), and a description, when given, at most 200 (UG109). A current
	 * service is required (S101), and there must be at least one role-to-formula mapper (UGSG103),
	 * no more than the org policy allows (UGSG122). Each mapper is then validated as a POST, with
	 * the policy's per-formula attribute limit as the component cap. zoid is passed as the org id
	 * for the formula lookups.
	 */
	public static void validateSmartIAMGroupParams(String zoid, String name, String description, boolean syncStatus, List<SmartGroupFormulaRoleMapper> roleAndSmartFormulaProtoMappers) throws IAMException {
		if(!IAMUtil.isValid(name)) {
			throw new IAMException(IAMErrorCode.UG105);
		}
		if(name.length() > UnifiedGroupUtil.MAX_LENGTH_OF_GROUP_NAME) {
			throw new IAMException(IAMErrorCode.UG112);
		}
		if(IAMUtil.isValid(description) && description.length() > UnifiedGroupUtil.MAX_LENGTH_OF_GROUP_DESC) {
			throw new IAMException(IAMErrorCode.UG109);
		}
		Service currentService = Util.getCurrentService();
		if(!IAMUtil.isValid(currentService)) {
			throw new IAMException(IAMErrorCode.S101);
		}
		if(! IAMUtil.isValidCollection(roleAndSmartFormulaProtoMappers)) {
			throw new IAMException(IAMErrorCode.UGSG103);
		}
		if(roleAndSmartFormulaProtoMappers.size() > Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedSmartFormulaeInASmartGroup()) {
			throw new IAMException(IAMErrorCode.UGSG122);
		}
		int maxComponentsCount = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getMaxAllowedAttributesForASmartFormula();
		for(SmartGroupFormulaRoleMapper sfAndRoleMapper : roleAndSmartFormulaProtoMappers) {
			UnifiedGroupUtil.validateSmartGroupFormulaRoleMapperProto(zoid, sfAndRoleMapper, maxComponentsCount, SmartGroupFormulaChangeType.POST);
		}
	}
	
	/**
	 * Returns the department id from the user's extended info, or null when the user or the info
	 * is missing.
	 */
	public static String getDeptIdFromUserExtendedInfo(User user) throws IAMException {
		if(IAMUtil.isValid(user)) {
			UserExtendedInfo userExtendedInfo = Util.USERAPI.getUserExtendedInfo(user.getZuid());
			if(IAMUtil.isValid(userExtendedInfo)) {
				return userExtendedInfo.getDeptId();
			}
		}
		return null;
	}
	
	/**
	 * Deletes a group together with all its sub-groups, depth first. Each child is handled
	 * recursively, and then its member record in this group is deleted. Next, this group's member
	 * records in its own parents are deleted, and last the group itself. A sub-group member stores
	 * the child's ZGID in its zuid field, which is why that field is passed to getGroup.
	 */
	public static void unlinkParentsAndDeleteSubGroups(UnifiedGroupVO group) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			return;
		}
		List<UnifiedGroupMemberVO> childGroups = Util.unifiedGroupAPI.getGroupMembers(group, UnifiedGroupMemberType.SUB_GROUP);
		if(IAMUtil.isValid(childGroups)) {
			for(UnifiedGroupMemberVO childGroup : childGroups) {
				UnifiedGroupVO childGroupVO = Util.unifiedGroupAPI.getGroup(childGroup.getZuid());
				if(childGroupVO != null) {
					unlinkParentsAndDeleteSubGroups(childGroupVO);
					UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", childGroup.getZuid());
					groupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
					groupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
					RestProtoUtil.DELETE(groupMemberURI);
				}
			}
		}
		List<UnifiedGroupVO> parentGroups = Util.unifiedGroupAPI.getImmediateParentGroups(group);
		if(IAMUtil.isValid(parentGroups)) {
			for(UnifiedGroupVO parentGroup : parentGroups) {
				UnifiedGroupMemberURI parentsGroupMemberURI = Accounts.getUnifiedGroupMemberURI(parentGroup.getZAID(), parentGroup.getZGID(), "_@DOUBLE_SLASH@", group.getZGID());
				parentsGroupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
				parentsGroupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
				RestProtoUtil.DELETE(parentsGroupMemberURI);
			}
		}
		UnifiedGroupURI groupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
		groupURI.addAttribute(IS_SCHEDULER_OR_CLEANER_RUNNING, true);
		RestProtoUtil.DELETE(groupURI);
	}
	
	/**
	 * Collects the ZGIDs of all ancestors into the given set by walking parent links recursively,
	 * creating the set when null. The set removes repeats, but an ancestor reached along two paths
	 * is walked twice. The walk ends only if the links contain no cycle;
	 * validateAndLinkSubGroupToGroup checks for cycles before it links.
	 */
	public static Set<String> getAllParentZGIDs(UnifiedGroupVO group, Set<String> parentZGIDs) throws IAMException{
		if(group == null) {
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(parentZGIDs == null) {
			parentZGIDs = new HashSet<>();
		}
		List<UnifiedGroupVO> immediateParents = Util.unifiedGroupAPI.getImmediateParentGroups(group);
		if(IAMUtil.isValidCollection(immediateParents)) {
			for(UnifiedGroupVO parent : immediateParents) {
				parentZGIDs.add(parent.getZGID());
				parentZGIDs = getAllParentZGIDs(parent, parentZGIDs);
			}
		}
		return parentZGIDs;
	}
	
	/**
	 * The same walk downwards through SUB_GROUP members. A member whose group cannot be found is
	 * left out, together with everything below it.
	 */
	public static Set<String> getAllSubGroupZGIDs(UnifiedGroupVO group, Set<String> childZGIDs) throws IAMException{
		if(group == null) {
			throw new IAMException(IAMErrorCode.UG101);
		}
		if(childZGIDs == null) {
			childZGIDs = new HashSet<>();
		}
		List<UnifiedGroupMemberVO> immediateChild = Util.unifiedGroupAPI.getGroupMembers(group, UnifiedGroupMemberType.SUB_GROUP);
		if(IAMUtil.isValidCollection(immediateChild)) {
			for(UnifiedGroupMemberVO child  : immediateChild) {
				UnifiedGroupVO childGroup = Util.unifiedGroupAPI.getGroup(child.getZuid());
				if(IAMUtil.isValid(childGroup)) {
					childZGIDs.add(child.getZuid());					
					childZGIDs = getAllSubGroupZGIDs(childGroup, childZGIDs);
				}
			}
		}
		return childZGIDs;
	}
	
	/**
	 * Returns the length, in links, of the longest chain of parents above the group that stays
	 * within one group type: the given type, or the group's own when that is null. level is the
	 * current depth and longestLevel the best found so far, and callers pass 0 and 0. With G under
	 * P and P under Q, all of one type, the result is 2. A parent of another type ends that
	 * branch.
	 */
	public static int getGroupParentHierarchyCount(UnifiedGroupVO group, int level, int longestLevel, UnifiedGroupType convertedGroupType) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMErrorCode.UG107);
		}
		if(!IAMUtil.isValid(convertedGroupType)) {
			convertedGroupType = group.getGroupType();
		}
		longestLevel = (longestLevel < level) ? level : longestLevel;
		List<UnifiedGroupVO> parentGroups = Util.unifiedGroupAPI.getImmediateParentGroups(group);
		if(IAMUtil.isValidCollection(parentGroups)) {
			for(UnifiedGroupVO parentGroup : parentGroups) {
				if(parentGroup.getGroupType() == convertedGroupType) {
					int parentCount = getGroupParentHierarchyCount(parentGroup, level+1, longestLevel, convertedGroupType);
					longestLevel = (longestLevel < parentCount) ? parentCount : longestLevel;
				}
			}
		}
		return longestLevel;
	}
	
	/**
	 * The downward counterpart, giving the longest chain of same-type sub-groups below the group,
	 * in links. When the group has only direct children of that type, the result is 1.
	 */
	public static int getGroupChildHierarchyCount(UnifiedGroupVO group, int level, int deppestLevel, UnifiedGroupType convertedGroupType) throws IAMException {
		if(!IAMUtil.isValid(group)) {
			throw new IAMException(IAMErrorCode.UG107);
		}
		if(!IAMUtil.isValid(convertedGroupType)) {
			convertedGroupType = group.getGroupType();
		}
		deppestLevel = (deppestLevel < level) ? level : deppestLevel;
		List<UnifiedGroupMemberVO> childGroups = Util.unifiedGroupAPI.getGroupMembers(group, UnifiedGroupMemberType.SUB_GROUP);
		if(IAMUtil.isValidCollection(childGroups)) {
			for(UnifiedGroupMemberVO childGroup  : childGroups) {
				UnifiedGroupVO child = Util.unifiedGroupAPI.getGroup(childGroup.getZuid());
				if(child.getGroupType() == convertedGroupType) {
					int parentCount = getGroupChildHierarchyCount(child, level+1, deppestLevel, convertedGroupType);
					deppestLevel = (deppestLevel < parentCount) ? parentCount : deppestLevel;
				}
			}
		}
		return deppestLevel;
	}
	
	/**
	 * Rejects the link when the child already has as many parent links as allowed, because linking
	 * adds one more. With a limit of 3 and 3 existing links, it throws UG133.
	 */
	private static void validateMaximumAllowedParentGroupsPerLevel(UnifiedGroupVO childGroup, int maximumAllowedParentGroupsPerLevel) throws IAMException {
		UnifiedParentGroupURI unifiedParentGroupURI=  Accounts.getUnifiedParentGroupURI(childGroup.getZAID(), childGroup.getZGID());
		int parentGroupsCount = (int) RestProtoUtil.COUNT(unifiedParentGroupURI);
		if(parentGroupsCount >= maximumAllowedParentGroupsPerLevel) {
			throw new IAMException(IAMErrorCode.UG133);
		}
	}
	
	/**
	 * Counts the parent's SUB_GROUP members and, for the same reason, rejects once the count
	 * reaches the limit (UG132).
	 */
	public static void validateMaximumAllowedSubGroupsPerLevel(UnifiedGroupVO parentGroup, int maximumAllowedSubGroupsPerLevel) throws IAMException {
		UnifiedGroupMemberURI unifiedGroupMemURI = Accounts.getUnifiedGroupMemberURI(parentGroup.getZAID(), parentGroup.getZGID(), "_@DOUBLE_SLASH@")
				.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE, Criteria.Comparator.EQUALS, Integer.valueOf(UnifiedGroupMemberType.SUB_GROUP.getValue()))).build();
		int childGroupsCount = (int) RestProtoUtil.COUNT(unifiedGroupMemURI);
		if(childGroupsCount >= maximumAllowedSubGroupsPerLevel) {
			throw new IAMException(IAMErrorCode.UG132);
		}
	}
	
	/**
	 * Adds the parent's upward chain length to the child's downward one, and a sum at or above the
	 * limit fails with UG124. With 2 above the parent and 1 below the child, a limit of 3 rejects
	 * the link and a limit of 4 allows it.
	 */
	private static void validateMaximumAllowedGroupsInHierarchy(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup, int maximumAllowedGroupsInHierarchy) throws IAMException {
		int totalGroupsInParentHierarchy = getGroupParentHierarchyCount(parentGroup, 0, 0, null);
		int totalGroupsInChildHierarchy = getGroupChildHierarchyCount(childGroup, 0, 0, null);
		if((totalGroupsInParentHierarchy + totalGroupsInChildHierarchy) >= maximumAllowedGroupsInHierarchy) {
			throw new IAMException(IAMErrorCode.UG124);
		}
	}
	
	/**
	 * Requires every member of childGroup to be a member of parentGroup or of one of childGroup's
	 * existing parents (UG134). The child's member ZUIDs are removed as they are found in each
	 * candidate parent, and scanning stops once none remain. A child with no members always
	 * passes.
	 */
	private static void checkIfAllMembersInChildPresentInParent(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException {
		List<UnifiedGroupVO> childsParentGroups= Util.unifiedGroupAPI.getImmediateParentGroups(childGroup);
		if(!IAMUtil.isValidCollection(childsParentGroups)) {
			childsParentGroups = new ArrayList<UnifiedGroupVO>();
		}
		childsParentGroups.add(parentGroup);
		List<String> childGrpMemZUIDs = new ArrayList<String>();
		Iterator<UnifiedGroupMemberVO> allMembersInChildGroup = Util.unifiedGroupAPI.getGroupMembersIterator(childGroup.getZGID());
		while(allMembersInChildGroup.hasNext()) {
			childGrpMemZUIDs.add(allMembersInChildGroup.next().getZuid());
		}
		for(UnifiedGroupVO parent : childsParentGroups) {
			Iterator<UnifiedGroupMemberVO> allMembersInParentGroup = Util.unifiedGroupAPI.getGroupMembersIterator(parent.getZGID());
			while(allMembersInParentGroup.hasNext()) {
				String parentMem = allMembersInParentGroup.next().getZuid();
				if(childGrpMemZUIDs.contains(parentMem)) {
					childGrpMemZUIDs.remove(parentMem);
				}
				if(childGrpMemZUIDs.isEmpty()) {
					break;
				}
			}
			if(childGrpMemZUIDs.isEmpty()) {
				break;
			}
		}
		if(!childGrpMemZUIDs.isEmpty()) {
			throw new  IAMException(IAMErrorCode.UG134);
		}
	}
	
	/**
	 * Rejects a link that would form a loop (UG135). It does so when the parent, or any of its
	 * ancestors, is also the child or one of the child's descendants. Linking A under B while B is
	 * already below A puts A in both sets, and linking a group to itself is caught the same way.
	 */
	public static void validateCyclicDependecyFormation(UnifiedGroupVO parentZGID, UnifiedGroupVO childZGID) throws IAMException{
        Set<String> allParentsOfParent = getAllParentZGIDs(parentZGID, new HashSet<>());
        Set<String> allSubGroupsOfChild = getAllSubGroupZGIDs(childZGID, new HashSet<>());
        if(!IAMUtil.isValidCollection(allParentsOfParent)) {
        	allParentsOfParent = new HashSet<>();
        }
        if(!IAMUtil.isValidCollection(allSubGroupsOfChild)) {
            allSubGroupsOfChild = new HashSet<>();
        }
        allParentsOfParent.add(parentZGID.getZGID());
        allSubGroupsOfChild.add(childZGID.getZGID());
        if (IAMUtil.isValidCollection(allParentsOfParent) && IAMUtil.isValidCollection(allSubGroupsOfChild) && allParentsOfParent.stream().anyMatch(allSubGroupsOfChild::contains)){
            throw new IAMException(IAMErrorCode.UG135);
        }
    }
	
	/**
	 * Checks every rule for putting childGroup under parentGroup, then links them. Both must be in
	 * the same org (UG131), neither may be announcement-only (UG136), and a department may only go
	 * under a department (UG120). Under a non-department parent, the types must match (UG123), a
	 * private parent cannot take a public child (UG139), and the org policy limits apply, along
	 * with the member subset rule for regulated groups. Under a department, public children are
	 * rejected and department limits apply. The cycle check runs last, and any failure is logged
	 * and rethrown.
	 */
	public static boolean validateAndLinkSubGroupToGroup(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException {
		try {
			if(!parentGroup.getZAID().equals(childGroup.getZAID())) {
				throw new IAMException(IAMErrorCode.UG131);
			}
			if(parentGroup.getGroupType() == UnifiedGroupType.ANNOUNCEMENT_ONLY || childGroup.getGroupType() == UnifiedGroupType.ANNOUNCEMENT_ONLY) {
				throw new IAMException(IAMErrorCode.UG136);
			}
			if(parentGroup.getGroupType() != UnifiedGroupType.DEPARTMENT &&  childGroup.getGroupType() == UnifiedGroupType.DEPARTMENT) {
				throw new IAMException(IAMErrorCode.UG120);
			}
			if(parentGroup.getGroupType() != UnifiedGroupType.DEPARTMENT) {
				if(parentGroup.getGroupType() != childGroup.getGroupType()) {
					throw new IAMException(IAMErrorCode.UG123);
				}
				if(parentGroup.getGroupExposure() == UnifiedGroupExposure.PRIVATE && childGroup.getGroupExposure() == UnifiedGroupExposure.PUBLIC) {
					throw new IAMException(IAMErrorCode.UG139);
				}
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
				if(IAMUtil.isValid(policy)) {
					validateMaximumAllowedParentGroupsPerLevel(childGroup, policy.getMaxAllowedParentGroupsPerLevel());
					validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubGroupsPerLevel());
					if(parentGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
						validateMaximumAllowedGroupsInHierarchy(parentGroup, childGroup, policy.getMaxAllowedRegulatedGroupsInHierarchy());						
					}
					else {
						validateMaximumAllowedGroupsInHierarchy(parentGroup, childGroup, policy.getMaxAllowedGroupsInHierarchy());
					}
				}
				if(parentGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
					checkIfAllMembersInChildPresentInParent(parentGroup, childGroup);
				}
			}
			if(parentGroup.getGroupType() == UnifiedGroupType.DEPARTMENT) {
				if(childGroup.getGroupExposure() == UnifiedGroupExposure.PUBLIC) {
					throw new IAMException(IAMErrorCode.UG139);
				}
				OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
				if(IAMUtil.isValid(policy)) {
					validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubDepartmentsPerLevel());
					if(childGroup.getGroupType() == UnifiedGroupType.DEPARTMENT) {
						validateMaximumAllowedParentGroupsPerLevel(childGroup, policy.getMaxAllowedParentDepartmentsGroupsPerLevel());
						validateMaximumAllowedGroupsInHierarchy(parentGroup, childGroup, policy.getMaxAllowedDepartmentsInHierarchy());
					}
					else {
						validateMaximumAllowedParentGroupsPerLevel(parentGroup, policy.getMaxAllowedParentGroupsPerLevel());									
					}
				}
				if(childGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
					// Called with the child first, so each member of the department must be in the
					// regulated child group or in one of the department's own parents.
					checkIfAllMembersInChildPresentInParent(childGroup, parentGroup);
				}
			}
			validateCyclicDependecyFormation(parentGroup, childGroup);
			return linkSubGroupToGroup(parentGroup, childGroup);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to link child group {0} to parent group {1}", new Object[] {childGroup.getZGID(), parentGroup.getZGID()});
			throw e;
		}	
	}
	
	/**
	 * A link needs two records: the child as a SUB_GROUP member of the parent, then a parent link
	 * under the child. unlinkSubGroupFromGroup deletes them in the same order.
	 */
	public static boolean linkSubGroupToGroup(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException {
		addSubGroupAsMember(parentGroup, childGroup);
		postToParentGroup(parentGroup, childGroup);
		return true;
	}
	
	/**
	 * The child's ZGID goes into the member's zuid field, with role MEMBER, status ACTIVE, and the
	 * group name as both full and display name. The record is posted to the parent's default
	 * realm.
	 */
	public static void addSubGroupAsMember(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException{
		UnifiedGroupRealmVO parentGroupsDefaultRealm = Util.unifiedGroupAPI.getGroupRealm(parentGroup.getZGID(), "DEFAULTREALM");
		UnifiedGroupMemberURI parentGroupMemberURI = Accounts.getUnifiedGroupMemberURI(parentGroup.getZAID(), parentGroup.getZGID(), parentGroupsDefaultRealm.getZGRID());
		parentGroupMemberURI.addAttribute(EXCLUDE_GROUP_SUPER_ADMIN_VALIDATION, true);
		parentGroupMemberURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember parentGroupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(childGroup.getZGID())
				.setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue())
				.setMemberRole(UnifiedGroupMemberRole.MEMBER.getValue())
				.setMemberType(UnifiedGroupMemberType.SUB_GROUP.getValue())
				.setFullName(childGroup.getGroupName())
				.setDisplayName(childGroup.getGroupName()).build();
		RestProtoUtil.POST(parentGroupMemberURI, parentGroupMemberBuilder);
	}
	
	public static void postToParentGroup (UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException {
		UnifiedParentGroupURI parentGroupMemberURI = Accounts.getUnifiedParentGroupURI(childGroup.getZAID(), childGroup.getZGID());
		UnifiedParentGroup parentGroupBuilder = UnifiedParentGroup.newBuilder().setParentZgid(parentGroup.getZGID()).build();
		RestProtoUtil.POST(parentGroupMemberURI, parentGroupBuilder);
	}
	
	public static boolean unlinkSubGroupFromGroup(UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException {
		removeSubGroupFromMembers(parentGroup, childGroup);
		removeFromParentGroup(parentGroup, childGroup);
		return true;
	}
	
	public static void removeSubGroupFromMembers (UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException{
		UnifiedGroupMemberURI parentsMembersURI  = Accounts.getUnifiedGroupMemberURI(parentGroup.getZAID(), parentGroup.getZGID(), "_@DOUBLE_SLASH@", childGroup.getZGID());
		parentsMembersURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		RestProtoUtil.DELETE(parentsMembersURI);
	}
	
	/**
	 * The parent link is addressed under the child, keyed by the parent's ZGID. It uses the
	 * parent's ZAID, which validateAndLinkSubGroupToGroup requires to equal the child's.
	 */
	public static void removeFromParentGroup (UnifiedGroupVO parentGroup, UnifiedGroupVO childGroup) throws IAMException{
		UnifiedParentGroupURI parentGroupURI = Accounts.getUnifiedParentGroupURI(parentGroup.getZAID(), childGroup.getZGID(), parentGroup.getZGID());
		parentGroupURI.addAttribute("exclue.smart.group.operation.restriction.validation", true);
		RestProtoUtil.DELETE(parentGroupURI);
	}
	
	/**
	 * Checks whether a new IAM sub-group may go under parentGroup. Announcement-only (UG136) and
	 * regulated (UG137) parents are refused. The sub-group count per level follows the policy for
	 * IAM groups or for departments. For an IAM group parent, the upward chain must also stay
	 * below the hierarchy limit (UG124).
	 */
	public static void validateIAMGroupLevelAndHierarchy(UnifiedGroupVO parentGroup) throws IAMException{
		if(parentGroup.getGroupType() == UnifiedGroupType.ANNOUNCEMENT_ONLY) {
			throw new IAMException(IAMErrorCode.UG136);
		}
		if(parentGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
			throw new IAMException(IAMErrorCode.UG137);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
		if(IAMUtil.isValid(policy)) {
			if(parentGroup.getGroupType() == UnifiedGroupType.IAMGROUP) {
				validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubGroupsPerLevel());
			}
			else if(parentGroup.getGroupType() == UnifiedGroupType.DEPARTMENT) {
				validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubDepartmentsPerLevel());
			}
			if(parentGroup.getGroupType() == UnifiedGroupType.IAMGROUP) {
				int maxGroupCountInHierarchy = getGroupParentHierarchyCount(parentGroup, 0, 0, null);
				if(maxGroupCountInHierarchy >= policy.getMaxAllowedGroupsInHierarchy()) {
					throw new IAMException(IAMErrorCode.UG124);
				}
			}
		}
	}
	
	/**
	 * The regulated counterpart. IAM group parents are refused instead, the regulated limits
	 * apply, and superAdminUser must already be a member of the parent (UG134).
	 */
	public static void validateRegulatedGroupLevelAndHierarchy(UnifiedGroupVO parentGroup, User superAdminUser) throws IAMException {
		if(parentGroup.getGroupType() == UnifiedGroupType.ANNOUNCEMENT_ONLY) {
			throw new IAMException(IAMErrorCode.UG136);
		}
		if(parentGroup.getGroupType() == UnifiedGroupType.IAMGROUP) {
			throw new IAMException(IAMErrorCode.UG137);
		}
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(parentGroup.getZAID()));
		if(IAMUtil.isValid(policy)) {
			if(parentGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
				validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubGroupsPerLevel());
			}
			else if(parentGroup.getGroupType() == UnifiedGroupType.DEPARTMENT) {
				validateMaximumAllowedSubGroupsPerLevel(parentGroup, policy.getMaxAllowedUnifiedSubDepartmentsPerLevel());
			}
			if(parentGroup.getGroupType() == UnifiedGroupType.REGULATED_IAMGROUP) {
				int maxGroupCountInHierarchy = getGroupParentHierarchyCount(parentGroup, 0, 0, null);
				if(maxGroupCountInHierarchy >= policy.getMaxAllowedRegulatedGroupsInHierarchy()) {
					throw new IAMException(IAMErrorCode.UG124);
				}
			}		
		}
		if(!IAMUtil.isValid(Util.unifiedGroupAPI.getGroupMember(parentGroup.getZGID(), superAdminUser.getZuid()))) {
			throw new IAMException(IAMErrorCode.UG134);
		}
	}
	
	/**
	 * Checks a direct member addition; missing arguments pass without any check. Smart groups
	 * refuse direct additions (UGM119), and a user from another org may only be VIEWER (UGM111).
	 * IAM groups add no further rules. Departments refuse users of other orgs outright (UG115).
	 * For any role but VIEWER, they also refuse a user whose extended info already holds a valid
	 * department id (UG116). Other group types that have parents require the user to be a member
	 * of at least one of them (UG117).
	 */
	public static void validateUserAdditionToTheGroup(UnifiedGroupVO group, User user, UnifiedGroupMemberRole memberRole) throws IAMException {
		if(IAMUtil.isValid(group) && IAMUtil.isValid(user) && IAMUtil.isValid(memberRole)) {
			if(group.isSmartGroup()) {
				throw new IAMException(IAMErrorCode.UGM119);
			}
			if(!group.getZAID().equals(user.getZaid()) && memberRole != UnifiedGroupMemberRole.VIEWER) {
				throw new IAMException(IAMErrorCode.UGM111);
			}
			if(group.getGroupType() == UnifiedGroupType.IAMGROUP) {
				//No restrictions here
			}
			else if(group.getGroupType() == UnifiedGroupType.DEPARTMENT) {
				if(!group.getZAID().equals(user.getZaid())) {
					throw new IAMException(IAMErrorCode.UG115);
				}
				else {
					if(memberRole == UnifiedGroupMemberRole.VIEWER) {
						//No restriction in the role, if the viewer is in the same zaid as the group
					}
					else {
						String deptId = UnifiedGroupUtil.getDeptIdFromUserExtendedInfo(user);
						if(!IAMUtil.isValidZid(deptId)) {
							//the existing dept id is not a valid id... hence can add that user with this role
						}
						else {
							throw new IAMException(IAMErrorCode.UG116);
						}
					}
				}
			}
			else {
				List<UnifiedGroupVO> immediateParentGroups= Util.unifiedGroupAPI.getImmediateParentGroups(group);
				if(IAMUtil.isValidCollection(immediateParentGroups)) {
					//has parent group(s): the user must be a member of at least one of them
					boolean isPresent = false;
					for(UnifiedGroupVO parentGroup : immediateParentGroups) {
						if(IAMUtil.isValid(Util.unifiedGroupAPI.getGroupMember(parentGroup.getZGID(), user.getZuid()))) {
							isPresent = true;
							break;
						}
					}
					if(!isPresent) {
						throw new IAMException(IAMErrorCode.UG117);
					}
				}
			}
		}
	}
	
	/**
	 * Converts a department into an IAM group. The hierarchy check counts only IAM-group-type
	 * links above and below the department and fails at the IAM hierarchy limit (UG124). Every
	 * user whose extended info names this department has that dept id cleared. Then the group's
	 * type is set to IAMGROUP and its department head is cleared. The method returns true or
	 * throws.
	 */
	public static boolean validateHierarchyAndconvertDepartmentToGroup(UnifiedGroupVO group) throws IAMException {
		
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(group.getZAID()));
		if(IAMUtil.isValid(policy)) {

			int totalGroupsInParentHierarchy = getGroupParentHierarchyCount(group, 0, 0, UnifiedGroupType.IAMGROUP);
			int totalGroupsInChildHierarchy = getGroupChildHierarchyCount(group, 0, 0, UnifiedGroupType.IAMGROUP);
			if((totalGroupsInParentHierarchy + totalGroupsInChildHierarchy) >= policy.getMaxAllowedGroupsInHierarchy()) {
				throw new IAMException(IAMErrorCode.UG124);
			}
		}
		UserExtendedInfoURI userExtendedInfoURI = Accounts.getUserExtendedInfoURI(group.getZAID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.DEPT_ID, Criteria.Comparator.EQUALS, group.getZGID())).build();
		AccountsProto.Account.User.UserExtendedInfo[] deptIDsToClear = (AccountsProto.Account.User.UserExtendedInfo[]) RestProtoUtil.getAllMessages(userExtendedInfoURI);
		if(IAMUtil.isValidArray(deptIDsToClear)) {
			// Each extended info record's parent holds the user's ZUID; the ZUIDs are collected so
			// that each user can be updated through its own URI.
			List<String> zuidsToClearDeptID = Arrays.stream(deptIDsToClear).map(AccountsProto.Account.User.UserExtendedInfo::getParent).map(AccountsProto.Account.User.UserExtendedInfo.Parent::getZuid).collect(Collectors.toList());
			for (String zuid : zuidsToClearDeptID) {
				UserExtendedInfoURI userExtendedInfoURIToUpdate = Accounts.getUserExtendedInfoURI(group.getZAID(), zuid);
				AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfoBuilder = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId("");
				RestProtoUtil.PUT(userExtendedInfoURIToUpdate, userExtendedInfoBuilder.build());
			}
		}
		UnifiedGroupURI unifiedGroupURI = Accounts.getUnifiedGroupURI(group.getZAID(), group.getZGID());
		AccountsProto.Account.UnifiedGroup unifiedGroupbuilder = UnifiedGroup.newBuilder().setGroupType(UnifiedGroupType.IAMGROUP.getValue()).setDepartmentHead("").build();
		RestProtoUtil.PUT(unifiedGroupURI, unifiedGroupbuilder);
		return true;
	}
}
