/*
 * Takes a multipart photo upload for an account, group, user, app account, service org or SAML
 * app. It resizes the image, stores the resulting files and then records the photo's view
 * permission on the owning resource. doPost parses the form, caps the file at 1 MB and buffers it
 * in memory. It hands the bytes to upload, which writes the files, clears the cached photo and
 * POSTs a logo or photo message to the resource's URI. API callers get an HTTP status; other
 * callers get a JSON-like string, wrapped in a script call when a callback is given. deleteFile
 * removes four stored sizes and deletes the resource's photo URI.
 */
package com.zoho.photo.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PreferenceURI;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.Logo;
import com.zoho.accounts.AccountsProto.Account.User.Preference;
import com.zoho.accounts.AccountsProto.Account.User.UserPhoto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.PhotoUtil.Permission;
import com.zoho.accounts.PhotoUtil.PhotoRequestInfo;
import com.zoho.accounts.PhotoUtil.Size;
import com.zoho.accounts.PhotoUtil.Type;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * utility class for save user and group photo
 */
public class SavePhoto extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(SavePhoto.class.getName());
	private static final long serialVersionUID = 214582340418975985L;
	
	/**
	 * Query parameters give the first values for type, id, org type, API flag, permission and
	 * callback. Multipart fields of the same name then override them in the order they arrive. The
	 * API flag is read from "API" in the query but from "isAPI" in the form.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{			
		// Both streams are closed in the finally block, whether the request succeeds or fails.
		InputStream originalPhoto = null;
		ByteArrayOutputStream baos = null;		
		
		try
		{
			FileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload fileUpload = new ServletFileUpload(factory);
			List<FileItem> items = fileUpload.parseRequest(request);
			// The current-photo flag is taken only from the query string; no form field changes
			// it.
			boolean isCurrentPhoto = Boolean.parseBoolean(request.getParameter("currentphoto"));//No I18N
			String callback = request.getParameter("callback");//No I18N
			PhotoRequestInfo photoRequestInfo = new PhotoRequestInfo(IAMUtil.getInt(request.getParameter("ot")), request.getParameter("id"), Type.get(request.getParameter("t")));//No I18N
			photoRequestInfo.setAPI(Boolean.parseBoolean(request.getParameter("API")));//No I18N
			// The permission is resolved against the type known at this point, which is the
			// query-string type.
			Permission permission = Permission.get(request.getParameter("permission"), photoRequestInfo.getType());//No I18N
			
			// Field order matters: a "permission" field is resolved against whatever type has been
			// set so far, so a later "t" field does not re-resolve it.
			for (FileItem item : items)
			{
				String fname = item.getFieldName();
				
				if("t".equals(fname))
				{
					photoRequestInfo.setType(Type.get(item.getString()));
				}
				else if("id".equals(fname))
				{
					photoRequestInfo.setZid(item.getString());
				}
				else if("ot".equals(fname))
				{
					photoRequestInfo.setOrgType(IAMUtil.getInt(item.getString()));
				}
				else if("isAPI".equals(fname))//No I18N
				{
					photoRequestInfo.setAPI(Boolean.parseBoolean(item.getString()));
				}
				else if("callback".equals(fname))//No I18N
				{
					callback = item.getString();
				}
				else if("permission".equals(fname))//No I18N
				{
					// The type used here comes from the query or from any earlier "t" field.
					permission = Permission.get(item.getString(), photoRequestInfo.getType());
				}
				else if (!item.isFormField() && "photo".equals(fname))//No I18N
				{
					//originalPhoto size should not exceed 1MB
					if(item.getSize() > 1024 * 1024)
					{
						// The limit is 1,048,576 bytes, and a file of exactly that size is
						// accepted.
						LOGGER.log(Level.FINE, "Photo Size {0} Bytes is more than One Mega Byte", item.getSize());//No I18N
						
						// API callers get a 413 error. Page callers get a normal response whose
						// body reports photo_too_large, through the callback if one was given.
						if(photoRequestInfo.isAPI())
						{
							response.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, "File size should be less than 1 MB");//No I18N
							return;
						}
						else
						{
							response.getWriter().print(getResonseString(IAMEncoder.encodeJavaScript(callback), "{photo_too_large:true}"));//No I18N
							return;
						}
					}
						
					// If several "photo" file parts are sent, the last one is the one read.
					originalPhoto = item.getInputStream(); 
				}
			}
			
			// A request with no file part named "photo" gets 400 before any image parsing.
			if(originalPhoto == null)
			{
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			
			baos = new ByteArrayOutputStream();
			
			// Copies the upload into memory one byte at a time, so upload receives the full image
			// as an array.
			for (int r = 0; (r = originalPhoto.read()) != -1;)
			{
				baos.write(r);
			}
		
			LOGGER.log(Level.FINE, "Original photo available: {0}", originalPhoto.available());
			
			byte photo[] = baos.toByteArray();
			
			// upload raises IAMException on any failure; the catch below logs it and rethrows it
			// as a ServletException.
			upload(photoRequestInfo, permission, photo, isCurrentPhoto);
			
			if(photoRequestInfo.isAPI())
			{
				response.setStatus(HttpServletResponse.SC_CREATED);
			}
			else
			{
				// The returned URL points at the NORMAL size, and the HTTPS scheme of the request
				// selects the secure form of the URL.
				response.getWriter().print(getResonseString(IAMEncoder.encodeJavaScript(callback), "{success:true, url:'" + PhotoUtil.getPhotoURL(new PhotoRequestInfo(photoRequestInfo.getOrgType(), photoRequestInfo.getZid(), photoRequestInfo.getType(), Size.NORMAL, photoRequestInfo.getParentZid()), (request.getScheme().equals("https"))) + "'}"));//No I18N
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, null, ex);
			throw new ServletException(ex);
		}
		
		finally
		{
			if (originalPhoto != null)
			{
				try
				{
					originalPhoto.close();
				}
				catch (IOException ioex)
				{
					LOGGER.log(Level.FINE, null, ioex);
				}
			}
			
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException ioex)
				{
					LOGGER.log(Level.FINE, null, ioex);
				}
			}
		}
	}

	/**
	 * Stores the resized copies of the photo and updates the owning resource, returning true on
	 * success. Any exception, including the IllegalArgumentExceptions thrown here, is caught
	 * below. A ResourceException is first handed to throwIAMException; anything left becomes
	 * IAMException Z101.
	 */
	public static boolean upload(PhotoRequestInfo info, Permission permission, byte photo [], boolean iscurrentPhoto) throws IAMException
	{
		InputStream normalPhoto = null;
		InputStream thumbPhoto = null;
		InputStream stampPhoto = null;
		InputStream favIcon = null;
		InputStream mediumPhoto = null;
		
		try
		{
			// An org type of -1 means none was given, which a service org logo cannot do without.
			if(info.getType() == Type.SERVICEORG && info.getOrgType() == -1)
			{
				throw new IllegalArgumentException("ServiceOrgType is must to upload ServiceOrg logo");
			}
			
			boolean isFavIcon = (info.getSize() == Size.FAVICON);
			
			if(isFavIcon && !info.getType().isFaviconSupported())
			{
				throw new IllegalArgumentException("Favicon is not supported for " + info.getType() + " photo");
			}
			
			String zid = info.getZid();//User/Group/App/ServiceOrg/SAMLSPConfig ZUID
			String parentZid = info.getParentZid();
			Type type = info.getType();
			
			LOGGER.log(Level.FINE, "Photo Info : {0}, Permission : {1}", new Object[]{info, permission});
			
			String zaid = PhotoUtil.getZAID(info);//Accounts ZAID
			BufferedImage image = null;
			
			// Only an exception maps to P102; a null result from ImageIO.read is passed on to
			// resize.
			try
			 {
				 image = ImageIO.read(new ByteArrayInputStream(photo));
			 }
			 catch(Exception e)
			 {
				 throw new IAMException(IAMException.IAMErrorCode.P102);
			 }
			
			if(isFavIcon)
			{
				// The favicon is made from the STAMP size with the extra flag set, and it is the
				// only file written on this path.
				favIcon = PhotoConverterUtil.resize(image, Size.STAMP, false, true);
				
				if(favIcon != null)
				{
					AccountsSetup.getInstance().addDFile(Size.FAVICON.getFileName(type, zid), favIcon);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.P103);
				}
			}
			else
			{
				normalPhoto = PhotoConverterUtil.resize(image, Size.NORMAL, false);
				thumbPhoto = PhotoConverterUtil.resize(image, Size.THUMBNAIL, false);
				stampPhoto = PhotoConverterUtil.resize(image, Size.STAMP, false);
				mediumPhoto = PhotoConverterUtil.resize(image, Size.MEDIUM, false);//No I18N
				 
				 // The MEDIUM result is not part of this null check, so only NORMAL, THUMBNAIL or
				 // STAMP failing gives P103.
				 if(normalPhoto != null && thumbPhoto != null && stampPhoto != null)
				 {
					 // API uploads store the uploaded bytes as ORIGINAL and the freshly resized
					 // image as NORMAL.
					 if(info.isAPI())
					 {
						 AccountsSetup.getInstance().addDFile(Size.ORIGINAL.getFileName(type, zid), photo);
						 AccountsSetup.getInstance().addDFile(Size.NORMAL.getFileName(type, zid), normalPhoto);
					 }
					 else
					 {						 
						 // Non-API uploads copy ORIGINAL and NORMAL from files already stored: the
						 // current ones if iscurrentPhoto is set, else the TEMP and TEMPNORMAL
						 // ones. The new upload then supplies only the THUMBNAIL, STAMP and MEDIUM
						 // files.
						 byte originalImage [] = iscurrentPhoto ? DownloadPhoto.download( new PhotoRequestInfo(info.getOrgType(), zid, type, Size.ORIGINAL, parentZid)) : DownloadPhoto.download(new PhotoRequestInfo(info.getOrgType(), zid, type, Size.TEMP, parentZid));
						 byte normalImage [] = iscurrentPhoto ? DownloadPhoto.download( new PhotoRequestInfo(info.getOrgType(), zid, type, Size.NORMAL, parentZid)) : DownloadPhoto.download(new PhotoRequestInfo(info.getOrgType(), zid, type, Size.TEMPNORMAL, parentZid));
						 
						 AccountsSetup.getInstance().addDFile(Size.ORIGINAL.getFileName(type, zid), originalImage);
						 AccountsSetup.getInstance().addDFile(Size.NORMAL.getFileName(type, zid), normalImage);
					 }
					 
					 AccountsSetup.getInstance().addDFile(Size.THUMBNAIL.getFileName(type, zid), thumbPhoto);
					 AccountsSetup.getInstance().addDFile(Size.STAMP.getFileName(type, zid), stampPhoto);
					 AccountsSetup.getInstance().addDFile(Size.MEDIUM.getFileName(type, zid), mediumPhoto);
				 }
				 else
				 {
					 throw new IAMException(IAMException.IAMErrorCode.P103);
				 }
			}
			 
			// The cache entry is cleared after every file is written, so the next read loads the
			// new files.
			MemCacheInternalUtil.deletePhoto(zid);
			 
			LOGGER.fine("Photos are updated in ZFS");
			 
			Message message = null;
			URI photoURI = null;
			
			// Favicon uploads change files only and skip the permission update.
			if(!isFavIcon)
			{
				switch (type)
				{
					case ACCOUNT:
					{
						message = Logo.newBuilder().setViewPermission(permission.value).build();
						photoURI = Accounts.getLogoURI(zaid);
						break;
					}
					case GROUP:
					{
						message = Group.GroupLogo.newBuilder().setViewPermission(permission.value).build();
						photoURI = Accounts.getGroupLogoURI(zaid, zid);
						break;
					}
					case USER:
					{
						photoURI = Accounts.getUserPhotoURI(zaid, zid);
						// For users the message also marks the photo as existing.
						message = UserPhoto.newBuilder().setViewPermission(permission.value).setIsPhotoExists(true).build();
						
						UserPreference pref = Util.USERAPI.getUserPreference(IAMUtil.getLong(zid));
						
						// If the user has no preference or no valid date format, a default date
						// format is POSTed to the user's preference URI.
						if(pref == null || !IAMUtil.isValid(pref.getDateFormat()))
						{
							PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, zid);
							Preference.Builder pbuilder = Preference.newBuilder().setDateFormat(Util.getDefaultDateFormat());
							RestProtoUtil.POSTonPUT(prefuri, pbuilder.build());
						}
						break;
					}
					case APPACCOUNT:
					{
						message = AppAccountLogo.newBuilder().setViewPermission(permission.value).build();
						photoURI = Accounts.getAppAccountLogoURI(zaid, zid);
						break;
					}
					case SERVICEORG:
					{
						message = ServiceOrgLogo.newBuilder().setViewPermission(permission.value).build();
						photoURI = AccountsInternal.getServiceOrgLogoURI(ServiceOrgUtil.getconvertedOrgType(info.getOrgType()), zid);
						break;
					}
					case SAMLORG:
					{
						message = SAMLSpAppLogo.newBuilder().build();
						photoURI = Accounts.getSAMLSpAppLogoURI(zaid, "_@DOUBLE_SLASH@", zid);
						break;
					}
				}
				
				// POSTONPUT is the last step, so the resource is updated only after all files are
				// stored and the cache cleared.
				photoURI.POSTONPUT(message);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "zfs file upload error:", e);
			
			if(e instanceof ResourceException)
			{
				// Turns the resource error into an IAMException. If that call returns, the generic
				// Z101 below is thrown instead.
				com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException) e);
			}
			
			throw new IAMException(IAMErrorCode.Z101, e);
		}
		finally
		{
			// Closes each stream independently, so one failed close does not stop the rest.
			RESTUtil.safeClose(favIcon);
			RESTUtil.safeClose(stampPhoto);
			RESTUtil.safeClose(thumbPhoto);
			RESTUtil.safeClose(normalPhoto);
		}
		
		return true;
	}
	
	/**
	 * @return returns response string based on callback presence.
	 */
	public static String getResonseString(String callback, String msg)
	{
		// For callback "cb" and msg "{success:true}" the result is "<script
		// type='text/javascript'>cb({success:true});</script>". A null or empty callback returns
		// msg unchanged. The callback is inserted as given, so callers encode it first, as doPost
		// does.
		return (callback != null && !callback.isEmpty()) ? ("<script type='text/javascript'>" + callback + "(" + msg + ");</script>") : msg;//No I18N
	}
	
	/**
	 * Returns false when the zid is invalid or no zaid is found. A service org with a set org type
	 * is the exception: it proceeds without a zaid.
	 */
	public static boolean deleteFile(PhotoRequestInfo info) throws ResourceException
	{
		String zid = info.getZid();
	
		if(IAMUtil.isValid(zid))
		{
			Type type = info.getType();
			String zaid = PhotoUtil.getZAID(info);
			
			if(zaid != null  || (info.getType() == Type.SERVICEORG && info.getOrgType() != -1))
			{
				// Only ORIGINAL, NORMAL, THUMBNAIL and STAMP are listed for deletion.
				ArrayList<String> fileList = new ArrayList<String>();
				
				fileList.add(Size.ORIGINAL.getFileName(type, zid));
				fileList.add(Size.NORMAL.getFileName(type, zid));
				fileList.add(Size.THUMBNAIL.getFileName(type, zid));
				fileList.add(Size.STAMP.getFileName(type, zid));
				
				try
				{
					AccountsSetup.getInstance().deleteDFile(fileList);
				}
				catch(Exception e)
				{
					// A file-delete failure is only logged, so the resource DELETE below still
					// runs.
					LOGGER.log(Level.WARNING, "zfs file delete error:", e);
				}
					
				URI photoURI = null;
				
				switch (type)
				{
					case ACCOUNT:
					{
						photoURI = Accounts.getLogoURI(zaid);
						break;
					}
					case GROUP:
					{
						photoURI = Accounts.getGroupLogoURI(zaid, zid);
						break;
					}
					case USER:
					{
						photoURI = Accounts.getUserPhotoURI(zaid, zid);
						break;
					}
					case APPACCOUNT:
					{
						photoURI = Accounts.getAppAccountLogoURI(zaid, zid);
						break;
					}
					case SERVICEORG:
					{
						// The org type is passed here as received, with no conversion.
						photoURI = AccountsInternal.getServiceOrgLogoURI(info.getOrgType(), zid);
						break;
					}
					case SAMLORG:
					{
						photoURI = Accounts.getSAMLSpAppLogoURI(zaid, "_@DOUBLE_SLASH@", zid);
						break;
					}
				}
				
				// The method's result is whatever the DELETE on the photo URI reports.
				return photoURI.DELETE();
			}
		}
		
		return false;
	}
}
