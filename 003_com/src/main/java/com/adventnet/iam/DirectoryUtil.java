/*
 * Parses LDAP distinguished names into their parts and converts between LDAP client ids and OAuth
 * client ZIDs, which follow the form orgType-zaaid.clientId. LDAPPrincipal walks a DN's RDNs,
 * accepts only five attribute types, checks each value and collects the client name, user
 * identifier, organization unit, zaaid and a dotted domain. getCurrentLDAPClient combines the
 * pieces: it takes the client id from the current OAuth token's client ZID and the org type and
 * zaaid from the current app account, then asks the directory API for the matching LDAP client.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class DirectoryUtil {
    
    private static final Logger LOGGER = Logger.getLogger(DirectoryUtil.class.getName());
    
    public static class LDAPPrincipal{
        
        private String dn;
        private String emailIdOrUserName;
        private String clientName;
        private String orgUnit;
        private String zaaid;
        private String baseDomain;
        /**
         * Set to true as soon as any cn RDN is seen, whatever else the DN holds.
         */
        private boolean isBindUser = false;
        
        enum LDAPNamingAttribute{
            
            
            CLIENT_NAME("cn"),USER_IDENTIFIER("uid"),ORGANIZATION_UNIT("ou"),APP_ACCOUNT_ID("o"),DOMAIN_NAME("dc");
            
            private String name;
            
            LDAPNamingAttribute(String name){
                this.name = name;
            }
            
            public String getName(){
                return this.name;
            }
            
            /**
             * Matches case-insensitively by linear scan and returns null for an unknown type,
             * which the constructor turns into LDAP006.
             */
            static LDAPNamingAttribute getAttribute(String name){
                for(LDAPNamingAttribute attr : values()){
                    if(attr.getName().equalsIgnoreCase(name)){
                        return attr;
                    }
                }
                return null;
            }
        }
        
        public LDAPPrincipal(String distinguishedName) throws IAMException{
            try {
                LdapName ldapName = new LdapName(distinguishedName);
                baseDomain = "";
                // In LdapName, index 0 is the rightmost RDN, so counting down reads the DN left to
                // right and dc parts append in written order.
                for (int i = ldapName.size()-1; i >= 0; i--)
                {
                    Rdn rdn = ldapName.getRdn(i);
                    String type = rdn.getType();
                    String value = rdn.getValue().toString();
                    // An empty type or value rejects the whole DN.
                    if (!IAMUtil.isValid(type) || !IAMUtil.isValid(value))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.LDAP006);
                    }
                    LDAPNamingAttribute attr = LDAPNamingAttribute.getAttribute(type);
                    if(attr == null)
                    {
                        throw new IAMException(IAMException.IAMErrorCode.LDAP006,"RDN Type not allowed");
                    }
                    switch(attr)
                    {
                        case CLIENT_NAME:
                            // If a type repeats, the later RDN (further right) overwrites the
                            // earlier value, except dc, which accumulates.
                            isBindUser = true;
                            clientName = value;
                            break;
                        case USER_IDENTIFIER:
                            // The uid must pass either the email or the user name check, or
                            // construction fails with U103.
                            if(IAMUtil.isValidEmailId(value) || IAMUtil.isValidUserName(value)) 
                            {
                                emailIdOrUserName=value;
                            }
                            else
                            {
                                throw new IAMException(IAMException.IAMErrorCode.U103);
                            }
                            break;
                        case ORGANIZATION_UNIT:
                            orgUnit=value;
                            break;
                        case APP_ACCOUNT_ID:
                            zaaid = value;
                            break;
                        case DOMAIN_NAME:
                            baseDomain=baseDomain+value;
                            // A dot goes after every dc value except at index 0, so
                            // "uid=a,dc=example,dc=com" yields "example.com".
                            if( i != 0)
                            {
                                baseDomain=baseDomain+".";
                            }
                            break;
                    }
                }
            } catch (InvalidNameException e) {
                LOGGER.log(Level.WARNING, "Invalid LDAP Naming",e);
                // DN syntax errors are logged and reported with the same LDAP006 code as rejected
                // RDNs.
                throw new IAMException(IAMException.IAMErrorCode.LDAP006);
            }
            // The DN is kept only after every RDN was accepted, and toString returns it unchanged.
            this.dn = distinguishedName;
        }

        public String getEmailid(){
            return emailIdOrUserName;
        }

        public String getClientName(){
            return clientName;
        }

        public String getOrganizationUnit(){
            return orgUnit;
        }

        public String getZaaid(){
            return zaaid;
        }

        public String getDomainName(){
            return baseDomain;
        }

        public boolean isBindUserNamingType() {
            return isBindUser;
        }

        @Override
        public String toString(){
            return dn;
        }
    }
    
    // OAuth client ZID has the form orgType-zaaid.ldapClientId
    public static String getLDAPClientIDFromOAuthClient(String clientZID){
        
        if(IAMUtil.isValid(clientZID))
        {
            // Splits on a literal dot, so "1-123.abc" gives "abc"; with more than one dot only the
            // second part is returned, and with no dot the result is null.
            String[] splits = clientZID.split("\\.");
            if(splits.length >= 2){
                return splits[1];
            }
        }
        return null;
    }
    
    public static String getOAuthClientZIDFromLDAPClient(LDAPClient ldapClient){
        if(ldapClient != null){
            return getOAuthClientZIDFromLDAPClient(ldapClient.getOrgType(),ldapClient.getZaaid(),ldapClient.getClientID());
        }
        return null;
    }
    
    public static String getOAuthClientZIDFromLDAPClient(int orgType,String zaaid,String clientId){
        // For orgType 1, zaaid "123" and clientId "abc" this gives "1-123.abc".
        return orgType + "-" + zaaid +"."+clientId;
    }
    
    public static LDAPClient getCurrentLDAPClient(){
        // Returns null unless the token type is LDAP_AUTH and both an OAuth token and an app
        // account are present.
        if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.LDAP_AUTH && AccountsUtil.getCurrentOAuthToken() != null && IAMUtil.getCurrentAppAccount() != null)
            {
                try {
                    String ldapClientId = getLDAPClientIDFromOAuthClient(AccountsUtil.getCurrentOAuthToken().getClientZID());
                    int orgType = IAMUtil.getCurrentAppAccount().getOrgType();
                    String zaaid = IAMUtil.getCurrentAppAccount().getZaaid();
                    return IAMProxy._getIAMInstance().getDirectoryAPI().getLDAPClient(orgType,zaaid, ldapClientId);
                } catch (IAMException ex) {
                // Directory lookup failures are logged and produce null instead of propagating.
                LOGGER.log(Level.WARNING,"Exception when fetching current ldap client",ex);
            }
        }
        return null;
    }
    
}
