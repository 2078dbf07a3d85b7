/*
 * Helper routines for unified groups whose membership can be driven by smart formulas, which are
 * nested trees of field comparisons that get validated, turned into query Criteria and matched
 * against users. Status checks accept both value objects and protobuf records, and membership
 * changes go through RestProtoUtil calls on member URIs carrying request attributes named by the
 * constants below. A per-group cache entry acts as a smart lock. While it is present, users who
 * would be added are appended to a per-group cache list instead of being written. Manual additions
 * are posted to MANUAL_MEMBERS_REALM and formula-driven ones to DEFAULTREALM, and the add and
 * delete methods move a user between the two while keeping the original created time.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.AccountsTransaction;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UnifiedGroupMemberURI;
import com.zoho.accounts.Accounts.UserURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaChangeType;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaComparators;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberType;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedIAMSmartGroupSupportedFields;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Has no instance state; shared state lives in the cache reached through MemCacheInternalUtil and
 * MemCacheUtil and in the records reached through Util.unifiedGroupAPI and RestProtoUtil.
 */
public class UnifiedGroupUtil 
{
	private static final Logger LOGGER = Logger.getLogger(UnifiedGroupUtil.class.getName());
	
	/**
	 * The string constants that follow are request attribute names. The ones used in this file are
	 * attached with value true to member URIs before a REST call.
	 */
	public static final String EXCLUDE_GROUP_SUPER_ADMIN_VALIDATION = "exclude.group.super.admin.validation";
	
	public static final String EXCLUDE_GROUP_PROPERTY_NAME_VALIDATION_FOR_DEPTID = "exlude.group.property.name.validation.for.deptid";
	
	public static final String EXCLUDE_GROUP_REALM_INACTIVE_STATUS_CHECK = "exlude.group.realm.inactive.status.check";
	
	public static final String EXCLUDE_GROUP_STATUS_CHECK = "exclude.group.status.check";
	
	public static final String IS_SCHEDULER_OR_CLEANER_RUNNING = "is.scheduler.or.cleaner.running";
	
	public static final String EXCLUDE_GROUP_UNLINKING_ON_DELETION = "exclude.group.unlinking.on.deletion";
	
	public static final String SUPER_ADMIN_ADDITION_DISABLED = "super.admin.addition.disabled";
	
	public static final String EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION = "exclude.group.member.status.validation";
	
	public static final String EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION = "exclue.smart.group.operation.restriction.validation";
	
	public static final String SKIP_ZGSFID_GENERATION = "skip.zgsfid.generation";
		
	/**
	 * Prefix of a per-group cache list key, followed by the ZGID, that collects ZUIDs of users
	 * whose smart addition was deferred because the group was locked.
	 */
	public static final String ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX = "ADD_USERS_TO_SMARTGROUP_";
	
	/**
	 * Prefix of the per-group lock key, followed by the ZGID. Only the key's presence is tested;
	 * its stored value is the lock time in milliseconds.
	 */
	public static final String SMART_LOCK_GROUP_REDIS_PREFIX = "SMART_LOCK_GROUP_REDIS_PREFIX_";
	
	public static final int SERVICE_SYNC_ENABLED_FOR_GROUP = 1;
	
	public static final int SERVICE_SYNC_DISABLED_FOR_GROUP = 0;
	
	public static final int GROUP_POLICY_ENABLED = 1;
	
	public static final int GROUP_POLICY_DISABLED = 0;
	
	/**
	 * Returns true only when the VO passes IAMUtil.isValid and reports isMarkedForRemoval, so an
	 * invalid group yields false instead of reaching the flag check.
	 */
	public static boolean isGroupMarkedForRemoval(UnifiedGroupVO groupVO)
	{
		if(IAMUtil.isValid(groupVO) && groupVO.isMarkedForRemoval()) 
		{
			return true;		
		}
		return false;
	}
	
	/**
	 * Proto form of the check above: the stored groupStatus number is compared with
	 * MARKED_FOR_REMOVAL's numeric value.
	 */
	public static boolean isGroupMarkedForRemoval(Account.UnifiedGroup groupProto)
	{
		if(IAMUtil.isValid(groupProto) 
				&& groupProto.getGroupStatus() == UnifiedGroupStatus.MARKED_FOR_REMOVAL.getValue()) 
		{
			return true;		
		}
		return false;
	}
	
	public static boolean isGroupMemberMarkedForRemoval(UnifiedGroupMemberVO groupMemberVO)
	{
		if(IAMUtil.isValid(groupMemberVO) && groupMemberVO.isMarkedForRemoval()) 
		{
			return true;		
		}
		return false;
	}
	
	/**
	 * Proto form of the member check, comparing the stored memberStatus number with
	 * MARKED_FOR_REMOVAL's value.
	 */
	public static boolean isGroupMemberMarkedForRemoval(UnifiedGroupMember groupMemberProto)
	{
		if(IAMUtil.isValid(groupMemberProto) 
				&& groupMemberProto.getMemberStatus() == UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue()) 
		{
			return true;		
		}
		return false;
	}
	
	/**
	 * Allows an operation only for an active member of the group. Members that are not found or
	 * not active, and invalid inputs, all return false.
	 */
	public static boolean isUserAllowedForGroupOperations(UnifiedGroupVO groupVO, User user, UnifiedGroupPolicyVO.UnifiedGroupPolicies[] groupPolicies) throws IAMException
	{
			if(IAMUtil.isValid(groupVO) && IAMUtil.isValid(user))
			{
				UnifiedGroupMemberVO groupMemberVO = Util.unifiedGroupAPI.getGroupMember(groupVO.getZGID(), user.getZuid());
				
				if(IAMUtil.isValid(groupMemberVO) && groupMemberVO.isActive())
				{
					// SUPERADMIN members, and calls without policies, skip the loop and are
					// allowed. Inside the loop, policies that are not role based are ignored.
					if(IAMUtil.isValidArray(groupPolicies) 
							&& groupMemberVO.getMemberRole() != UnifiedGroupMemberRole.SUPERADMIN)
					{
						for(UnifiedGroupPolicyVO.UnifiedGroupPolicies groupPolicy : groupPolicies)
						{
							if(groupPolicy.isRoleBasedPolicy())
							{
								// A policy stored for this group overrides the default value
								// carried by the policy constant itself.
								UnifiedGroupPolicyVO policyFromDB = Util.unifiedGroupAPI.getGroupPolicy(groupVO, groupPolicy);
								
								int allowedRole = -1;
								
								if(IAMUtil.isValid(policyFromDB))
								{
									allowedRole = Integer.valueOf(policyFromDB.getPolicyValue());
								}
								else
								{
									allowedRole = Integer.valueOf(groupPolicy.getValue());
								}
								
								// A negative required role denies. Otherwise the member's role
								// value must reach the required one: a member with role value 2
								// against a required 3 gets false, while role 3 passes.
								// Integer.valueOf throws NumberFormatException on a non-numeric
								// policy value.
								if(!IAMUtil.isValidNonNegativeNumber(allowedRole) || groupMemberVO.getMemberRole().getValue() < allowedRole)
								{
									return false;
								}
							}
						}
						return true;
					}
					return true;
				}
				return false;
			}
			return false;
	}
	
	/**
	 * Provides respective Unified Group Member mapping status for installed User.
	 * Ex : Active User will have Active Unified Group Member
	 */
	public static int getRespectiveUnifiedGroupMemberStatusForUser(int userStatus)
	{
		// Every branch assigns a status, so -1 is never returned. For example, userStatus 1 gives
		// ACTIVE, 0 or 5 give INACTIVE, 2 gives MARKED_FOR_REMOVAL, and any other value, such as
		// 3, also falls back to INACTIVE.
		int groupMemberStatus = -1;
		
		if(userStatus == 1)
		{
			groupMemberStatus = UnifiedGroupMemberStatus.ACTIVE.getValue();
		}
		else if(userStatus == 0 || userStatus == 5)
		{
			groupMemberStatus = UnifiedGroupMemberStatus.INACTIVE.getValue();
		}
		else if(userStatus == 2)
		{
			groupMemberStatus = UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue();
		}
		else
		{
			groupMemberStatus = UnifiedGroupMemberStatus.INACTIVE.getValue();
		}
		return groupMemberStatus;
	}
	
	/**
	 * Writes the whole formula with standard Java object serialization, which
	 * deserializeCriteriaObject reverses. Any failure, including one from close, is rethrown as
	 * IAMException UGSG119 carrying only the cause's message.
	 */
	public static byte[] serializeSmartFormulaProtoObject(SmartGroupFormula smartFormulaWrapper) throws IAMException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream objOutputStream = null;
		
		try 
		{
			objOutputStream = new ObjectOutputStream(bos);
			objOutputStream.writeObject(smartFormulaWrapper);
			return bos.toByteArray();
		} 
		catch (Exception e) 
		{
			throw new IAMException(IAMErrorCode.UGSG119, e.getMessage());  
		}
		finally
		{
			try
			{
				objOutputStream.close();
			}
			catch(Exception e)
			{
				throw new IAMException(IAMErrorCode.UGSG119, e.getMessage());
			}
		}
	}
	
	/**
	 * Reads bytes written by serializeSmartFormulaProtoObject and casts the object to
	 * SmartGroupFormula. A stream holding another class ends in ClassCastException, which is
	 * wrapped as UGSG119 like every other failure.
	 */
	public static SmartGroupFormula deserializeCriteriaObject(byte[] serializedByteArray) throws IAMException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(serializedByteArray);
		ObjectInputStream objInputStream = null;
		
		try 
		{
			objInputStream = new ObjectInputStream(bis);
			SmartGroupFormula criteria = (SmartGroupFormula) objInputStream.readObject();
			return criteria;
		} 
		catch (Exception e) 
		{
			throw new IAMException(IAMErrorCode.UGSG119, e.getMessage());  
		}
		finally
		{
			try
			{
				objInputStream.close();
			}
			catch(Exception e)
			{
				throw new IAMException(IAMErrorCode.UGSG119, e.getMessage());
			}
		}
	}
	
	/**
	 * Checks one formula component in a fixed order, each step with its own code. The comparator
	 * must support the field's Java class (UGSG109), a single-value comparator takes one value
	 * (UGSG110), BETWEEN and NOT_BETWEEN take exactly two (UGSG111), and each value must parse as
	 * the field's class (UGSG112). An invalid field, comparator or value array fails first with
	 * UGSG108.
	 */
	private static void validateIAMSmartField(UnifiedIAMSmartGroupSupportedFields field, SmartGroupFormulaComparators comparator, String... values) throws IAMException
	{
		if(IAMUtil.isValid(field) && IAMUtil.isValidArray(values) && IAMUtil.isValid(comparator))
		{
			if(!comparator.getSupportedJavaClasses().contains(field.getJavaClassOfTheField()))
			{
				throw new IAMException(IAMErrorCode.UGSG109);
			}
			// A comparator whose criteria comparator is not multi-value, given the values "a" and
			// "b", fails here.
			if(!comparator.getCriteriaComparator().isMultiValue() && values.length > 1)
			{
				throw new IAMException(IAMErrorCode.UGSG110);
			}
			if(comparator == SmartGroupFormulaComparators.BETWEEN || comparator == SmartGroupFormulaComparators.NOT_BETWEEN)
			{
				if(values.length != 2)
				{
					throw new IAMException(IAMErrorCode.UGSG111);
				}
			}
			
			Class javaClassOfTheField = field.getJavaClassOfTheField();
			
			for(String value : values)
			{
				if(!IAMUtil.validateJavaClassOfTheStringValue(javaClassOfTheField, value))
				{
					throw new IAMException(IAMErrorCode.UGSG112);
				}
			}
			
			// Only equality and membership comparators get the value-set checks below. Fields not
			// named in the switch pass with no further check.
			if(comparator == SmartGroupFormulaComparators.EQUALS || comparator == SmartGroupFormulaComparators.NOT_EQUALS
					|| comparator == SmartGroupFormulaComparators.IN || comparator == SmartGroupFormulaComparators.NOT_IN)
			{
				for(String value : values)
				{
					switch(field)
					{
						case LANGUAGE_CODE :
							if(!IAMUtil.isValidIAMSupportedLanguageCode(value))
							{
								throw new IAMException(IAMErrorCode.UGSG112);
							}
							break;
							
						case COUNTRY_CODE :
							if(!IAMUtil.isValidIAMSupportedCountryCode(value))
							{
								throw new IAMException(IAMErrorCode.UGSG112);
							}
							break;
							
						case TIMEZONE :
							// TimeZone.getTimeZone returns GMT for an unknown ID, so requiring the
							// returned ID to equal the input rejects unknown zones. For example,
							// "Asia/Tokyo" passes, while "Mars/Base" resolves to GMT and fails.
							if(!TimeZone.getTimeZone(value).getID().equals(String.valueOf(value)))
							{
								throw new IAMException(IAMErrorCode.UGSG112);
							}
							break;
					}
				}
			}
		}
		else
		{
			throw new IAMException(IAMErrorCode.UGSG108);
		}
	}
	
	/**
	 * Recursively validates a formula tree and returns the number of components in this formula
	 * and all its sub-formulae. componentsCount is the total already counted by the caller, so the
	 * limit applies to the whole tree. Example with max 5: a root with 2 components and one
	 * sub-formula of 3 gives the root 2 and the sub 3 (3 plus 2 is not over 5), so 5 is returned;
	 * a sub of 4 would throw UGSG131.
	 */
	public static int validateSmartGroupFormulaProto(SmartGroupFormula smartFormula, int maxComponentsCount, int componentsCount) throws IAMException
	{
		if(!IAMUtil.isValid(smartFormula))
		{
			throw new IAMException(IAMErrorCode.UGSG103);
		}
		
		int smartFormulaCompsCount = smartFormula.getSmartFormulaComponentCount();
		int subSmartFormulaCount = smartFormula.getSubSmartFormulaCount();
		
		// A formula with neither components nor sub-formulae is rejected with UGSG125.
		if(smartFormulaCompsCount == 0 && subSmartFormulaCount == 0)
		{
			throw new IAMException(IAMErrorCode.UGSG125);
		}
		
		// Two or more children of any kind need a real operator to join them, while a lone
		// component or lone sub-formula may omit it. IAM_VALIDATION_OPERATOR is matched by name
		// across the proto enum and the constant enum, and is refused as a joiner.
		if((smartFormulaCompsCount > 0 && subSmartFormulaCount > 0) || smartFormulaCompsCount > 1 || subSmartFormulaCount > 1)
		{
			if(!IAMUtil.isValid(smartFormula.getSmartFormulaOperator()) || smartFormula.getSmartFormulaOperator().name().equals(AccountsConstants.SmartGroupFormulaOperations.IAM_VALIDATION_OPERATOR.name()))
			{
				throw new IAMException(IAMErrorCode.UGSG121);
			}
		}
		
		int currCompsCount = 0;
		
		if(smartFormulaCompsCount > 0)
		{
			List<SmartGroupFormulaComponent> smartFormulaComps = smartFormula.getSmartFormulaComponentList();
			
			for(SmartGroupFormulaComponent smartFormulaComp : smartFormulaComps)
			{
				// The proto field and comparator are mapped to the Accounts enums by their enum
				// names.
				UnifiedIAMSmartGroupSupportedFields smartComponent = UnifiedIAMSmartGroupSupportedFields.getIAMSmartGroupFieldEnum(smartFormulaComp.getSmartField().name());
				SmartGroupFormulaComparators smartComparator = SmartGroupFormulaComparators.getSmartGroupFormulaComparator(smartFormulaComp.getFormulaComparator().name());
				List<String> values = smartFormulaComp.getSmartFieldValueList();
				validateIAMSmartField(smartComponent, smartComparator, values.toArray(new String[0]));
				currCompsCount++;
			}
		}
		// This formula's own components plus those counted before it must fit the limit before any
		// sub-formula is visited.
		if((currCompsCount + componentsCount) > maxComponentsCount)
		{
			throw new IAMException(IAMErrorCode.UGSG131);
		}
		
		if(subSmartFormulaCount > 0)
		{
			List<SmartGroupFormula> subSmartFormulae = smartFormula.getSubSmartFormulaList();
			
			for(SmartGroupFormula subSmartFormula : subSmartFormulae)
			{
				// The child gets the running total, so its own limit check sees everything counted
				// so far. It returns only its subtree's count, which is added here.
				int prevComps = validateSmartGroupFormulaProto(subSmartFormula, maxComponentsCount, currCompsCount);
				currCompsCount = currCompsCount + prevComps;
				
				if(currCompsCount > maxComponentsCount)
				{
					throw new IAMException(IAMErrorCode.UGSG131);
				}
			}
		}
		return currCompsCount;
	}
	
	/**
	 * Converts a formula tree into a single Criteria, building sub-formulae first by recursion, or
	 * returns null when nothing converts or an operator is needed but missing.
	 * validateSmartGroupFormulaRoleMapperProto treats that null as an invalid formula.
	 */
	public static Criteria getCriteriaObjectOfSmartFormula(SmartGroupFormula smartFormula)
	{
		if(IAMUtil.isValid(smartFormula))
		{
			List<Criteria> subSmartFormulaeCriteriaList = new ArrayList<>();
			List<Criteria> formulaCompsCriteriaList = new ArrayList<>();
			
			List<SmartGroupFormula> wrapperList = smartFormula.getSubSmartFormulaList();

			if(IAMUtil.isValidCollection(wrapperList))
			{
				for(SmartGroupFormula wrapper : wrapperList)
				{
					Criteria subCriteria = getCriteriaObjectOfSmartFormula(wrapper);
					
					if(!IAMUtil.isValid(subCriteria))
					{
						// If one sub-formula cannot be converted, the whole formula cannot be
						// converted.
						return null;
					}
					
					subSmartFormulaeCriteriaList.add(subCriteria);
				}
			}
			List<SmartGroupFormulaComponent> formulaComponents = smartFormula.getSmartFormulaComponentList();
			
			if(IAMUtil.isValidCollection(formulaComponents))
			{
				for(SmartGroupFormulaComponent formulaComp : formulaComponents)
				{
					SmartGroupFormulaComparators comparator = SmartGroupFormulaComparators.getSmartGroupFormulaComparator(formulaComp.getFormulaComparator().name());
					
					Criteria subCriteria = null;
					
					// A multi-value comparator takes the whole value list, while any other
					// comparator takes only the first value.
					if(comparator.getCriteriaComparator().isMultiValue())
					{
						// The field enum's getDBInstanceOfTheField value is the Criteria subject,
						// and the comparator is looked up again by name before
						// getCriteriaComparator is read.
						subCriteria = new Criteria(UnifiedIAMSmartGroupSupportedFields.getIAMSmartGroupFieldEnum(formulaComp.getSmartField().name()).getDBInstanceOfTheField(), SmartGroupFormulaComparators.getSmartGroupFormulaComparator(comparator.name()).getCriteriaComparator(),formulaComp.getSmartFieldValueList());
					}
					else
					{
						subCriteria = new Criteria(UnifiedIAMSmartGroupSupportedFields.getIAMSmartGroupFieldEnum(formulaComp.getSmartField().name()).getDBInstanceOfTheField(), SmartGroupFormulaComparators.getSmartGroupFormulaComparator(comparator.name()).getCriteriaComparator(),formulaComp.getSmartFieldValue(0));
					}
					formulaCompsCriteriaList.add(subCriteria);
				}
			}
			if(!IAMUtil.isValidCollection(formulaCompsCriteriaList) && !IAMUtil.isValidCollection(subSmartFormulaeCriteriaList))
			{
				return null;
			}
			
			// When exactly one of the two lists is non-empty and holds a single criterion, that
			// criterion is returned as is, which is why a lone child needs no operator.
			if(IAMUtil.isValidCollection(formulaCompsCriteriaList) ^ IAMUtil.isValidCollection(subSmartFormulaeCriteriaList))
			{
				if(IAMUtil.isValidCollection(formulaCompsCriteriaList) && formulaCompsCriteriaList.size() == 1)
				{
					return formulaCompsCriteriaList.get(0);
				}
				else if(IAMUtil.isValidCollection(subSmartFormulaeCriteriaList) && subSmartFormulaeCriteriaList.size() == 1)
				{
					return subSmartFormulaeCriteriaList.get(0);
				}
			}
			
			// An operator is required from here on, since at least two criteria must be combined.
			PBSmartGroupFormulaOperations smartFormulaOperator = smartFormula.getSmartFormulaOperator();
			
			if(!IAMUtil.isValid(smartFormulaOperator))
			{
				return null;
			}
			Criteria baseCriteria = null;
			
			// Components are joined first and sub-formulae after, all with the one operator,
			// starting from the first criterion. So components A and B and sub-formula S under OR
			// become A or B or S, built onto A.
			if(IAMUtil.isValidCollection(formulaCompsCriteriaList))
			{
				for(Criteria formulaCompCriteria : formulaCompsCriteriaList)
				{
					if(IAMUtil.isValid(baseCriteria))
					{
						if(PBSmartGroupFormulaOperations.AND == smartFormulaOperator)
						{
							baseCriteria.and(formulaCompCriteria);
						}
						else if(PBSmartGroupFormulaOperations.OR == smartFormulaOperator)
						{
							baseCriteria.or(formulaCompCriteria);
						}
					}
					else
					{
						baseCriteria = formulaCompCriteria;
					}
				}
			}
			if(IAMUtil.isValidCollection(subSmartFormulaeCriteriaList))
			{
				for(Criteria subSmartFormulaCriteria : subSmartFormulaeCriteriaList)
				{
					if(IAMUtil.isValid(baseCriteria))
					{
						if(PBSmartGroupFormulaOperations.AND == smartFormulaOperator)
						{
							baseCriteria.and(subSmartFormulaCriteria);
						}
						else if(PBSmartGroupFormulaOperations.OR == smartFormulaOperator)
						{
							baseCriteria.or(subSmartFormulaCriteria);
						}
					}
					else
					{
						baseCriteria = subSmartFormulaCriteria;
					}
				}
			}
			return baseCriteria;
		}
		return null;
	}
	
	/**
	 * Validates a request to create, change or delete one role-mapped smart formula.
	 * formulasMandatoryChangeType, when given, forces the request's change type (UGSG132). A
	 * DELETE needs only a formula id. Any other type also needs a name, a role and a formula that
	 * both validates and converts to Criteria.
	 */
	public static void validateSmartGroupFormulaRoleMapperProto(SmartGroupFormulaRoleMapper sfRoleMapper, int maxComponentsCount, SmartGroupFormulaChangeType formulasMandatoryChangeType) throws IAMException
	{
		if(!IAMUtil.isValid(sfRoleMapper))
		{
			throw new IAMException(IAMErrorCode.UGSG103);
		}
		
		// The proto change type is mapped by name; a failed mapping is reported as UGSG126.
		SmartGroupFormulaChangeType protosChangeType = SmartGroupFormulaChangeType.getChangeTypeEnum(sfRoleMapper.getSmartFormulaChangeType().name());
		
		if(!IAMUtil.isValid(protosChangeType))
		{
			throw new IAMException(IAMErrorCode.UGSG126);
		}
		
		if(IAMUtil.isValid(formulasMandatoryChangeType) && formulasMandatoryChangeType != protosChangeType)
		{
			throw new IAMException(IAMErrorCode.UGSG132);
		}
		
		// Every change type except POST refers to an existing formula, so it must carry its id.
		if(!(protosChangeType == SmartGroupFormulaChangeType.POST) && !IAMUtil.isValid(sfRoleMapper.getSmartFormulaId()))
		{
			throw new IAMException(IAMErrorCode.UGSG127);
		}
		
		if(!(protosChangeType == SmartGroupFormulaChangeType.DELETE))
		{
			if(!IAMUtil.isValid(sfRoleMapper.getSmartFormulaName()))
			{
				throw new IAMException(IAMErrorCode.UGSG106);
			}
			// Names longer than 100 characters are refused with UGSG124.
			if(sfRoleMapper.getSmartFormulaName().length() > 100)
			{
				throw new IAMException(IAMErrorCode.UGSG124);
			}
			UnifiedGroupMemberRole formulasRole = UnifiedGroupMemberRole.getGroupMemberRoleEnum(sfRoleMapper.getMemberRole().name());
			
			// A formula cannot grant SUPERADMIN, so that role is refused with UGSG104 together
			// with unmapped roles.
			if(!IAMUtil.isValid(formulasRole) || formulasRole == UnifiedGroupMemberRole.SUPERADMIN)
			{
				throw new IAMException(IAMErrorCode.UGSG104);
			}
			
			if(!IAMUtil.isValid(sfRoleMapper.getSmartFormula()))
			{
				throw new IAMException(IAMErrorCode.UGSG103);
			}
			
			// Top-level validation starts with nothing counted, so the whole tree must fit
			// maxComponentsCount.
			validateSmartGroupFormulaProto(sfRoleMapper.getSmartFormula(), maxComponentsCount, 0);
			
			// A formula can pass validation and still fail to convert, for example when it has two
			// or more children but no operator. That case is also reported as UGSG103.
			Criteria criteria = getCriteriaObjectOfSmartFormula(sfRoleMapper.getSmartFormula());
			
			if(!IAMUtil.isValid(criteria))
			{
				throw new IAMException(IAMErrorCode.UGSG103);
			}
		}
	}
	
	/**
	 * Locks the group by writing the current time under the lock key. smartUnlockGroup removes the
	 * key, and isSmartGroupUnlocked only tests whether it is present.
	 */
	public static void smartLockGroup(UnifiedGroupVO group)
	{
		if(IAMUtil.isValid(group))
		{
			MemCacheInternalUtil.putString(MemCacheConstants.GROUP, new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID()), String.valueOf(System.currentTimeMillis()));
		}
	}
	
	public static void smartUnlockGroup(UnifiedGroupVO group)
	{
		if(IAMUtil.isValid(group))
		{
			MemCacheInternalUtil.clear(MemCacheConstants.GROUP, new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID()));
		}
	}
	
	/**
	 * A ZGID that resolves to no valid group returns false, so callers treat it as locked.
	 */
	public static boolean isSmartGroupUnlocked(String ZGID) throws IAMException
	{
		UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(ZGID);
		
		if(IAMUtil.isValid(group))
		{
			return isSmartGroupUnlocked(group);
		}
		return false;
	}
	
	public static boolean isSmartGroupUnlocked(UnifiedGroupVO group)
	{
		if(IAMUtil.isValid(group))
		{
			// Any valid cached value means locked; the timestamp itself is not compared with
			// anything.
			Object lockedTimeStamp = MemCacheUtil.get(MemCacheConstants.GROUP,new MemCacheKey(SMART_LOCK_GROUP_REDIS_PREFIX + group.getZGID()));
			if(IAMUtil.isValid(lockedTimeStamp))
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Raises the role of an existing member only when it was added by a formula and its role value
	 * is below the new one. Manual members, and smart members with an equal or higher role, are
	 * left unchanged.
	 */
	public static void compareAndHandleDuplicateSmartGroupMember(UnifiedGroupMemberURI existingGroupMemberURI, UnifiedGroupMemberRole newMemberRole) throws IAMException
	{
		UnifiedGroupMember existingMemberRecord = RestProtoUtil.GET(existingGroupMemberURI);
		UnifiedGroupMemberVO existingMemberRecordZlite = ProtoToZliteUtil.toUnifiedGroupMemberVO(existingMemberRecord);
		
		if(IAMUtil.isValid(existingMemberRecordZlite) && existingMemberRecordZlite.isSmartlyAddedMember() && existingMemberRecordZlite.getMemberRole().getValue() < newMemberRole.getValue())
		{
			existingGroupMemberURI.addAttribute(IS_SCHEDULER_OR_CLEANER_RUNNING, true);
			
			// The PUT body carries only the new role value.
			UnifiedGroupMember newGroupMemberBuilder = UnifiedGroupMember.newBuilder().setMemberRole(newMemberRole.getValue()).build();
			
			RestProtoUtil.PUT(existingGroupMemberURI, newGroupMemberBuilder);
		}
	}
	
	/**
	 * Finds the group's smart formulas that the user satisfies and returns the one granting the
	 * highest role value, or null when none match.
	 */
	public static UnifiedGroupSmartFormulaVO checkIfUserMatchesGroupsSmartFormula(User user, UnifiedGroupVO group) throws IAMException
	{
		List<UnifiedGroupSmartFormulaVO> smartFormulaeOfTheGroup = Util.unifiedGroupAPI.getAllSmartFormulaeInTheGroup(group);
		
		List<UnifiedGroupSmartFormulaVO> applicableMemberRoleList = new ArrayList<>();
		
		if(IAMUtil.isValidCollection(smartFormulaeOfTheGroup))
		{
			for(UnifiedGroupSmartFormulaVO smartFormula : smartFormulaeOfTheGroup)
			{
				try
				{
					Criteria criteria = getCriteriaObjectOfSmartFormula(smartFormula.getSmartFormula());
					
					if(IAMUtil.isValid(criteria))
					{
						// Each formula is tested by fetching this user with the formula's Criteria
						// added to the query. A non-null result counts as a match.
						UserURI userURI = Accounts.getUserURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(criteria).build();
						Account.User userProtoObject = RestProtoUtil.GET(userURI);
						
						if(userProtoObject != null)
						{
							applicableMemberRoleList.add(smartFormula);
						}
					}
				}
				catch (Exception e)
				{
					// A formula that fails to convert or fetch is logged and skipped, so the other
					// formulas are still tested. The exception itself is not logged.
					LOGGER.log(Level.SEVERE, "SmartFormula fetch failed in the Group. {0} for user {1}", new Object[] {group.getZGID(), user.getZuid()});
				}
			}
			if(IAMUtil.isValidCollection(applicableMemberRoleList))
			{
				// When several formulas match, the one with the largest getMemberRole value
				// decides the role.
				UnifiedGroupSmartFormulaVO formulaVO = applicableMemberRoleList.stream().max(Comparator.comparingInt(UnifiedGroupSmartFormulaVO::getMemberRole)).orElse(null);
				
				if(IAMUtil.isValid(formulaVO))
				{
					return formulaVO;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adds a user to a smart group if one of its formulas matches, using the given member status.
	 * While the group is locked, the ZUID is appended to the group's pending cache list instead.
	 * The lock is tested again just before the write.
	 */
	public static void validateSmartFormulaeAndAddUserToSmartGroup(User user, UnifiedGroupVO group, int userStatusAsGroupMember) throws IAMException
	{
		if(IAMUtil.isValid(user) && IAMUtil.isValid(group))
		{
			// A negative member status is refused with UGM118 before any lookup.
			if(!IAMUtil.isValidNonNegativeNumber(userStatusAsGroupMember))
			{
				LOGGER.log(Level.WARNING, "Invalid Group Member Status for User {0}", new Object[] {user.getZuid()});
				throw new IAMException(IAMErrorCode.UGM118);
			}
			
			if(!UnifiedGroupUtil.isSmartGroupUnlocked(group))
			{
				List<String> usersToAdd = new ArrayList<String>(Arrays.asList(user.getZuid()));
				
				MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(UnifiedGroupUtil.ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX + group.getZGID()), usersToAdd);
			}
			else
			{
				UnifiedGroupSmartFormulaVO matchingFormula = checkIfUserMatchesGroupsSmartFormula(user, group);
				
				if(IAMUtil.isValid(matchingFormula))
				{
					// Formula-driven members are posted to DEFAULTREALM.
					UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
					
					UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID());
					groupMemberURI.addAttribute(UnifiedGroupUtil.IS_SCHEDULER_OR_CLEANER_RUNNING, true);
					
					// The formula's last modifier, when present, is recorded as the one who added
					// the member; otherwise the formula's creator is used.
					String membersAddedBy = IAMUtil.isValid(matchingFormula.getModifiedBy()) ? matchingFormula.getModifiedBy() : matchingFormula.getAddedBy();
					
					UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid())
						.setMemberStatus(userStatusAsGroupMember)
						.setMemberRole(matchingFormula.getMemberRole())
						.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
						.setFullName(user.getFullName())
						.setDisplayName(user.getDisplayName())
						.setAddedBy(membersAddedBy)
						.build();
						
					groupMemberURI.addHeader("X-User-Migration-Mode", "true");
					
					// The group may have been locked while the member was being prepared
					if(!UnifiedGroupUtil.isSmartGroupUnlocked(group))
					{	
						List<String> usersToAdd = new ArrayList<String>(Arrays.asList(user.getZuid()));
						
						MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(UnifiedGroupUtil.ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX + group.getZGID()), usersToAdd);
					}
					else
					{
						try
						{
							RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
						}
						catch(IAMException e)
						{
							// Z102 is handled as a member who already exists: the existing record
							// is given the higher role if it is a smart member. Any other error
							// propagates.
							if(e.getErrorCodeObj() == IAMErrorCode.Z102)
							{
								UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(user.getZaid(), group.getZGID(), "_@DOUBLE_SLASH@", user.getZuid());
									
								compareAndHandleDuplicateSmartGroupMember(existingGroupMemberURI, matchingFormula.getMemberRoleEnum());
							}
							else
							{
								throw e;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds a user manually in its own transaction. The transaction is committed on every return
	 * path and rolled back on any exception, which is then rethrown. Returns false when an input
	 * is invalid or the group has no MANUAL_MEMBERS_REALM.
	 */
	public static boolean addUserManuallyToSmartGroup(UnifiedGroupVO group, User user, UnifiedGroupMemberRole memberRole) throws IAMException
	{
		AccountsTransaction.beginNewTransaction();
	
		try
		{	
			if(IAMUtil.isValid(group) && IAMUtil.isValid(user) && IAMUtil.isValid(memberRole))
			{
				// A user from another account may only be added as VIEWER. The condition groups as
				// (same account || VIEWER), so a same-account user may take any role.
				boolean canUserBeAddedToGroup = user.getZaid().equals(group.getZAID()) || memberRole == UnifiedGroupMemberRole.VIEWER ? true : false;
				
				if(!canUserBeAddedToGroup)
				{
					throw new IAMException(IAMErrorCode.UGM111);
				}
				
				UnifiedGroupMemberURI existingGroupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", user.getZuid());
						
				UnifiedGroupMember existingGroupMember = RestProtoUtil.GET(existingGroupMemberURI);
				UnifiedGroupMemberVO existingGroupMemberVO = ProtoToZliteUtil.toUnifiedGroupMemberVO(existingGroupMember);
				
				long createdTime = -1;
				
				if(IAMUtil.isValid(existingGroupMemberVO))
				{
					// An existing record is replaced only when it is pending removal or was added
					// by a formula. An existing manual member fails with UGSG114.
					if(UnifiedGroupUtil.isGroupMemberMarkedForRemoval(existingGroupMemberVO) || existingGroupMemberVO.isSmartlyAddedMember())
					{
						existingGroupMemberURI.addAttribute(EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION, true);
						existingGroupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
						// The old created time is kept so that the re-added member keeps its
						// original creation date.
						createdTime = existingGroupMemberVO.getCreatedTime();
						RestProtoUtil.DELETE(existingGroupMemberURI);
					}
					else
					{
						throw new IAMException(IAMErrorCode.UGSG114);
					}
				}
				
				UnifiedGroupRealmVO manualMembersRealm = Util.unifiedGroupAPI.getGroupRealm(group.getZGID(), "MANUAL_MEMBERS_REALM");
				
				if(IAMUtil.isValid(manualMembersRealm))
				{
					UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), manualMembersRealm.getZGRID());
						
					UnifiedGroupMember.Builder groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid())
						.setMemberStatus(UnifiedGroupMemberStatus.ACTIVE.getValue())
						.setMemberRole(memberRole.getValue())
						.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
						.setFullName(user.getFullName())
						.setDisplayName(user.getDisplayName());
					
					// A user from another account is recorded with its own ZAID as the external
					// ZAID.
					if(!user.getZaid().equals(group.getZAID()))
					{
						groupMemberBuilder.setExternalZaid(user.getZaid());
					}
					// Setting a created time is paired with the MIGRATION_MODE attribute.
					if(createdTime != -1)
					{
						groupMemberBuilder.setCreatedTime(createdTime);
						groupMemberURI.addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(), "true");
					}
					groupMemberURI.addAttribute(EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION, true);
					RestProtoUtil.POST(groupMemberURI, groupMemberBuilder.build());
					AccountsTransaction.commitTransaction();
					return true;
				}
				else
				{
					// This commit also keeps any deletion made above, even though no manual record
					// is posted.
					AccountsTransaction.commitTransaction();
					return false;
				}
			}
			else
			{
				AccountsTransaction.commitTransaction();
				return false;
			}
		}
		catch(Exception e)
		{
			// The catch rethrows the original exception after rollback; Java's precise rethrow
			// keeps the declared IAMException valid.
			AccountsTransaction.rollbackTransaction();
			throw e;
		}
	}
	
	/**
	 * Removes a manual member from a smart group. If the user still matches a formula, the manual
	 * record is replaced by a formula-driven one in DEFAULTREALM; otherwise it is marked for
	 * removal. Returns false for invalid input, a member that is not found, a member already
	 * pending removal, or an unknown user.
	 */
	public static boolean deleteManuallyAddedSmartGroupMember(UnifiedGroupVO group, String ZUID) throws IAMException
	{
		if(IAMUtil.isValid(group) && IAMUtil.isValidZid(ZUID))
		{	
			UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMemberIrrespectiveOfStatus(group, ZUID);
			
			if(IAMUtil.isValid(groupMember))
			{
				// SUPERADMIN members are refused with UGM102 before any change.
				if(groupMember.getMemberRole().getValue() == UnifiedGroupMemberRole.SUPERADMIN.getValue())
				{
					throw new IAMException(IAMErrorCode.UGM102);
				}
				// Formula-driven members are refused with UGSG113.
				if(groupMember.isSmartlyAddedMember())
				{
					throw new IAMException(IAMErrorCode.UGSG113);
				}
				if(!UnifiedGroupUtil.isGroupMemberMarkedForRemoval(groupMember))
				{
					User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
					
					if(IAMUtil.isValid(user))
					{
						try
						{
							// Both the delete-and-re-add path and the mark-for-removal path run in
							// one transaction. Only an IAMException triggers the rollback here.
							AccountsTransaction.beginNewTransaction();
							UnifiedGroupRealmVO defaultRealm = Util.unifiedGroupAPI.getGroupRealm(group, "DEFAULTREALM");
							
							UnifiedGroupMemberURI groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), "_@DOUBLE_SLASH@", ZUID);
													
							// Body for the no-match path: only the status changes, to
							// MARKED_FOR_REMOVAL.
							UnifiedGroupMember groupMemberBuilder = UnifiedGroupMember.newBuilder().setMemberStatus(UnifiedGroupMemberStatus.MARKED_FOR_REMOVAL.getValue()).build();
							
							groupMemberURI.addAttribute(EXCLUDE_GROUP_MEMBER_STATUS_VALIDATION, true);
							groupMemberURI.addAttribute(EXCLUDE_SMART_GROUP_OPERATION_RESTRICTION_VALIDATION, true);
							
							// A user who still satisfies a formula stays in the group, with the
							// role and status the formula path gives.
							UnifiedGroupSmartFormulaVO matchingSmartFormula = checkIfUserMatchesGroupsSmartFormula(user, group);
							
							if(IAMUtil.isValid(matchingSmartFormula))
							{
								RestProtoUtil.DELETE(groupMemberURI);
				
								groupMemberURI = Accounts.getUnifiedGroupMemberURI(group.getZAID(), group.getZGID(), defaultRealm.getZGRID());
								groupMemberURI.addAttribute(UnifiedGroupUtil.IS_SCHEDULER_OR_CLEANER_RUNNING, true);
								groupMemberURI.addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(), "true");
								
								// The member status comes from the user's account status, and the
								// created time is copied from the removed manual record.
								groupMemberBuilder = UnifiedGroupMember.newBuilder().setZuid(user.getZuid())
									.setMemberStatus(UnifiedGroupUtil.getRespectiveUnifiedGroupMemberStatusForUser(user.getUserStatus()))
									.setMemberRole(matchingSmartFormula.getMemberRole())
									.setMemberType(UnifiedGroupMemberType.MEMBER.getValue())
									.setFullName(user.getFullName())
									.setDisplayName(user.getDisplayName())
									.setCreatedTime(groupMember.getCreatedTime())
									.build();
								
								// While the group is locked, the ZUID is queued for later
								// addition. The delete above is still committed below.
								if(!isSmartGroupUnlocked(group))
								{
									List<String> usersToAdd = new ArrayList<String>(Arrays.asList(user.getZuid()));
									
									MemCacheInternalUtil.addToList(MemCacheConstants.GROUP, new MemCacheKey(UnifiedGroupUtil.ADD_USERS_TO_LOCKED_SMART_GROUP_REDIS_PREFIX + group.getZGID()), usersToAdd);
								}
								else
								{
									RestProtoUtil.POST(groupMemberURI, groupMemberBuilder);
								}
							}
							else
							{
								// No formula matches, so the manual record is kept but marked for
								// removal. The PUT also carries EXCLUDE_GROUP_STATUS_CHECK.
								groupMemberURI.addAttribute(UnifiedGroupUtil.EXCLUDE_GROUP_STATUS_CHECK, true);
								RestProtoUtil.PUT(groupMemberURI, groupMemberBuilder);
							}
							AccountsTransaction.commitTransaction();
						}
						catch(IAMException e)
						{
							AccountsTransaction.rollbackTransaction();
							throw e;
						}
						return true;
					}
					else
					{
						return false;
					}
				}
				return false;
			}
			else 
			{
				return false;
			}
		}
		else 
		{
			return false;
		}
	}
}
