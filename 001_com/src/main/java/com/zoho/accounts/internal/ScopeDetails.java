package com.zoho.accounts.internal;

import com.adventnet.iam.OAuthTokenManager;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.oauth2.OAuthScope;

import java.util.BitSet;
import java.util.logging.Logger;

/**
 * ScopeDetails contains information regarding a Scope and its corresponding allowed operations
 * <br> Use the following static method to get the operation which is encoded in stored operation value
 * <ul>
 * <li> {@link com.zoho.accounts.AccountsUtil#toBitSet(int)}
 * <li> {@link com.zoho.accounts.AccountsUtil#toInt(BitSet)}
 * </ul>
 * @see com.zoho.accounts.internal.oauth2.OAuthScope
 */
public class ScopeDetails {
	static final Logger LOGGER = Logger.getLogger(ScopeDetails.class.getName());

	private String serviceName=null;
	private String scope=null;
	private AppResourceProto.App.Scope scopeObj=null;
	private String scopeID=null;
	private BitSet operationsBitset = null;
	/**
	 * Holds only the NONE operation bit; the getters fall back to it while no operations are set,
	 * so they never return null.
	 */
	private BitSet defaultBitset = new BitSet();
	private AccountsConstants.ScopeExposedType  scopeExposedType=null;
	
	/**
	 * Create ScopeDetails object with the scope and its corresponding service name
	 * @param scopeobj
	 * @throws OAuthException
	 */
	public ScopeDetails(AppResourceProto.App.Scope scopeobj) throws OAuthException{
		
		// The operations stay unset here, so the getters report only NONE until a setter runs.
		serviceName = scopeobj.getParent().getAppName();
		scope = scopeobj.getScope();
		scopeID = scopeobj.getScopeId();
		scopeObj = scopeobj;
		scopeExposedType = AccountsConstants.ScopeExposedType.getScopeExposedType(scopeobj.getExposed());
		
		defaultBitset.set(OAuthTokenManager.OAuthScopeOperation.NONE.getValue());
	}
	
	/**
	 * Create ScopeDetails object with the scope and its corresponding service name
	 * @param oauthScope
	 * @param operationType
	 */
	public ScopeDetails(OAuthScope oauthScope, int operationType){
		
		serviceName = oauthScope.getAppName();
		// Only the first entry of getScopes() is kept, so the OAuthScope must carry at least one
		// scope.
		scopeObj = (AppResourceProto.App.Scope) oauthScope.getScopes().get(0);
		scope = oauthScope.getScopeName();
		scopeExposedType = oauthScope.getScopeExposedType();
		// Here the ID comes from the group ID of the OAuthScope.
		scopeID = oauthScope.getGroupID();
		operationsBitset = AccountsUtil.toBitSet(operationType);
		
		defaultBitset.set(OAuthTokenManager.OAuthScopeOperation.NONE.getValue());
	}
	
	/**
	 * Set allowed operation to this scope with <code>BitSet</code> object
	 * @param operationsBitSet
	 * @throws OAuthException
	 */
	public void setOpeartionBitset(BitSet operationsBitSet) throws OAuthException{
		// The given BitSet is stored by reference, so later changes by the caller show through
		// here; passing null makes the getters fall back to the NONE-only default.
		this.operationsBitset = operationsBitSet;
	}
	
	/**
	 * Set ScopeExposedType to this scope
	 * @param scopeExposedType
	 */
	public void setScopeExposedType(AccountsConstants.ScopeExposedType scopeExposedType) {
		this.scopeExposedType = scopeExposedType;
	}

	/**
	 * Get ScopeExposedType of this scope
	 * @return scopeExposedType	Exposed type of the scope
	 */
	public AccountsConstants.ScopeExposedType getScopeExposedType() {
		return scopeExposedType;
	}

	/**
	 * Get service name of a scope
	 * @return serviceName	Service name
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * Get name of a scope
	 * @return scope	Scope name
	 */
	public String getScope() {
		return scope;
	}
	/**
	 * Get Scope Object
	 * @return Scope	A Scope object
	 * @see AppResourceProto.App.Scope
	 */
	public AppResourceProto.App.Scope getScopeObject(){
		return scopeObj;
	}
	
	/**
	 * Get scopeID of a scope
	 * @return scopeID	scope ID
	 */
	public String getScopeID() {
		return scopeID;
	}
	
	/**
	 * Get allowed operations of a scope as {@link BitSet}
	 * @return operationsBitSet	A bit set of allowed operations
	 */
	public BitSet getOperationsAsBitSet() {
		
		if(operationsBitset!=null){
			// The internal BitSet itself is returned, so changing the result changes this scope's
			// operations.
			return operationsBitset;
		}
		
		return defaultBitset;
	}
	
	/**
	 * Get allowed operations of a scope as {@link Integer} value
	 * @return operationsInt	A bit integer of allowed operations
	 */
	public int getOperationsAsInt() {
		
		if(operationsBitset!=null){
			return AccountsUtil.toInt(operationsBitset);
		}
		
		return AccountsUtil.toInt(defaultBitset);
	}
	
	/**
	 * Modifies the given integer value into a scope allowed operation value and updates it
	 * @see com.zoho.accounts.AccountsUtil#toBitSet(int)
	 * @param allowedOperations	integer value of stored allowed operations
	 */
	public void operationBitSet(int allowedOperations) {
		// Replaces any existing operations, unlike setUpdatedOperationBitSet, which merges them.
		this.operationsBitset=AccountsUtil.toBitSet(allowedOperations);
	}
	
	/**
	 * Adds the operations encoded in the given integer value to the allowed operations of this scope
	 * @see com.zoho.accounts.AccountsUtil#toBitSet(int)
	 * @param allowedOperations	integer value of stored allowed operations
	 */
	public void setUpdatedOperationBitSet(int allowedOperations) {
		BitSet newBitset=AccountsUtil.toBitSet(allowedOperations);
		// Starts from an empty set, not from the default, so the NONE bit is not carried into the
		// merged result.
		if(operationsBitset==null)
			operationsBitset=new BitSet();
		// Adds operations and never removes any; for example, existing bits {1} merged with {2}
		// give {1,2}.
		operationsBitset.or(newBitset);
	}
}
