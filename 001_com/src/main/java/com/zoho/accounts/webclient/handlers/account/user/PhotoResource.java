/*
 * Handles REST upload and removal of photos, with rights checked per photo type. create takes the
 * picture and crop and rotate values from the request body and runs checkPermission. It checks
 * size and crop limits, applies the file's own transform and then the requested rotation, crops
 * the result and saves it through SavePhoto. For a user photo it then stores the photo URL and
 * clears the user cache. deleteAll removes the current user's stored sizes, marks the photo as
 * absent and drops the cached copy.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoConverterUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.photo.servlet.PhotoConverterUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class PhotoResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(EmailResource.class.getName());
	
	/**
	 * Each failure ends as an ICRESTException. Specific errors are thrown inside the try and
	 * passed through unchanged; anything else becomes a general error with the not-supported image
	 * message.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		WriteResourceObject wro = new WriteResourceObject(restURI);
			
		try 
		{
			// The servlet API ignores this once parameters have been read, so it must come before
			// the reads of "t" and "ParentZID" below.
			request.setCharacterEncoding("UTF-8");
			if(Util.isMigrationMode())
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
			}
			
			// -1 marks a permission that was not given
			int photoViewPermission=-1;
			
			// A value of -1 in the body means no permission was sent, so the user's stored
			// preference is used. With no preference the value stays -1.
			if(resourceObject.getInt("photo_Permission")!=-1)
			{
				photoViewPermission = resourceObject.getInt("photo_Permission");
			}
			else 
			{
				UserPreference userPreference;
				if((userPreference =  IAMUtil.getCurrentUser().getUserPreference()) != null)
				{
					photoViewPermission = userPreference.getPhotoViewPermission();
				}
			}
			
			// When the org allows the converted permission, a still-missing value becomes 0.
			// Example: nothing sent and no preference gives -1, which becomes 0. Otherwise the
			// value is left as it is.
			if(Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(IAMUtil.getCurrentUser().getZoid()), ProtoConverterUtil.convertViewPermission(photoViewPermission, true)))
			{
				photoViewPermission=photoViewPermission!=-1?photoViewPermission:0;	
			}
			
			String userid = IAMUtil.getCurrentUser().getZuid();
			// The type comes from the "t" parameter and the parent from "ParentZID". The API flag
			// lets checkPermission accept a request made with no current user.
			PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(null),userid,PhotoUtil.PhotoRequestInfo.getFileType(request.getParameter("t")),request.getParameter("ParentZID")).setAPI(true);
			
			// Rights are checked before any image data is read, so a refused caller never reaches
			// the file handling.
			if(!checkPermission(photoRequestInfo)){
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request,"IAM.RESERVE.UNAUTHORIZED.ACCESS"));
			}
			long size = -1;
			InputStream isn = null;
			// A missing or non-numeric value makes parseInt throw. The outer catch turns that into
			// the general image-not-supported error.
			int h1 = Integer.parseInt((String) resourceObject.get("height"));
			int w1 = Integer.parseInt((String) resourceObject.get("width"));
			int x1 = Integer.parseInt((String) resourceObject.get("x_point"));
			int y1 = Integer.parseInt((String) resourceObject.get("y_point"));
			byte[] file = null;
			UploadedFileItem items = (UploadedFileItem) resourceObject.get("picture"); 
			// If "picture" is absent, items is null and this call throws, which also ends in the
			// general error.
			size = items.getFileSize();
			// 10 MB upload cap
			if(size > 10485760L)
			{
				throw new ICRESTException(ICRESTErrorCode.FILE_SIZE_MORE_THAN_ALLOWED)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.UPLOAD.PHOTO.FILESIZE.CAP", 10));
			}
			// Only the requested crop box is checked against these limits, not the uploaded image.
			// With the default of 7000, a width of 7001 is rejected.
			int maxAllowedHeight = (Integer)AccountsConfiguration.getConfigurationTyped("photo.max.height",7000);
			int maxAllowedWidth = (Integer)AccountsConfiguration.getConfigurationTyped("photo.max.width",7000);
			if(h1>maxAllowedHeight||w1>maxAllowedWidth)
			{
				throw new ICRESTException(ICRESTErrorCode.FILE_SIZE_MORE_THAN_ALLOWED)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.UPLOAD.PHOTO.FILE.DIMENSION",Integer.toString(maxAllowedWidth),Integer.toString(maxAllowedHeight)));		
			}
			
			LOGGER.log(Level.FINE, "The size of the file being uploaded is {0}", size);
			File imgfile = items.getUploadedFile();
			isn = new FileInputStream(imgfile);
			// Type 0 is AffineTransform.TYPE_IDENTITY. The image is decoded, transformed and
			// re-encoded only when the file calls for a real change; otherwise the raw file stream
			// is used.
			AffineTransform transform = PhotoConverterUtil.getAffineTransform(imgfile);
			int transformtype=0;
			if(transform!=null)
			{
				transformtype = transform.getType();
			}
             if(transformtype!=0)
			{
				BufferedImage bufimage = PhotoConverterUtil.createBufferedImage(isn);
				BufferedImage image1 = transform!=null?PhotoConverterUtil.transformImage(bufimage, transform):bufimage;
			    isn = PhotoConverterUtil.convertPhoto(image1);

			}
			// The rotation is applied after the file's own transform, so it acts on the already
			// adjusted image.
			int rotateValue = Integer.parseInt((String) resourceObject.get("r_value"));
			if(rotateValue!=0)
			{
				BufferedImage image=null;
				AffineTransform ro=null;
				BufferedImage bufimage = PhotoConverterUtil.createBufferedImage(isn);
				int width =bufimage.getWidth();
				int height = bufimage.getHeight();
				// Each case rotates about the origin and then translates so the result lies in
				// positive coordinates. Example for case 1 with width 400 and height 300: rotating
				// maps (x,y) to (-y,x), and translating by 300 gives (300-y, x), a 300 by 400
				// image. Any other value, such as 4, leaves the identity transform, so the image
				// is only re-encoded.
				ro=new AffineTransform();
				// 1, 2 and 3 rotate by 90, 180 and 270 degrees
				switch(rotateValue)
				{
					case 1: {
						ro.translate(height,0);
						ro.rotate(0.5* Math.PI); 
						break;
					}
					case 2: {
						ro.translate(width, height);
						ro.rotate(1.0* Math.PI);	
						break;	
					}
					case 3: {
						ro.translate(0, width);
						ro.rotate(1.5* Math.PI);	
						break;	
					}
				}
				image = ro!=null?PhotoConverterUtil.transformImage(bufimage, ro):bufimage;
			    isn = PhotoConverterUtil.convertPhoto(image);
			}
			// This is null when the stream cannot be read, and in that case nothing is saved.
			file = getAsBytes(isn);
			
			boolean result = false;
			// This is the failure message unless the save fails with the exact unsupported-type
			// message checked below.
			String i18nMsg= "IAM.UPLOAD.PHOTO.INVALID.IMAGE";
			if(file != null)
			{
				try {
					// Enum.valueOf throws for a name the enum lacks. That exception is caught
					// below, logged, and leaves result false.
					PhotoUtil.Permission per = PhotoUtil.Permission.valueOf(ProtoConverterUtil.convertViewPermission(photoViewPermission, true));
					// Cropping runs after the rotation, so x_point, y_point, width and height are
					// taken in the rotated image's coordinates.
					file = getAsBytes(PhotoConverterUtil.getCropedImageFile(h1, w1, x1, y1, file));
					result = SavePhoto.upload(photoRequestInfo, per, file, false);
				} catch (Exception e) {
					// This restriction is rethrown as a permission error. The outer catch passes
					// ICRESTException through, so the specific code reaches the client.
					if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj()==IAMException.IAMErrorCode.OP114){
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.USERPREFERENCE.ERROR.PHOTO.PERMISSION.RESTRICTED"));
					}
					if("IAMError:P101:Image type is not supported".equals(e.getMessage())){
						i18nMsg = "IAM.PHOTO.UNSUPPORT.MSG";
					}
					LOGGER.log(Level.WARNING, "Upload unsupported Image Error :: ", e);
				}
			}
			// This covers unreadable bytes, crop or save failures and a save that returns false;
			// all give a general error with the chosen message.
			if(!result)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request,i18nMsg));
					
			}
			else if(photoRequestInfo.getType() == PhotoUtil.Type.USER)
			{
				// Failures here are only logged. The photo is already saved, so the success
				// response is still sent.
				try {
						boolean isSecure = "https".equals(request.getScheme());
						// The URL uses https only when the request came over https. The photo zid
						// is encrypted with salt before it goes into the URL.
						String url = IAMProxy.getContactsServerURL(isSecure) + "/file?ID=" + CryptoUtil.encryptWithSalt("photo", photoRequestInfo.getZid(), ":", true);
						AccountsSetup.getInstance().setUserImage(photoRequestInfo.getZid(), url);
						// The cached user is cleared so the next read picks up the new image URL.
						Util.clearCurrentUserCache(IAMUtil.getCurrentUser());
				}
				catch (Exception ie) 
				{
					LOGGER.log(Level.WARNING, null, ie);
				}
			}
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PHOTO_UPLODED_SUCCESSFULL.getCode())
				.setMessage(IAMStatusCode.StatusCode.PHOTO_UPLODED_SUCCESSFULL.getMessage())
				.addCustomProperty("localized_message", Util.getI18NMsg(request,"IAM.UPLOAD.PHOTO.SUCCESS"));
			
			return wro;
		}
		catch (ICRESTException e1) 
		{
			// ICRESTException is rethrown as is so the generic handler below does not replace its
			// specific code and message.
			throw e1;
		}
		
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error while uploading photo ::: ",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", Util.getI18NMsg(request,"IAM.UPLOAD.PHOTO.ERROR.IMAGE.NOT.SUPPORTED"));
		}
	}
	
	/**
	 * Reads the whole stream into memory. A null stream or an IOException gives null rather than
	 * an exception, so callers must check for null.
	 */
	public static byte[] getAsBytes(InputStream is) {
		try {
			if (is == null) {
				return null;
			}
			return IOUtils.toByteArray(is);
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Exception while converting byte array", ex);
			return null;
		}
	}
	
	
	/**
	 * With no current user, only API requests pass. Otherwise the rule depends on the photo type.
	 * Types not named here, non-IAM groups and an org admin of the account's own org all reach the
	 * final return of true.
	 */
	public static boolean checkPermission(PhotoUtil.PhotoRequestInfo info) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if( user == null && info.isAPI() )
		{
			return true;
		}
		if(user == null)
		{
			return false;
		}
		
		long ZID= IAMUtil.getLong(info.getZid());
		if(info.getType() == PhotoUtil.Type.USER)
		{
			User photoUsr = Util.USERAPI.getUserFromZUID(info.getZid());
			// A user photo may be changed by its owner, or by an org admin whose org matches the
			// photo owner's. Either way the CHANGE_PROFILE_PHOTO org policy must also allow it.
			if( !user.getZuid().equals(info.getZid()) && !( user.isOrgAdmin() && (photoUsr != null && user.getZOID() == photoUsr.getZOID()) ) )
			{
				return false;
			}
			else if( !IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName()) )
			{
				LOGGER.log(Level.INFO, "User not allowed to change profile picture");
				return false;
			}
		}
		else if(info.getType() == PhotoUtil.Type.ACCOUNT)
		{
			// A partner admin may change the photo of another org's account when that account's
			// parent is the admin's own account. A lookup failure is logged and the checks below
			// still run.
			if(user.isPartnerAdmin() && (user.getZOID() != ZID) )
			{
				try {
					AccountsProto.Account acc = Accounts.getAccountURI(Long.valueOf(ZID)).GET();
					if( acc != null && acc.getParentZaid() != null && acc.getParentZaid().equals(user.getZaid()) )
					{
						return true;
					}
				}catch (ResourceException e) {
					LOGGER.log(Level.WARNING, "Exception while checking partner admin role",e);
				}
			}
			
			// Anyone who is not an org admin of this org passes only if the org's primary domain
			// is in the allowed list.
			if( !(user.isOrgAdmin() && user.getZOID() == ZID) )
			{
				return isAllowedDomain(ZID);
			}
		}
		else if(info.getType() == PhotoUtil.Type.GROUP)
		{
			Group g = Util.GROUPAPI.getGroup(ZID);
			if( g == null )
			{
				return false;
			}
			// For IAM groups, the caller must be a group admin, or an org admin of the same org
			// for an org group.
			if( g.getType()== AccountsConstants.GroupType.IAM.getType() )
			{
				return g.isGroupAdmin(user.getZUID()) || ( g.isOrgGroup() && user.isOrgAdmin() && g.getZOID() == user.getZOID() );
			}
		}
		else if(info.getType() == PhotoUtil.Type.APPACCOUNT){
			URI uri = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.APPACCOUNT.table(), ZID, Accounts.RESOURCE.APPACCOUNT.table(), ZID);
			AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount)RestProtoUtil.GET(uri);
			try {
				AccountsProto.Account account = Accounts.getAccountURI(aa.getParent().getZaid()).GET();		
				// Any app account whose parent account has type CLIENT, compared without regard to
				// case, is allowed for every user.
				if (account!=null && AccountsConstants.AccountType.CLIENT.name().toLowerCase().equals(account.getAccountType().toLowerCase())) {
					return true;
				}
			}
			catch (ResourceException e) {
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
			}
	
			// Otherwise the app account must share the caller's parent account, and the caller
			// must be an org admin or the app account's own user.
			if(aa!=null && (aa.getParent().getZaid().equals(RestProtoUtil.getZAID(user))) && (user.isOrgAdmin() || user.getZuid().equals(aa.getZuid())) ){
				return true;
			}
			return false;
		}
		else if(info.getType() == PhotoUtil.Type.SERVICEORG)
		{
			return true;
		}
		else if(info.getType() == PhotoUtil.Type.SAMLORG)
		{
			// For a SAML org photo, the zid is the SAML app id. The caller must be an org admin of
			// the parent org, and the app must exist under that org.
			long parentZid = IAMUtil.getLong(info.getParentZid());
			if (user.isOrgAdmin() && user.getZOID() == parentZid) {
				try
				{
					String samlappid = info.getZid();
					AccountsProto.Account.AppAccount.SAMLSpApp sa = Accounts.getSAMLSpAppURI(info.getParentZid(),"_@DOUBLE_SLASH@", samlappid).GET();
					if (sa!=null) {
						return true;
					}
					else
					{
						LOGGER.log(Level.WARNING, "No such SAML App under Org");
						return false;
					}
				}
				catch (ResourceException e)
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
				}
			}
			else
			{
				LOGGER.log(Level.WARNING, "Exception while checking OrgAdmin role");
				return false;
			}
		}
		
		return true;
	}
	/**
	 * Removes the current user's photo. Any failure is logged and reported as a general error, so
	 * the client never sees the cause.
	 */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException
	{
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user=IAMUtil.getCurrentUser();
		try 
		{
			deleteUserPhoto(user);
			LOGGER.fine("User profile picture deleted");
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PHOTO_DELETED_SUCCESSFULL.getCode())
									.setMessage(IAMStatusCode.StatusCode.PHOTO_DELETED_SUCCESSFULL.getMessage())
									.addCustomProperty("localized_message", Util.getI18NMsg(request,"IAM.PHOTO.REMOVED.SUCCESS.MESSAGE"));
			return true;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error while delete photo ::: ",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", Util.getI18NMsg(request,"IAM.UPLOAD.PHOTO.ERROR.IMAGE.NOT.SUPPORTED"));
		}
	}
	/**
	 * Deletes the five stored sizes first, then saves a UserPhoto record with isPhotoExists false,
	 * then drops the cached photo. If any step fails, the later steps do not run and the failure
	 * is thrown as an IAMException with code Z101.
	 */
	public static boolean deleteUserPhoto(User user) throws ResourceException
	{
		try
		{
			String userid = user.getZuid();
			AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.ORIGINAL.getFileName(PhotoUtil.Type.USER, userid));
			AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.NORMAL.getFileName(PhotoUtil.Type.USER, userid));
			AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.THUMBNAIL.getFileName(PhotoUtil.Type.USER, userid));
			AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.STAMP.getFileName(PhotoUtil.Type.USER, userid));
			AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.MEDIUM.getFileName(PhotoUtil.Type.USER, userid));
			LOGGER.fine("Photos are deleted in ZFS");
			AccountsProto.Account.User.UserPhoto photo = AccountsProto.Account.User.UserPhoto.newBuilder().setIsPhotoExists(false).build();
			URI photoURI = Accounts.getUserPhotoURI(user.getZaid(),userid);
			photoURI.POSTONPUT(photo);
			MemCacheInternalUtil.deletePhoto(userid);
			return true;
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"zfs file delete error:",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}
	
	/**
	 * The domain is allowed when it ends with any entry of the comma-separated setting. Example:
	 * with ".a.com,.b.com", the domain "x.b.com" matches. Entries are not trimmed, so " .b.com"
	 * would not match. An org with no primary domain is refused.
	 */
	private static boolean isAllowedDomain(long ZOID) throws IAMException
	{
		OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(ZOID);
		if(domain != null)
		{
			String[] allowedOrgDomainArr = AccountsConfiguration.getConfiguration("org.photoupload.allowed.domain", ".projects.zoho.com").split(",");
			String requestedDomain = domain.getDomainName();
			for (String allowedOrgDomain : allowedOrgDomainArr) {
				if(requestedDomain.endsWith(allowedOrgDomain))
				{
					return true;
				}
			}
		}
		return false;
	}
}
