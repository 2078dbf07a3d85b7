/*
 * Serves a PNG logo or profile image for a user, group, org, app account, service org, SAML org or
 * unified group. doGet finds the target id from the "ID" parameter, the current user or the
 * "domain" parameter. It builds a PhotoUtil.PhotoRequestInfo from the request, picks a size, and
 * answers a conditional request with 304 when the photo's last-modified time allows it. Otherwise
 * it checks view permission and photo existence, then reads the bytes from the PHOTO memcache or
 * from CSPersistenceAPIImpl. When no photo is available it sends 204 or 403, or a default image
 * read from the web app, which is kept in the static fileCache.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.RESTUtil;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Download extends HttpServlet
{
    private static final long serialVersionUID = 7167047199758294854L;
    /**
     * Pixel limits used by getFileSizeType when the size comes from "height" and "width" instead
     * of "fs".
     */
    private static final int THUMBNAIL_HEIGHT = 120;
    private static final int THUMBNAIL_WIDTH = 120;
    private static final int STAMPSIZE_HEIGHT = 30;
    private static final int STAMPSIZE_WIDTH = 30;
    private static final Logger LOGGER = Logger.getLogger(Download.class.getName());
    
    /**
     * Default image bytes keyed by their real file path, filled lazily by getDefaultPhoto; no code
     * here removes entries.
     */
    public static HashMap<String,byte[]> fileCache = new HashMap<String,byte[]>();
    ServletContext context = null;
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        context = config.getServletContext();
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        doGet(req, res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        res.setContentType("image/png");
        String userid = req.getParameter("ID");
        String parentZid = req.getParameter("ParentZID");
        try
        {

            if (IAMUtil.isValid(userid))
            {
                // Round-trips the id through Long, so "007" becomes "7". A non-numeric id throws,
                // and the catch below keeps the raw string because it is not null.
                userid = "" + Long.valueOf(userid);
            }
            else if (IAMUtil.getCurrentUser() != null)
            {
                userid = IAMUtil.getCurrentUser().getZuid();
            }
        }
        catch (Exception exp)
        {
            try
            {
                userid = (userid != null) ? (userid)
                        : (IAMUtil.getCurrentUser().getZuid());
            }
            catch (Exception e)
            {
                LOGGER.log( Level.WARNING , "Exception while getting user ID : " + userid, e );
            }
        }
        String fileType = req.getParameter("t");
        String domainName = req.getParameter("domain");
        // Runs only when neither the ID parameter nor the current user supplied an id; the org's
        // ZOID stands in for it and the type is forced to "org".
        if(!Util.isValid(userid) && Util.isValid(domainName))
        {
        	//Without an ID the org logo is looked up by the domain name
        	try
        	{
        		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainName); 
        		if (orgDomain != null)
        		{
        			userid = String.valueOf(orgDomain.getZOID());
        		}
        	}
        	catch(Exception e)
        	{
        		LOGGER.log( Level.WARNING , "Exception while getting Org ID from domain : " + domainName, e );
        	}
        	fileType = "org";
        }
        PhotoUtil.PhotoRequestInfo info = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(req.getParameter("ot")), userid, PhotoUtil.PhotoRequestInfo.getFileType(fileType), parentZid);
        info.setAPI(Boolean.parseBoolean(req.getParameter("API"))).setNoData(Boolean.parseBoolean(req.getParameter("nodata")));
        // A service-org logo cannot be resolved without the "ot" org type, so the request is
        // rejected with 400.
        if (info.getType() == PhotoUtil.Type.SERVICEORG && info.getOrgType() == -1)
        {
            LOGGER.log(Level.WARNING, "ServiceOrgType is must to view ServiceOrg logo");
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        
        int height = IAMUtil.getInt(req.getParameter("height"));
        int width = IAMUtil.getInt(req.getParameter("width"));
        // An explicit "fs" value takes precedence over the height and width.
        info.setSize( getFileSizeType(req.getParameter("fs"), height, width) );
        if(info.getSize() == PhotoUtil.Size.FAVICON && !info.getType().isFaviconSupported())
        {
            throw new IllegalArgumentException("Favicon is not supported for "+ info.getType() +" photo");
        }
        
        // Names the download after type and size, for example "user-thumbnail.png" for a USER
        // photo at THUMBNAIL size.
        res.setHeader("Content-Disposition","attachment;filename=\""+info.getType().name().toLowerCase()+"-"+info.getSize().name().toLowerCase()+".png\"");
        // Drops milliseconds because HTTP dates carry whole seconds; for example 1700000123456
        // becomes 1700000123000, so it can match the If-Modified-Since value sent back by the
        // client.
        long lastModified = (getLastModifiedTime(info) / 1000) * 1000;
        res.setDateHeader("Last-Modified", lastModified);
        res.setHeader("Cache-Control", "max-age="+(int)60+", must-revalidate");
        long imsince = req.getDateHeader("If-Modified-Since");
        boolean isAllowedToView = isAllowedToView(info);
        // A 304 is sent only to callers allowed to view, so a cached copy is never revalidated for
        // someone who is denied.
        if (isAllowedToView && lastModified != -1 && imsince >= lastModified)
        {
            res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }

        boolean isAPI = info.isAPI();
        BufferedImage image = null;
        try
        {
            // Denied API callers get 403, while denied browser callers get the default image with
            // the normal status.
            if (!isAllowedToView)
            {
                if(isAPI)
                {
                    res.setStatus(HttpServletResponse.SC_FORBIDDEN);
                }
                else
                {
                    res.getOutputStream().write(getDefaultPhoto(info));
                }
                return;
            }
            byte[] file = null;
            int fileSizeType = info.getSize().fileSizeType;
            if (!isPhotoExist(info))
            {
                file = null;
            }
            else
            {
                // A cache miss reads the photo from the database and stores the result. A cached
                // null marker means the photo is already known to be absent and skips the
                // database.
                if(BeanProxy.isCacheEnabled())
                {
                    file = MemCacheUtil.getCache(MemCacheConstants.PHOTO).getBytes(MemCacheConstants.getPhotoKey(info.getZid(),fileSizeType));
                    if ( file == null )
                    {
                        // get data from DB
                        // store it to cache
                        file = CSPersistenceAPIImpl.getPhoto(info, null);
                        MemCacheInternalUtil.addPhoto(info.getZid(), fileSizeType, file);
                    }
                    else if (MemCacheUtil.isNullValue(file))
                    {
                        file = null;
                    }
                }
                else
                {
                    file = CSPersistenceAPIImpl.getPhoto(info, null);
                }
            }
            // A missing photo gives 204 to API and nodata callers; everyone else receives the
            // default image.
            if (file == null)
            {
                if( isAPI || info.isNoData() )
                {
                    res.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    return;
                }
                else
                {
                    file = getDefaultPhoto(info);
                }
            }
            // With nodata set and a photo found, only a 200 status is sent and no body.
            if (info.isNoData() && file != null)
            {
                // photo exists
                res.setStatus(HttpServletResponse.SC_OK);
            }
            else
            {
                res.getOutputStream().write(file);
            }
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
        finally
        {
            if (image != null)
            {
                image.flush();
            }
        }
    }

	private byte[] getDefaultPhoto( PhotoUtil.PhotoRequestInfo info ) throws Exception
	{
		FileInputStream fis = null;
		try
		{
			// ACCOUNT photos share the "org" default image; the path combines type and the size's
			// fileSizeType, for example "user_<fileSizeType>.png".
			String filetype = ( info.getType() == PhotoUtil.Type.ACCOUNT ) ? "org" : info.getType().name().toLowerCase();
			String fileName = context.getRealPath("/v2/components/images/"+ filetype +"_"+info.getSize().fileSizeType+".png");
			LOGGER.log(Level.FINE, "The default file given is {0}", fileName);
			byte[] data = fileCache.get(fileName);
			// The file is read once per path, and later calls return the same array from
			// fileCache.
			if( data == null )
			{
			    fis = new FileInputStream(fileName);
			    data = new byte[fis.available()];
			    fis.read(data);
    			fileCache.put(fileName,data);
			}
			return data;
		}
		finally
		{
			RESTUtil.safeClose(fis);
		}
	}

    /**
     * Named sizes win first, and "thumb" and "thumbnail" are treated alike. Otherwise both values
     * at -1 give MEDIUM, both under 30 give STAMP, and both under 120 give THUMBNAIL. For example
     * 25x25 gives STAMP, 100x100 gives THUMBNAIL, and -1x200 gives MEDIUM because the width fails
     * both limits.
     */
    private PhotoUtil.Size getFileSizeType(String fileSizeType, int height, int width)
    {
        if ("thumb".equals(fileSizeType) || "thumbnail".equals(fileSizeType))
        {
            return PhotoUtil.Size.THUMBNAIL;
        }
        else if ("stamp".equals(fileSizeType))
        {
            return PhotoUtil.Size.STAMP;
        }
        else if ("normal".equals(fileSizeType))
        {
            return PhotoUtil.Size.MEDIUM;
        }
        else if ("favicon".equals(fileSizeType))
        {
            return PhotoUtil.Size.FAVICON;
        }
        else if ("medium".equals(fileSizeType))
        {
            return PhotoUtil.Size.MEDIUM;
        }
        else if (height == -1 && width == -1)
        {
            return PhotoUtil.Size.MEDIUM;
        }
        else if (height < STAMPSIZE_HEIGHT && width < STAMPSIZE_WIDTH)
        {
            return PhotoUtil.Size.STAMP;
        }
        else if (height < THUMBNAIL_HEIGHT && width < THUMBNAIL_WIDTH)
        {
            return PhotoUtil.Size.THUMBNAIL;
        }
        else
        {
            return PhotoUtil.Size.MEDIUM;
        }
    }
    
    /**
     * Returns the photo timestamp in milliseconds, or -1 when there is none or the lookup fails.
     * With caching on, a miss loads the timestamp from the database and caches it as a string, and
     * a cached null marker gives -1.
     */
    public static long getLastModifiedTime( PhotoUtil.PhotoRequestInfo info )
    {
        try
        {
            if(BeanProxy.isCacheEnabled())
            {
                String time = (String) MemCacheUtil.getCache(MemCacheConstants.PHOTO).get(MemCacheConstants.getPhotoKeyForLastModifiedTime(info.getZid()));
                if(time == null)
                {
                    Long l = CSPersistenceAPIImpl.getPhotoTimestamp(info);
                    time = l!=null ? l.toString() : null;
                    MemCacheInternalUtil.putString(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKeyForLastModifiedTime(info.getZid()), time);
                    return l==null ? -1 : l.longValue();
                }
                else if(MemCacheUtil.isNullValue(time))
                {
                    return -1;
                }
                else
                {
                    return Long.parseLong(time);
                }
            }
            else
            {
                Long l = CSPersistenceAPIImpl.getPhotoTimestamp(info);
                return l == null ? -1 : l.longValue();
            }
        }
        catch( IAMException e )
        {
            // A cache that is not yet initialised is passed to MemCacheUtil.cacheNotInited instead
            // of being logged as a warning.
            if( e.getErrorCodeObj() == IAMException.IAMErrorCode.CACHE_NOT_INITED )
            {
                MemCacheUtil.cacheNotInited(e);
            }
            else
            {
                LOGGER.log(Level.WARNING,"",e);
            }
        }
        catch (Exception e)
        {
            LOGGER.log( Level.WARNING , "Exception while getting last modified time. PhotoInfo : " + info, e);
        }
        return -1;
    }

    /**
     * Only USER photos are restricted, and every other type is viewable. A photo view permission
     * of 4 lets anyone view, even with no signed-in user. Otherwise a signed-in user is required,
     * and the permission (0 when there is no preference) decides the rest.
     */
    public boolean isAllowedToView( PhotoUtil.PhotoRequestInfo info )
    {
        if( info.getType() != PhotoUtil.Type.USER )
        {
            return true;
        }
        long zuid = IAMUtil.getLong(info.getZid());
        if ( zuid == -1 )
        {
            return false;
        }
        try
        {
            UserPreference userPreference  = Util.USERAPI.getUserPreference(zuid);
            int viewPermission = (userPreference != null) ? userPreference.getPhotoViewPermission() : 0;
            if (viewPermission == 4)
            {
                return true;
            }

            if( IAMUtil.getCurrentUser() == null  )
            {
                return false;
            }

            // Values 0 and 2 allow only the photo's owner; the owner is also always allowed
            // whatever the value.
            if (viewPermission == 0 || IAMUtil.getCurrentUser().getZUID() == zuid || viewPermission == 2)
            {
                return IAMUtil.getCurrentUser().getZUID() == zuid;
            }

            // Value 1 allows any user in the same org as the photo's owner.
            if (viewPermission == 1)
            {
                return IAMUtil.getCurrentUser().getZOID() == IAMProxy._getIAMInstance().getUserAPI().getZOID(zuid);
            }

            // Any other value allows every signed-in user.
            return IAMUtil.getCurrentUser() != null;

        }
        catch (IAMException ex)
        {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    /**
     * Asks the API for the photo's type whether a photo or logo exists; an unknown type or any
     * exception counts as no photo, which leads doGet to send the default image or 204.
     */
    private boolean isPhotoExist(PhotoUtil.PhotoRequestInfo info)
    {
        try
        {
            PhotoUtil.Type type = info.getType();
            long zid = IAMUtil.getLong(info.getZid());
            switch (type)
            {
                case USER:
                    return Util.USERAPI.isUserPhotoExist(zid);

                case GROUP:
                    return Util.GROUPAPI.isGroupLogoExists(zid);
                    
                case ACCOUNT:
                    return Util.ORGAPI.isOrgLogoExist(zid);

                case APPACCOUNT:
                    String zaaid = String.valueOf(zid);
                    String zaid = PhotoUtil.getZAID(info);
                    
                    if( zaid != null )
                    {
                        AccountsProto.Account.AppAccount.AppAccountLogo appAccountLogo = Accounts.getAppAccountLogoURI( zaid, zaaid).GET();
                        return appAccountLogo != null;
                    }
                    return false;

                case SERVICEORG:
                	return Util.serviceOrgAPI.isServiceOrgLogoExist(info.getOrgType(), zid);
                	
                case SAMLORG:
                	// Without an org type, a SAML org logo is checked as an app-account SAML logo;
                	// with one, the service-provider logo is checked instead.
                	if(info.getOrgType() == -1)
                	{
                		return Util.appAccountAPI.isSamlAppLogoExist(info.getParentZid(), info.getZid());
                	}
                	else
                	{
                		return !(Util.appAccountVOAPI.getServiceProviderLogo(info.getOrgType(), info.getParentZid(), info.getZid()) == null);
                	}
                	
                case UNIFIEDGROUP:
                    return Util.unifiedGroupAPI.isGroupLogoExists(String.valueOf(zid));

                default:
                    LOGGER.log(Level.INFO, "requested photo type {0} does not match", info.getType());
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }
}
