/*
 * Serves photo and logo uploads over HTTP, with GET and POST running the same flow. The request
 * path picks the branch: "/update/logo" creates or deletes an organisation or app-account logo
 * resource, while every other path checks access, refuses work in migration or read-only mode, and
 * then either crops the stored normal-size photo or reads the first uploaded multipart file. An
 * uploaded file is checked for size and pixel area, turned by any orientation transform, and its
 * bytes are stored through the persistence layer. API callers get plain "SUCCESS:"/"FAILURE:"
 * text, browser uploads get a small script that calls into the parent page, and the one input
 * stream opened along the way is closed in the finally block.
 */
package com.adventnet.zoho;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.PhotoResource;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.photo.servlet.PhotoConverterUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.URI;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class Upload extends HttpServlet
{

    private static final long serialVersionUID = 8147153181860657030L;

    static final Logger logger = Logger.getLogger(Upload.class.getName());

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    /**
     * Delegates to doGet so both verbs share one handler; the multipart items are read from a
     * request attribute, not from the body, so the verb does not change how the file is found.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        doGet(req,res);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Parsed before the try block so the catch block can choose the response format;
        // parseBoolean gives false for a missing value or anything other than "true" in any case.
        boolean isAPI = Boolean.parseBoolean(req.getParameter("API"));
        InputStream is = null;
        try
        {
            req.setCharacterEncoding("UTF-8");
            // The content type with its charset is set before any writer is obtained, so every
            // later getWriter call writes UTF-8.
            res.setContentType("text/html;charset=UTF-8");
            boolean jcrop = Boolean.parseBoolean(req.getParameter("jcrop"));
            boolean isCurrentPhoto = Boolean.parseBoolean(req.getParameter("currentphoto"));
            // Path relative to the servlet context, e.g. context "/accounts" and request
            // "/accounts/update/logo" give "/update/logo".
            String uri = req.getRequestURI().substring(req.getContextPath().length());
            if("/update/logo".equals(uri)){
            	int type = IAMUtil.getInt(req.getParameter("type"));
                long zid=IAMUtil.getLong(req.getParameter("zid"));
                boolean isDelete=Boolean.parseBoolean(req.getParameter("isdel"));
            	try{
            		// Prints "SUCCESS" when updateLogo returns true, "NoLogo" when it returns
            		// false, and the exception message when it throws.
            		res.getWriter().print(updateLogo(type,zid,isDelete)?"SUCCESS":"NoLogo");
                }catch (Exception e) {
                	res.getWriter().print(e.getMessage());
            	}
            	return;
            }
            else if("/api/photoupload".equalsIgnoreCase(uri)||"/mobileupload".equalsIgnoreCase(uri)){
                // A request that already has a current ticket counts as authenticated; otherwise a
                // "ticket" parameter is honoured only when the configuration flag is on and the
                // caller has a private IP.
                boolean isUserAuthenticated = IAMUtil.getCurrentTicket()!=null;
                if (!isUserAuthenticated && Util.isValid(req.getParameter("ticket")) && AccountsConfiguration.ENABLE_PHOTO_UPLOAD_ISCTICKET_ACCESS.toBooleanValue() && IAMUtil.isPrivateIP(req.getRemoteAddr())) {
                    String reqTicket = req.getParameter("ticket");
                    User user = null;
                    // Tickets longer than 32 characters are resolved as user tickets; shorter ones
                    // are looked up as ISC tickets and mapped to a user by ZUID, e.g. a
                    // 40-character value goes to getTicketUser.
                    if(reqTicket.length() > 32) {
                        user = Util.USERAPI.getTicketUser(reqTicket);
                    } else {
                        ISCTicket iscTicket = getISCTicket(reqTicket);
                        if(iscTicket!=null){
                            user = Util.USERAPI.getUserFromZUID(String.valueOf(iscTicket.getZUID()));
                        }else {
                            // Only the masked form of the ticket reaches the log.
                            String ticketReferer = TicketManager.maskTicket(reqTicket);
                            logger.log(Level.INFO, "API_FAILURE: Requested invalid ISCTicket {0} to upload photo", ticketReferer);
                        }
                    }
                    if (user != null) {
                        // Setting the current user lets the later getCurrentUser calls (fallback
                        // ID, crop permission lookup) see this user.
                        IAMUtil.setCurrentUser(user);
                        isUserAuthenticated = true;
                    }
                }
                if(!isUserAuthenticated){
                    if(isAPI){
                        res.getWriter().println("FAILURE:Not authorized");
                    } else {
                        printErrorResponse(res,I18NUtil.getMessage("IAM.RESERVE.UNAUTHORIZED.ACCESS"));
                    }
                    return;
                }
            }
            else if(IAMUtil.GET_TOKENPAIR_COOKIE(req,true)==null && !IAMUtil.isPrivateIP(req.getRemoteAddr())){
            	if(isAPI){
            		res.getWriter().println("FAILURE:Not authorized");
            	}else{
            		printErrorResponse(res,I18NUtil.getMessage("IAM.RESERVE.UNAUTHORIZED.ACCESS"));
            	}
           		return;
            }
        	// Migration and read-only modes are checked after authentication and before any photo
        	// is read or written.
        	if(Util.isMigrationMode()) {
        		if(isAPI){
        			res.getWriter().println("FAILURE:Temporarily Unavailable");
        		}else{
        			printErrorResponse(res,I18NUtil.getMessage("IAM.ERROR.REMOTE_SERVER_ERROR"));
        		}
            	return;
            }
            if(Util.isReadOnlyMode()){
               if(isAPI){
               	res.getWriter().println("FAILURE:Operation not allowed in Read-Only mode");
               }else{
               	printErrorResponse(res, I18NUtil.getMessage("IAM.WRITEOPERATION.NOT.ALLOWED"));
               }
               return;
            }
            // This request value is the final permission only when no override below applies; user
            // photos take it from the stored preference in the upload branch, and from it as well
            // when the current photo is cropped.
            int photoViewPermission = IAMUtil.getInt(req.getParameter("photoViewPermission"));
            String userid = req.getParameter("EID");
            if(Util.isValid(userid)) {
                try {
                    // An encrypted EID wins over a plain ID; a decryption failure is rethrown and
                    // ends in the outer catch, which answers with the general error.
                    userid = CryptoUtil.decryptWithSalt("photo", userid, ":", false);
                } catch (Exception exp) {
                    throw new ServletException(exp);
                }
            } else {
                userid = req.getParameter("ID");
                userid = (userid != null) ? userid : IAMUtil.getCurrentUser().getZuid();
            }
            int photoOrgType = IAMUtil.getInt(req.getParameter("pot"));
            // "pot" is preferred and "ot" is read only when "pot" yields -1.
            if(photoOrgType == -1) {
                photoOrgType = IAMUtil.getInt(req.getParameter("ot"));
            }
            PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(photoOrgType, userid, PhotoUtil.PhotoRequestInfo.getFileType(req.getParameter("t")), req.getParameter("ParentZID")).setAPI(isAPI);
            
            String fs = req.getParameter("fs");
            if(fs != null) {
                // The size name is upper-cased for valueOf, so "normal" becomes NORMAL; an unknown
                // name throws, and the outer catch answers with the general error.
                photoRequestInfo.setSize(PhotoUtil.Size.valueOf(fs.toUpperCase()));
            }
            
            if(!PhotoResource.checkPermission(photoRequestInfo)) {
            	if(isAPI){
            		res.setStatus(HttpServletResponse.SC_FORBIDDEN);
            		res.getWriter().println("FAILURE:Not authorized");
            	}else{
            		printErrorResponse(res,I18NUtil.getMessage("IAM.RESERVE.UNAUTHORIZED.ACCESS"));
            	}
                return;
            }
            long size = -1;
            // 7000*7000 is 49,000,000, which fits in int before widening; width and height are
            // multiplied as long, so e.g. 7000x7000 is rejected while 6999x7000 (48,993,000)
            // passes, and a zero or negative product is rejected too.
            long DEFAULT_MAX_IMAGE_AREA_IN_PIXELS = 7000*7000;
            if(jcrop)
            {
               byte[] file = null;

               ImageReader reader = null;

               // Cropping works on the already stored NORMAL-size photo; the pixel-area check runs
               // only when ImageIO yields a stream and at least one reader for it, and reads just
               // the first image's dimensions.
               file = CSPersistenceAPIImpl.getPhoto(photoRequestInfo, PhotoUtil.Size.NORMAL);
               ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(file));
               if (stream != null) {
                   Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                   if (readers.hasNext()) {
                       reader = readers.next();
                       reader.setInput(stream, true, true);
                       long wd = reader.getWidth(0);
                       long hd = reader.getHeight(0);
                       if (wd*hd <=0 || wd*hd >= DEFAULT_MAX_IMAGE_AREA_IN_PIXELS) {
                           printErrorResponse(res,I18NUtil.getMessage("IAM.ERROR.PHOTO.PIXEL.FLOOD"));
                           return;
                       }
                   }
               }

               // The crop box comes from required integer parameters; a missing or non-numeric
               // value throws NumberFormatException, answered by the outer catch.
               int h1 = Integer.parseInt(req.getParameter("h"));
               int w1 = Integer.parseInt(req.getParameter("w"));
               int x1 = Integer.parseInt(req.getParameter("x"));
               int y1 = Integer.parseInt(req.getParameter("y"));
               if(isCurrentPhoto && photoRequestInfo.getType() == PhotoUtil.Type.USER && file != null)
               {
                   UserPreference userPreference = Util.USERAPI.getUserPreference(IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
                   // When the current user's own photo is cropped, the permission comes from that
                   // user's preference, or 0 if there is none.
                   photoViewPermission = userPreference == null ? 0 : userPreference.getPhotoViewPermission();
               }
               // If no stored photo exists the stream stays null, so getAsBytes returns null and
               // the invalid-image-format reply is sent.
               if(file != null) is = PhotoConverterUtil.getCropedImageFile(h1,w1,x1,y1,file);
            }
            else
            {
                List<UploadedFileItem> items = (List<UploadedFileItem>)req.getAttribute("MULTIPART_FORM_REQUEST");
                Iterator<UploadedFileItem> iterator = items.iterator();// only the first uploaded file is used
                if(iterator.hasNext()){
                	UploadedFileItem item = (UploadedFileItem)iterator.next();
                	// Kept in the outer variable so the API reply can echo it; it stays -1 for
                	// crops and when no file was uploaded.
                	size = item.getFileSize();
                    req.setAttribute("file.content.type",item.getDetectedContentType());
                	if(size>AccountsConfiguration.MAX_ALLOWED_PHOTO_SIZE.toLongValue()){
                		if(isAPI){
                			printErrorResponse(res, I18NUtil.getMessage("IAM.UPLOAD.NOTE2",10));
                			res.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
                		}else{
                			printErrorResponse(res, I18NUtil.getMessage("IAM.UPLOAD.NOTE2",10));
                		}
                		return;
                	}
                	logger.log(Level.FINE, "The size of the file being uploaded is {0}", size);
                    BufferedImage bimage = null;
                    // The file is decoded once only to read its dimensions for the pixel-area
                    // check.
                    BufferedImage bufimage = PhotoConverterUtil.createBufferedImage(new FileInputStream(item.getUploadedFile()));
                   
                    long wd = bufimage.getWidth();
                    long hd = bufimage.getHeight();
                    if ((wd*hd <=0) || (wd*hd >= DEFAULT_MAX_IMAGE_AREA_IN_PIXELS)) {
                        printErrorResponse(res, I18NUtil.getMessage("IAM.ERROR.PHOTO.PIXEL.FLOOD"));
                        return;
                    }
                    File imgfile = item.getUploadedFile();
                    // getType returns 0 (TYPE_IDENTITY) for an identity transform, so only a real
                    // orientation change makes the image get transformed and re-encoded; otherwise
                    // the uploaded bytes are stored unchanged.
                    AffineTransform transform = PhotoConverterUtil.getAffineTransform(imgfile);
                    int transformtype = 0;
                    if(transform != null)
                    {
                        transformtype = transform.getType();
                    }
                    if (transformtype != 0 )
                    {
                        bimage = null;
                        if (transform != null)
                        {
                            bimage = PhotoConverterUtil.transformImage(bufimage, transform);
                        }
                        else
                        {
                            bimage = bufimage;

                        }
                        is = PhotoConverterUtil.convertPhoto(bimage);
                    }
                    else
                    {
                        is = new FileInputStream(item.getUploadedFile());
                    }
                }
                if(photoRequestInfo.getType() == PhotoUtil.Type.USER) {
                    UserPreference userPreference = Util.USERAPI.getUserPreference(IAMUtil.getLong(photoRequestInfo.getZid()));
                    // For user photos the stored preference wins; -1 is used when there is no
                    // preference or its permission is 0.
                    photoViewPermission = userPreference != null && userPreference.getPhotoViewPermission() != 0 ? userPreference.getPhotoViewPermission() : -1;
                }
            }
            boolean updated = false;
        	// The whole crop or upload stream is read into memory here; a null stream gives a null
        	// array and skips the upload.
        	byte[] pngArray = getAsBytes(is);
            String i18nMsg = "IAM.ERROR.INVALID.IMAGEFORMAT";
        	if(pngArray != null){
        		try{
        			// An IAMException from storing is only logged and leaves updated false, so the
        			// caller sees the invalid-image-format message.
        			updated = CSPersistenceAPIImpl.uploadProfilePhoto(photoRequestInfo, pngArray, photoViewPermission, isCurrentPhoto);
        		}catch(IAMException ie){
        			logger.log(Level.WARNING, "Upload unsupported Image Error :: ",ie);
        		}
        	}
            if(!updated){
            	if(isAPI){
            		res.getWriter().println("FAILURE:"+I18NUtil.getMessage(i18nMsg));
            	}else{
            		printErrorResponse(res,I18NUtil.getMessage(i18nMsg));
            	}
            	return;
            }
            // After a user photo is stored, the user's image URL is set to the contacts server's
            // "/file?ID=<zid>", using https when the request came over https; a failure here is
            // logged and the upload is still reported as successful.
            if(photoRequestInfo.getType() == PhotoUtil.Type.USER) {
            	try {
                    boolean isSecure = "https".equals(req.getScheme());
                    String url = IAMProxy.getContactsServerURL(isSecure)+"/file?ID="+photoRequestInfo.getZid();
            		AccountsSetup.getInstance().setUserImage(photoRequestInfo.getZid(), url);
                } catch (Exception ie) {
                    logger.log(Level.WARNING, null, ie);
            	}
            }

            // API callers get 201 and the size, e.g. a 20480-byte file gives "SUCCESS:20480";
            // crops get "success"; browser uploads get a script that calls parent.showPhoto and,
            // if that throws outside Opera and IE, first sets document.domain to the hostname
            // minus its first label (e.g. "a.b.c" becomes "b.c") and then retries.
            if(isAPI){
            	res.setStatus(HttpServletResponse.SC_CREATED);
            	res.getWriter().println("SUCCESS:"+size);
            }else if(jcrop){
            	res.getWriter().print("success");
            }
            else
            {
                res.getWriter().println("<script>try{parent.showPhoto(\"u\");}catch(e){var opera_browser=(((navigator.userAgent).indexOf(\"Opera\")!=-1));var ie_browser = !opera_browser && /msie/i.test(navigator.userAgent);if(!opera_browser && !ie_browser){var dd = location.hostname;if(dd.indexOf(\".\") != -1) {document.domain = dd.substring(dd.indexOf(\".\")+1,dd.length);}} parent.showPhoto(\"u\");}</script>");
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Error while uploading photo ::: ", e);
            if(isAPI){
            	res.getWriter().println("FAILURE:"+I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }else{
            	printErrorResponse(res,I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        finally
        {
            // Closes whichever stream was opened for cropping, transforming or raw reading; a
            // close failure is only logged, since the response is already written.
            if(is!=null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Error while closing input stream in the end ::: ", e);
                }
            }
        }
    }

    /**
     * The message is encoded for JavaScript before it is embedded in both calls to
     * parent.showUplloadPhotoError, which uses the same document.domain fallback as the success
     * script.
     */
    private static void printErrorResponse(HttpServletResponse response,Object obj) throws IOException{
        response.getWriter().println("<script>try{parent.showUplloadPhotoError('"+IAMEncoder.encodeJavaScript(obj.toString())+"');}catch(e){var opera_browser=(((navigator.userAgent).indexOf(\"Opera\")!=-1));var ie_browser = !opera_browser && /msie/i.test(navigator.userAgent);if(!opera_browser && !ie_browser){var dd = location.hostname;if(dd.indexOf(\".\") != -1) {document.domain = dd.substring(dd.indexOf(\".\")+1,dd.length);}} parent.showUplloadPhotoError('"+IAMEncoder.encodeJavaScript(obj.toString())+"')}</script>");
    }

    /**
     * Returns null for an empty or null ticket, for a ticket the lookup does not find, and for any
     * lookup failure (which is logged), so doGet treats all of these as an invalid ISC ticket.
     */
    public ISCTicket getISCTicket(String iscTicket) throws IAMException {
        if(iscTicket==null || iscTicket.length()==0){
            return null;
        }
        try{
            AgentResourceProto.ZAID.ZUID.ISCTicket iscrmp = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket));
            return iscrmp == null ? null : ProtoToZliteUtil.toISCTicket(iscrmp);
        }catch(Exception ex){
            logger.log(Level.WARNING, "Error while getting ISC ticket photo ::: ", ex);
        }
        return null;
    }

	/**
	 * Returns null for a null stream or a read failure; callers treat null as an image that could
	 * not be stored.
	 */
	public static byte[] getAsBytes(InputStream is) {
		try {
            return (is == null) ? null : IOUtils.toByteArray(is);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while converting byte array", ex);
            return null;
        }
	}

	private static boolean updateLogo(int type, long zid,boolean isDelete) throws Exception{
		boolean isAppAccount=false;
		// The type is first matched as a service-org type; if that fails it is matched as an
		// app-account type, and a type matching neither gives false, which doGet prints as
		// "NoLogo".
		if(AccountsConstants.OrgType.valueOf(type,true,false)==null)
		{
			if(AccountsConstants.OrgType.valueOf(type,true,true)==null){
				logger.log(Level.WARNING, "Invalid Type Passed");
				return false;
			}
			isAppAccount=true;
		}
		Object o=null;
		URI uri=null;
		if(isAppAccount){
			// For app accounts zid is a ZAAID that must map to a ZAID; an unknown ZAAID gives
			// false.
			String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
			if(zaid == null) {
				logger.log(Level.WARNING, "No Such ZAAID");
				return false;
			}
			// Creating a logo posts a record whose only field is PUBLIC view permission; on delete
			// no record is built.
			if(!isDelete)o=AccountsProto.Account.AppAccount.AppAccountLogo.newBuilder().setViewPermission(PhotoUtil.Permission.PUBLIC.value).build();
			uri = Accounts.getAppAccountLogoURI(zaid,zid);
		}else{
			if(!isDelete)o=AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo.newBuilder().setViewPermission(PhotoUtil.Permission.PUBLIC.value).build();
			uri = AccountsInternal.getServiceOrgLogoURI(type,zid);
		}
		if(isDelete){
			// Deletion reports the DELETE result, while creation always returns true once
			// POSTONPUT completes, so any failure there reaches doGet as an exception whose
			// message is printed.
			return uri.DELETE();
		}
		uri.POSTONPUT((Message) o);
		return true;
	}
}
