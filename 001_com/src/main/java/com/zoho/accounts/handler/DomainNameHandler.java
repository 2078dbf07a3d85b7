/*
 * Static hooks that run around writes and deletes of an account's domain records, each reading the
 * row or message from a HandlerInfo. Before a domain is stored, checkPrimaryDomains demotes the
 * account's other primary domains, checkParentDomainForAlias rejects an alias whose parent is
 * absent, and handleNewDomain lowercases the name and issues a verification code.
 * setVerificationDate stamps the first verification time. On delete, the matching account name is
 * removed, and afterwards the invite domain restriction policy is turned off once no domains
 * remain. Several hooks skip their checks during migration so copied rows pass through unchanged.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainNameHandler 
{
	private static final Logger LOGGER = Logger.getLogger(DomainNameHandler.class.getName());
	
	public static Row checkPrimaryDomains(HandlerInfo handlerInfo) throws Exception 
	{
		Row row = handlerInfo.getRow();
		
		// Migrated rows keep their stored flags, so no other domain is demoted while copying.
		if((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isDCMigration(handlerInfo.getURI())){
			return row;
		}
		
		AccountsDataObject ado=(AccountsDataObject)handlerInfo.getDataObject();
		
		Integer isPrimary  = (Integer)row.get(Accounts.RESOURCE.DOMAIN.IS_PRIMARY.column());
		if(isPrimary != null && isPrimary == 1)
		{
			row.set(Accounts.RESOURCE.DOMAIN.IS_PRIMARY.column(), isPrimary);
			
			// Fetches every domain of the same account currently flagged primary.
			AccountsProto.Account.Domain[] domains = Accounts.getDomainURI(ado.getIAMAccount().getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1)).build().GETS();
			if(domains != null)
			{
				for(AccountsProto.Account.Domain domain : domains)
				{
					// The incoming row is skipped by a case-insensitive name match, so it stays
					// primary while the rest get IS_PRIMARY 0. Example: saving example.com as
					// primary while Example.org is primary sends a PUT setting Example.org to 0.
					if(!domain.getDomain().equalsIgnoreCase((String)row.get(Accounts.RESOURCE.DOMAIN.DOMAIN.column())))
					{
		                Accounts.getDomainURI(ado.getIAMAccount().getZaid(),domain.getDomain()).PUT(AccountsProto.Account.Domain.newBuilder().setIsPrimary(0).build()); 
					}					
				}	
			}
		}
		return row;
	}
	
	public static Row handleNewDomain(HandlerInfo handlerInfo) throws Exception 
	{
	    AccountsDataObject.IAMAccountDomain ad=new AccountsDataObject.IAMAccountDomain(handlerInfo.getRow());
	    // During migration a verified domain is returned as is, keeping its existing code; an
	    // unverified one falls through and gets a fresh code.
	    if((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isDCMigration(handlerInfo.getURI())){
			Boolean isVerified = ad.getIsVerified();
			if(isVerified != null && isVerified){
				return handlerInfo.getRow();
			}
		}
	    String domainName = ad.getDomain();
        // Requires a dot after the first character: "a.com" is lowercased and given an 8-character
        // code, while ".com" or "localhost" keep their case and get no code.
        if(domainName!=null && domainName.indexOf('.')>0)
        {
	        ad.setVerificationCode(MailUtil.Generator.VerificationCode.generate(8));
	        ad.setDomain(domainName.toLowerCase());
        } 
        // A domain written without IS_VERIFIED (an org's screen name) is unverified.
        if(Boolean.TRUE.equals(ad.getIsVerified()) && ad.getVerificationDate() == null){
        	ad.setVerificationDate(System.currentTimeMillis());
        }
        return ad.getRow();
	}
	
	public static void handleDeleteDomain(HandlerInfo handlerInfo) throws Exception
	{
	    AccountsProto.Account.Domain ad=(AccountsProto.Account.Domain) handlerInfo.getMessage();

	    String domainName = ad.getDomain();
	    if(domainName!=null)
	    {
	        // Removes the account name with the same domain string under the parent account before
	        // the domain itself goes.
	        AgentResource.getAccountNameURI(ad.getParent().getZaid(),domainName).DELETE();
	    }
	}
	
	public static void handlePostDeleteDomain(HandlerInfo handlerInfo) throws Exception
	{
	    AccountsProto.Account.Domain ad=(AccountsProto.Account.Domain) handlerInfo.getMessage();
	    
	    if(ad != null)
	    {
	    	// Runs after the delete, so a count of zero means the last domain was just removed.
	    	long count = Accounts.getDomainURI(ad.getParent().getZaid()).COUNT();
			if(count == 0) 
			{		
				Accounts.PolicyURI policyURI = Accounts.getPolicyURI(ad.getParent().getZaid(), OrgPolicy.Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS);
				AccountsProto.Account.Policy policy = policyURI.GET();
				// Only flips the policy when it is exactly "true"; any other value is left
				// untouched.
				if (policy != null && "true".equals(policy.getPolicyValue())) {
					RestProtoUtil.PUT(policyURI, AccountsProto.Account.Policy.newBuilder().setPolicyKey(OrgPolicy.Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS.getName()).setPolicyValue("false").build());
				}
			}
	    }
	    
	}
	
	public static Object setVerificationDate(HandlerInfo handlerInfo) 
	{
	    Object columnValue = handlerInfo.getColumnValue();
	    // The column value is returned unchanged; only the first verification stamps a date, so
	    // re-verifying keeps the original timestamp.
	    if(columnValue != null && ((Boolean)columnValue)) 
	    {
	    	Long verficationDate = (Long) handlerInfo.getRow().get(Accounts.RESOURCE.DOMAIN.VERIFICATION_DATE.column());
	    	if(verficationDate == null) 
	    	{
	    		handlerInfo.getRow().set(Accounts.RESOURCE.DOMAIN.VERIFICATION_DATE.column(), System.currentTimeMillis());
	    	}
	    }
	    return columnValue;
	}
	
	public static Row checkParentDomainForAlias(HandlerInfo handlerInfo) throws Exception 
	{
		Row row = handlerInfo.getRow();
		
		if((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isDCMigration(handlerInfo.getURI())){
			return row;
		}
		AccountsDataObject ado=(AccountsDataObject)handlerInfo.getDataObject();
		
		String parentDomain  = (String)row.get(Accounts.RESOURCE.DOMAIN.PARENT_DOMAIN.column());
		// An empty parent string counts as no parent, so plain domains skip the lookup.
		if(parentDomain != null && !"".equals(parentDomain))
		{
			AccountsProto.Account.Domain domain = Accounts.getDomainURI(ado.getIAMAccount().getZaid(), parentDomain).GET();
			if(domain == null)
			{
				// Throwing here aborts the write of an alias pointing at a domain the account does
				// not own.
				throw new IAMException(IAMException.IAMErrorCode.OP102);
			}
		}
		return row;
	}
	
	public static void serviceUsageStats(HandlerInfo handlerInfo) throws Exception 
	{
		AccountsDataObject.IAMAccountDomain domain = new AccountsDataObject.IAMAccountDomain(handlerInfo.getRow());
		// Only domains flagged as registered by Zoho are logged; with no current service the name
		// prints as "null".
		if(domain != null && domain.getIsRegisteredByZoho() == 1)
		{
			String seviceName = (Util.getCurrentService() != null) ? Util.getCurrentService().getServiceName() : null;		
			String message = "@@@@@@---Account DomainAPI Service Usage Stats: "+ seviceName +"---@@@@@@";
			LOGGER.log(Level.INFO,message);
		}
	}
}
