/*
 * Sorts a client's default scope records into three results: IAM2 method hashes, a map of allowed
 * operations keyed by lowercased scope id, and default scope strings of the form
 * app.scope.operation. The sorting runs once from the constructor, under the object's lock, and
 * each getter re-runs it only if it has not finished. Each ordinary scope's allowed-operations
 * bitmask is expanded into operations and collapsed into ALL or WRITE when OAuthScopeOperation
 * says the set qualifies.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthDefaultScope {
	
	/**
	 * When null, all three results stay null after sorting.
	 */
	private List<OAuthClientScopes> clientDefaultScopes = null;
	private boolean isInited  = false;
	
	private String[] defaultScopes = null;
	private Map	  <String,Integer>	allowedScopeMap = null;
	private String[] absolutelyRequiredScopes = null;
	private List<String> iam2MethodHashes = null;
	
	public OAuthDefaultScope(List<OAuthClientScopes> clientScopes){
		
		clientDefaultScopes = clientScopes;
		checkAndSortScopes();
   }
   
   /**
    * isInited makes repeat calls no-ops; since the constructor already runs this, the getters'
    * checks normally pass straight through.
    */
   private synchronized void checkAndSortScopes(){
		
		if( isInited){
			return;
		}
		if(clientDefaultScopes != null){
			List<String> defaultSb = new ArrayList<String>();
			for(OAuthClientScopes ss:clientDefaultScopes){
				if(ss.getScopeType() == OAuthConstants.OAuthDefaultScopeType.IAM2_METHOD.getType()){
					// An IAM2 method scope's id is the method's hash, kept apart from the scopes.
					if(iam2MethodHashes == null) iam2MethodHashes = new ArrayList<String>();
					iam2MethodHashes.add(ss.getScopeId());
					continue;
				}
				if(ss.getScopeType() == OAuthConstants.OAuthDefaultScopeType.ALLOWED_SCOPES.getType()){
					if(allowedScopeMap == null) allowedScopeMap = new HashMap<String,Integer>(); //No I18N
					// Keys are lowercased, so lookups must lowercase too; a repeated scope id
					// keeps the last record's mask.
					allowedScopeMap.put(ss.getScopeId().toLowerCase(), ss.getAllowedOperations());
					continue;
				}
				// Internal scopes are added as their raw id, with no operation suffix.
				if(OAuthConstants.OAuthInternalScope.isInternalscope(ss.getScopeId())) {
					defaultSb.add(ss.getScopeId());
					continue;
				}
				// Scope ids that OAuthScope does not know are skipped without a trace.
				OAuthScope scp = OAuthScope.getOAuthScope(ss.getScopeId());   
				if(scp != null) {
					
					
					// An operation is kept when the bit at its value is set in the mask, e.g. an
					// operation with value 2 is kept when bit 2 is set.
					BitSet allowedOperations = AccountsUtil.toBitSet(ss.getAllowedOperations());
					
					List<OAuthScopeOperation> operationList = new ArrayList<>();
					for(OAuthScopeOperation op :OAuthScopeOperation.values() ){
						if(op.getIsOpeartion()){
							BitSet thisOp = new BitSet();
							thisOp.set(op.getValue());
							BitSet allowedOp = (BitSet) allowedOperations.clone();
							thisOp.and(allowedOp);
							
							if(!thisOp.isEmpty()){
								operationList.add(op);
							}
						}
					}
					
					// ALL is tested before WRITE, so a set that qualifies for both gets a single
					// ALL entry.
					if(OAuthScopeOperation.isAllOperationType(operationList))
					{
						defaultSb.add(scp.getAppName() + "." + scp.getScopeName() + "." + OAuthScopeOperation.ALL.name());
						continue;
					}
					
					if(OAuthScopeOperation.isWriteOperationType(operationList))
					{
						defaultSb.add(scp.getAppName() + "." + scp.getScopeName() + "." + OAuthScopeOperation.WRITE.name());
						continue;
					}
					
					// Otherwise there is one entry per kept operation, named
					// "<app>.<scope>.<description>".
					for(OAuthScopeOperation op : operationList)
						defaultSb.add(scp.getAppName() + "." + scp.getScopeName() + "." + op.getDescription());
		  		   
				}
			 } 
			 // An input with no default scopes gives an empty array; a null input leaves this
			 // null.
			 defaultScopes = defaultSb.toArray(new String[defaultSb.size()]);
		}
		isInited = true;
	}
   
   /**
    * Returns the field itself, so callers share the one array.
    */
   public String[] getDefaultScopes(){
	    
		if(!isInited){
			checkAndSortScopes();
		}
		return defaultScopes;
	}
	
   /**
    * The method hashes of the client's IAM2 method scopes, or null when it has none.
    */
   public List<String> getIAM2MethodHashes(){
	   if( ! isInited){
		   checkAndSortScopes();
	   }
	   return iam2MethodHashes;
   }

   /**
    * Returns null when no ALLOWED_SCOPES record exists; the values are the raw allowed-operation
    * masks.
    */
   public Map <String,Integer>getAllowedScopeMap(){
	   if( ! isInited){
		   checkAndSortScopes();
	   }
	   return allowedScopeMap;
   }
}
