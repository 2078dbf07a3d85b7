/*
 * Pairs an OAuthScope with the set of operations granted on it, held as a BitSet indexed by each
 * operation's getValue(). Until an operation set is stored, reads fall back to an empty default
 * set. setAllowedOperation checks a requested operation against the operations the scope allows
 * and merges it in. The static isOperationAllowed overloads run the same subset test on plain
 * ints. getAsparam and getDescription turn the current set into a parameter string and into
 * display text.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.I18NUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class OAuthScopeDetails implements Cloneable{
	private OAuthScope  oauthScope;
	/**
	 * Stays null until a setter or setAllowedOperation stores a set. While it is null,
	 * getOperationsAsInt and getOperationsAsBitSet use the empty defaultBitset.
	 */
	private BitSet operationsBitset = null;
	private BitSet defaultBitset = new BitSet();
	
	public OAuthScopeDetails(OAuthScope scp)
	{
		this.oauthScope = scp; 
	}
	
	public OAuthScope getScope() {
		return oauthScope;
	}
	
	public String getScopeName()
	{
		return oauthScope.getScopeName();
	}
	
	public List<String> getDescription(HttpServletRequest req)
	{
		if(req == null)
		{
			req = IAMUtil.getCurrentRequest();
		}
		
		
		// I18N descriptions are looked up with the description as both the key and the fallback.
		// Without per-operation descriptions the scope's plain description is used. With neither,
		// the result is null, not an empty list.
		List<AppResourceProto.App.Scope.ScopeDescriptions> descs = oauthScope.getDescription(operationsBitset);
		List<String> retList = new ArrayList<String>();
		if(descs != null && ! descs.isEmpty())
		{
			for(AppResourceProto.App.Scope.ScopeDescriptions scc : descs)
			{
				if(scc.getIsI18N())
					retList.add(I18NUtil.getMessageOrDefault(scc.getDescription(), scc.getDescription()));
				else{
					retList.add(scc.getDescription());
				}
			}
		}
		else if(Util.isValid(oauthScope.getDescription()))
		{
			retList.add(oauthScope.getDescription());
		}
		else
		{
			return null;
		}
		return retList;
	}
	
	public String getGroupID()
	{
		return oauthScope.getGroupID();
	}
	
	public int getScopeType()
	{
	    return oauthScope.getScopeType();
	}
	
	public String getAppName()
	{
		return oauthScope.getAppName();
	}
	
	/**
	 * Each XML-configurable operation whose bit is set adds "app.scope.OP", separated by commas.
	 * For example, app "a", scope "s" and two set operations X and Y give "a.s.X,a.s.Y".
	 */
	public String getAsparam()
	{
		StringBuilder sb = new StringBuilder();
		
		for(OAuthTokenManager.OAuthScopeOperation ops : OAuthTokenManager.OAuthScopeOperation.getAllValuesAsList())
		{
			if(ops.isXmlConfigurable()) {
				if(getOperationsAsBitSet().get(ops.getValue()))
				{
					if(sb.length() > 0)
						sb.append(",");
					
					sb.append(getAppName()).append(".").append(getScopeName()).append(".").append(ops.name());
				}
			}
			
		}
		// When the scope type is 3, the bare scope name is appended directly after any text
		// already built, with no comma.
		if(oauthScope.getScopeType() == 3) {
			sb.append(getScopeName());
		}
		return sb.toString();
	}
	
	public Integer getOperationsAsInt()
	{
		if(operationsBitset != null)
		{
			return AccountsUtil.toInt(operationsBitset);
		}
		return AccountsUtil.toInt(defaultBitset);
	}
	
	public void setOpeartionBitset(BitSet operationsBitSet)
	{
		this.operationsBitset = operationsBitSet;
	}
	
	public void setOpeartionBitset(int allowedOperations)
	{
		this.operationsBitset = AccountsUtil.toBitSet(allowedOperations);		
	}

	public BitSet getOperationsAsBitSet()
	{
		if(operationsBitset != null)
		{
			return operationsBitset;
		}
		return defaultBitset;
	}
	
	/**
	 * ALL expands to every operation flagged by getIsOpeartion, WRITE to every operation flagged
	 * by getIsWriteOpeartion, and any other value to its own bit. The request is accepted only if
	 * every requested bit is allowed. For example, allowed {0,1} with request {1} passes; request
	 * {1,2} gives intersection {1}, which is not the request, so invalid_operation_type is thrown.
	 */
	public void setAllowedOperation(OAuthTokenManager.OAuthScopeOperation ops) throws OAuthException
	{
		BitSet scopeAllowedOp = AccountsUtil.toBitSet(oauthScope.getAllowedOperationType());
		
		BitSet requestScopeOp = new BitSet();
		if(OAuthTokenManager.OAuthScopeOperation.ALL == ops)
		{
			for(OAuthTokenManager.OAuthScopeOperation oaps:OAuthTokenManager.OAuthScopeOperation.values())
			{
				if(oaps.getIsOpeartion()) {
					requestScopeOp.set(oaps.getValue());
				}
			}
		}
		else if(OAuthTokenManager.OAuthScopeOperation.WRITE == ops)
		{
			for(OAuthTokenManager.OAuthScopeOperation oaps:OAuthTokenManager.OAuthScopeOperation.values())
			{
				if(oaps.getIsWriteOpeartion()) {
					requestScopeOp.set(oaps.getValue());
				}
			}
		}
		else{
			requestScopeOp.set(ops.getValue());
		}
		
		scopeAllowedOp.and(requestScopeOp);
		
		if(scopeAllowedOp.equals(requestScopeOp)){
			// On the first accepted request the request set itself becomes the stored set. Later
			// requests are OR-ed into it, so granted operations build up and are never removed
			// here.
			if(operationsBitset == null)
			{
				operationsBitset = requestScopeOp;
			}
			operationsBitset.or(requestScopeOp);
			return;
		}
		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_operation_type);
	}
	
	/**
	 * Uses the same ALL/WRITE expansion as setAllowedOperation but stores nothing. It returns true
	 * only when every required bit is also in allowedOp. For example, allowed bits {1,2} with
	 * required {1} gives true; required {1,3} gives false.
	 */
	public static boolean isOperationAllowed(int allowedOp, OAuthTokenManager.OAuthScopeOperation ops) {		
		BitSet requiredOps = new BitSet();
		BitSet allowedOps = AccountsUtil.toBitSet(allowedOp);
		if(OAuthTokenManager.OAuthScopeOperation.ALL == ops)
		{
			for(OAuthTokenManager.OAuthScopeOperation oaps:OAuthTokenManager.OAuthScopeOperation.values())
			{
				if(oaps.getIsOpeartion()) {
					requiredOps.set(oaps.getValue());
				}
			}
		}
		else if(OAuthTokenManager.OAuthScopeOperation.WRITE == ops)
		{
			for(OAuthTokenManager.OAuthScopeOperation oaps:OAuthTokenManager.OAuthScopeOperation.values())
			{
				if(oaps.getIsWriteOpeartion()) {
					requiredOps.set(oaps.getValue());
				}
			}
		}
		else{
			requiredOps.set(ops.getValue());
		}
		
		allowedOps.and(requiredOps);
		
		if(requiredOps.equals(allowedOps)){
			return true;
		}

		return false;
	}

	/**
	 * Same subset test with both sides already given as ints.
	 */
	public static boolean isOperationAllowed(int allowedOp, int requiredOp) {
		BitSet reqBitSet = AccountsUtil.toBitSet(requiredOp);
		BitSet allwdBitSet = AccountsUtil.toBitSet(allowedOp);
		
		allwdBitSet.and(reqBitSet);
		
		if(reqBitSet.equals(allwdBitSet)){
			return true;
		}
		return false;
	}
	
	/**
	 * super.clone copies field references, so the copy shares oauthScope and both bitsets with the
	 * original. Once operationsBitset is set, a change made through either object shows in both.
	 * The class implements Cloneable, so the catch branch returns null only if
	 * CloneNotSupportedException is somehow raised.
	 */
	@Override
	protected OAuthScopeDetails clone()  {
		try {
			return (OAuthScopeDetails) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}


}
