/*
 * Binds app-account context from the request path into thread-local values for requests outside
 * "/oauthapp/v1/", and checks that a signed-in user belongs to that app account. The third path
 * segment is Base64 text of the form "orgType.appAccountId", and later segments optionally give
 * the app id and client zid. The static getters let downstream code read these values during the
 * chain. The finally block then clears them along with the thread credentials.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OIDCFilter implements Filter
{
   private static final Logger LOGGER = Logger.getLogger(OIDCFilter.class.getName());
   
   private static final String ORGTYPE = "orgType";
   private static final String APPACCOUNTID = "appaccountId";
   private static final String APPID = "appId";
   private static final String CLIENTZID = "clientZid";
   private static final String ORGID = "orgID";
    
    public void destroy() 
    {
       // do nothing 
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
      
        try
        {
            // Splitting on "/" gives an empty first element, so "/a/M/b/A/c/Z" yields M, A and Z
            // at indexes 2, 4 and 6; the length must exceed 4 or 6 before those are read.
            String uri = request.getRequestURI().substring(request.getContextPath().length());
            if(!uri.startsWith("/oauthapp/v1/"))
            {
            	String[] uriSplit = uri.split("/");
            	
                String appAccountMeta = uriSplit[2]; 
                String metaInfo = new String (CodecUtil.BASE64_DECODE(appAccountMeta) );
                // The decoded text is split on dots: the first part must parse as an integer org
                // type, and the second is the app account id.
                String[] metaSplit = metaInfo.split("\\.");
                int orgType = Integer.parseInt(metaSplit[0]);
                String appAccountId = metaSplit[1];
                String zaid = RestProtoUtil.getZAIDFromZAAID(appAccountId);
                // Org type, app account id and org id are stored only when an org id can be
                // derived; the app id and client zid below are stored regardless.
                if(Util.isValid(zaid))
                {
                    setIntoThreadLocal(ORGTYPE, orgType);
                    setIntoThreadLocal(APPACCOUNTID, appAccountId);
                    setIntoThreadLocal(ORGID, zaid);
                }
                
				if(uriSplit.length > 4)
				{
                    String appId = uriSplit[4];
                    setIntoThreadLocal(APPID, appId);
				}
                if(uriSplit.length > 6)
                {
                    String clientZid = uriSplit[6];
                    setIntoThreadLocal(CLIENTZID, clientZid);
                }
                    
                User user = IAMUtil.getCurrentUser();
                if(user != null)
                {
                        // For a signed-in user, both the app account and the membership are
                        // fetched. A null account fails the request with AA120; otherwise both
                        // become the thread's current app account.
                        AppAccount appAccount  = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(appAccountId), user.getZUID()); 
                                AccountMember accountMember = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(appAccountId), user.getZUID());
                                if(appAccount == null)
                                {
                                        LOGGER.log(Level.INFO, "User does not belong to app account");
                                        throw new IAMSecurityException(IAMException.IAMErrorCode.AA120.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
                                }
                                IAMUtil.setCurrentAppAccount(appAccount, accountMember);
                }
            }
            chain.doFilter(request, response);
        }
        catch (ResourceException e)
        {
            // Resource errors from the lookups are rethrown as security exceptions carrying the
            // same error code.
            throw new IAMSecurityException(e.getErrorCodeObj().getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        }
        finally
        {
            // Thread-locals are reset and credentials cleared after every request, including
            // failed ones.
            clearThreadLocal();
            IAMUtil.cleanupThreadCredentials();
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
         // do nothing
    }

    /* 
     *    Helper methods    *
     */
    
    
    public static void setIntoThreadLocal(String name,Object id)
    {
        ThreadLocalObjects.addToThreadLocal(name, id);
    }

    public static String getAppAccountId()
    {
        return (String)ThreadLocalObjects.getThreadLocal(APPACCOUNTID);
    }

    public static String getAppId()
    {
        return (String)ThreadLocalObjects.getThreadLocal(APPID);
    }

    public static String getClientZid()
    {
        return (String)ThreadLocalObjects.getThreadLocal(CLIENTZID);
    }

    public static String getZOID()
    {
        return (String)ThreadLocalObjects.getThreadLocal(ORGID);
    }
    
    /**
     * Unboxes the stored Integer, so it throws NullPointerException when no org type is stored,
     * e.g. after clearThreadLocal.
     */
    public static int getOrgType()
    {
        return (Integer)ThreadLocalObjects.getThreadLocal(ORGTYPE);
    }
    
    /**
     * Sets each key to null instead of removing it, so the String getters return null afterward.
     */
    public static void clearThreadLocal()
    {
        setIntoThreadLocal(APPACCOUNTID, null);
        setIntoThreadLocal(APPID, null);
        setIntoThreadLocal(CLIENTZID, null);
        setIntoThreadLocal(ORGID, null);
        setIntoThreadLocal(ORGTYPE, null);
    }
}
