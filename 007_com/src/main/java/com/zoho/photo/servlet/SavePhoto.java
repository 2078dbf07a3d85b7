/*
 * Takes a multipart photo upload, stores resized copies of it and records the new photo through
 * the accounts REST resources. doPost reads the target (org type, id, photo type), the permission
 * and the script callback from query parameters and lets matching form fields override them. It
 * then buffers the photo part and passes the bytes to upload. upload decodes the image, writes
 * either a favicon or the set of sizes through AccountsSetup, drops the cached photo for the id,
 * and POSTs or PUTs a logo or photo message to a URI chosen by photo type. deleteFile removes
 * stored sizes and DELETEs the same kind of URI, while getResonseString wraps replies for non-API
 * callers.
 */
package com.zoho.photo.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.CodecUtil;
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

public class SavePhoto  extends HttpServlet{
	
	private static final Logger LOGGER = Logger.getLogger(SavePhoto.class.getName());
	private static final long serialVersionUID = 214582340418975985L;
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {
		InputStream originalPhoto = null;
		ByteArrayOutputStream baos = null;
		try {
			FileItemFactory diff  = new DiskFileItemFactory();
			ServletFileUpload fu = new ServletFileUpload(diff);
			List<FileItem> fi = fu.parseRequest(req);
			// currentphoto is read only from the query string; it later decides whether the
			// non-API path copies the stored ORIGINAL/NORMAL files or the TEMP/TEMPNORMAL ones.
			boolean isCurrentPhoto = Boolean.parseBoolean(req.getParameter("currentphoto"));
			String callback = req.getParameter("callback");
			
			PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(req.getParameter("ot")),
					req.getParameter("id"), PhotoUtil.Type.get(req.getParameter("t")));
			// The query value API seeds the flag; a multipart field named isAPI, handled below,
			// replaces it.
			photoRequestInfo.setAPI(Boolean.parseBoolean(req.getParameter("API")));
			
			// Permission is resolved against the type known at this point, so a later t field does
			// not recompute it unless a permission field follows it.
			PhotoUtil.Permission permission = PhotoUtil.Permission.get(req.getParameter("permission"), photoRequestInfo.getType());
			
			// Fields are applied in the order the parts arrive, so a multipart value overrides the
			// query parameter of the same meaning, and a callback sent after the photo part is not
			// yet known when the size check replies.
			for(FileItem f : fi ) {
				
				String fname = f.getFieldName();
				
				if ("t".equals(fname)){
					photoRequestInfo.setType(PhotoUtil.Type.get(f.getString()));
				}
				else if("id".equals(fname)){
					photoRequestInfo.setZid(f.getString());
				}
				else if("ot".equals(fname)){
					photoRequestInfo.setOrgType(IAMUtil.getInt(f.getString()));
				}
				else if("isAPI".equals(fname)){
					photoRequestInfo.setAPI(Boolean.parseBoolean(f.getString()));
				}
				else if ("callback".equals(fname)){
					callback = f.getString();
				}
				else if ("permission".equals(fname)) {
					permission = PhotoUtil.Permission.get(f.getString(), photoRequestInfo.getType());
				}
				else if (!f.isFormField() && "photo".equals(fname)){
					// The limit is 1048576 bytes: a 1048576-byte file passes, while 1048577 is
					// rejected. API callers get HTTP 413; other callers get a normal body with
					// photo_too_large, wrapped in the callback if one is set.
					if (f.getSize() > 1048576 /*1 MB*/){
						LOGGER.log(Level.FINE, "Photo Size {0} Bytes is more than One Mega Byte", f.getSize());
						if(photoRequestInfo.isAPI() == true) {
							res.sendError(413, "File size should be less than 1 MB");
						}
						else {
							res.getWriter().print(getResonseString(IAMEncoder.encodeJavaScript(callback), "{photo_too_large:true}"));
						}
						return;
					}
					// If several photo parts arrive, the stream of the last one is used.
					originalPhoto = f.getInputStream();
				}
			}
			// With no file part named photo, the reply is 400 and upload is never called.
			if(originalPhoto == null){
				res.sendError(400);
				return;
			}
			
			baos = new ByteArrayOutputStream();
			int b;
			// Copies the stream into memory one byte at a time, so the whole photo is held as one
			// array for upload.
			while((b = originalPhoto.read())!= -1){
				baos.write(b);
			}
			
			LOGGER.log(Level.FINE, "Original photo available: {0}",originalPhoto.available());
			byte[] photo = baos.toByteArray();
			upload(photoRequestInfo, permission, photo, isCurrentPhoto);
			
			// API success is a bare 201; otherwise the reply carries the NORMAL size URL, using
			// https when the request scheme was https.
			if(photoRequestInfo.isAPI() == true) {
				res.setStatus(201);
			}
			else {
				res.getWriter().print(getResonseString(IAMEncoder.encodeJavaScript(callback), "{success:true, url:'"+PhotoUtil.getPhotoURL(new PhotoUtil.PhotoRequestInfo(photoRequestInfo.getOrgType(), photoRequestInfo.getZid(), photoRequestInfo.getType(), PhotoUtil.Size.NORMAL, photoRequestInfo.getParentZid()), req.getScheme().equals("https"))+"'}"));
			}
		}
		catch (Exception ex){
			// Every failure, including IAMException from upload, is logged and rethrown as
			// ServletException, leaving the error response to the container.
			LOGGER.log(Level.WARNING, null, ex);
			throw new ServletException(ex);
		}
		finally {
			if (originalPhoto != null){
				try{
					originalPhoto.close();
				}
				catch (IOException ioex){
					LOGGER.log(Level.FINE, null, ioex);
				}
			}

			if (baos != null){
				try{
					baos.close();
				}
				catch (IOException ioex){
					LOGGER.log(Level.FINE, null, ioex);
				}
			}
		}
		
	}
	/**
	 * Returns true on success, and every failure surfaces as IAMException. Validation requires an
	 * org type other than -1 for SERVICEORG, and a type that supports favicons when the size is
	 * FAVICON.
	 */
	public static boolean upload(PhotoUtil.PhotoRequestInfo info, PhotoUtil.Permission permission, byte[] photo, boolean iscurrentPhoto) throws IAMException {
		InputStream  normalPhoto = null, thumbPhoto = null, stampPhoto = null, faviconPhoto = null, mediumPhoto = null;
		try{
			
			if (info.getType() == PhotoUtil.Type.SERVICEORG && info.getOrgType() == -1)
			{
				throw new IllegalArgumentException("ServiceOrgType is must to upload ServiceOrg logo");
			}
			boolean isFavIcon = info.getSize() == PhotoUtil.Size.FAVICON;
			if (isFavIcon && !info.getType().isFaviconSupported()){
				throw new IllegalArgumentException("Favicon is not supported for "+info.getType()+ " photo");
			}
			
			String zid = info.getZid();
			String parentZid = info.getParentZid();
			PhotoUtil.Type type = info.getType();

			LOGGER.log(Level.FINE, "Photo Info : {0}, Permission : {1}", new Object[]{info, permission});
		
			String zaid = PhotoUtil.getZAID(info);
			
			// Any exception while decoding the bytes becomes error P102.
			BufferedImage image = null;
			try{
				image = ImageIO.read(new ByteArrayInputStream(photo));
			}
			catch(Exception e){
				throw new IAMException(IAMException.IAMErrorCode.P102);
			}
			
			// A favicon request writes only the FAVICON file, made from a STAMP-size resize, and
			// skips the REST update below.
			if(isFavIcon){
				faviconPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.STAMP, false, true);
				if (faviconPhoto != null){
					AccountsSetup.getInstance().addDFile(PhotoUtil.Size.FAVICON.getFileName(type, zid), faviconPhoto);
				}
				else{
					throw new IAMException(IAMException.IAMErrorCode.P103);
				}
			}
			else{
				normalPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.NORMAL, false);
				thumbPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.THUMBNAIL, false);
				stampPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.STAMP, false);
				mediumPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.MEDIUM, false);
				
				// A null result from the NORMAL, THUMBNAIL or STAMP resize gives P103 before any
				// file is written.
				if (normalPhoto != null && thumbPhoto != null && stampPhoto != null){
					// API uploads store the raw bytes as ORIGINAL along with the fresh NORMAL
					// resize. The other path instead copies ORIGINAL and NORMAL from files already
					// stored for this id, the current ones or the TEMP ones depending on
					// iscurrentPhoto, and does not write the NORMAL resize.
					if(info.isAPI() == true) {
						AccountsSetup.getInstance().addDFile(PhotoUtil.Size.ORIGINAL.getFileName(type, zid), photo);
						AccountsSetup.getInstance().addDFile(PhotoUtil.Size.NORMAL.getFileName(type, zid), normalPhoto);
					}
					else {
						byte[] originalImage = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(info.getOrgType(), zid, type, iscurrentPhoto ? PhotoUtil.Size.ORIGINAL : PhotoUtil.Size.TEMP, parentZid));
						byte[] normalImage = DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(info.getOrgType(), zid, type, iscurrentPhoto ? PhotoUtil.Size.NORMAL : PhotoUtil.Size.TEMPNORMAL, parentZid));
						AccountsSetup.getInstance().addDFile(PhotoUtil.Size.ORIGINAL.getFileName(type, zid), originalImage);
						AccountsSetup.getInstance().addDFile(PhotoUtil.Size.NORMAL.getFileName(type, zid), normalImage);
					}
					AccountsSetup.getInstance().addDFile(PhotoUtil.Size.THUMBNAIL.getFileName(type, zid), thumbPhoto);
					AccountsSetup.getInstance().addDFile(PhotoUtil.Size.STAMP.getFileName(type, zid), stampPhoto);
					AccountsSetup.getInstance().addDFile(PhotoUtil.Size.MEDIUM.getFileName(type, zid), mediumPhoto);
				}
				else{
					throw new IAMException(IAMException.IAMErrorCode.P103);
				}
			}
			
			// The cached photo for the id is dropped only once every file has been written.
			MemCacheInternalUtil.deletePhoto(zid);
			LOGGER.fine("Photos are updated in ZFS");
			Object message = null;
			URI photoURI = null;
			// This is the default verb; only UNIFIEDGROUP changes it.
			AccountsConstants.RestProtoMethods method = AccountsConstants.RestProtoMethods.POSTonPUT;
			if (isFavIcon == false){
				switch (type){
					// NOTE : USE BUILDER LIKE AccountsProto.Account.Logo.newBuilder() TO ADD NEW FIELDS
					case ACCOUNT	    : message = AccountsProto.Account.Logo.newBuilder().setViewPermission(permission.value).build();
										  photoURI = Accounts.getLogoURI(zaid);			
										  break;
										  
					case GROUP 		    : message = AccountsProto.Account.Group.GroupLogo.newBuilder().setViewPermission(permission.value).build();
										  photoURI = Accounts.getGroupLogoURI(zaid, zid);
										  break;
										  
					// The logo is identified by a hash of the raw upload bytes. An existing valid
					// logo is updated with PUT carrying only the hash; otherwise the logo is
					// created with POST, which also carries the view permission.
					case UNIFIEDGROUP 	: String photoMurmur = CodecUtil.murmurhash_64A(photo, 12345);
										  AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo currentUGLogo = Util.unifiedGroupAPI.getGroupLogo(zid);
										  photoURI = Accounts.getUnifiedGroupLogoURI(zaid, zid);
										  if (IAMUtil.isValid(currentUGLogo)){
											  message = AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo.newBuilder().setGroupLogo(photoMurmur).build();
										      method = AccountsConstants.RestProtoMethods.PUT;
										  }
										  else {
											  message = AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo.newBuilder().setViewPermission(permission.value).setGroupLogo(photoMurmur).build();
											  method = AccountsConstants.RestProtoMethods.POST;
										  }
										  break;
										  
					case APPACCOUNT :     message = AccountsProto.Account.AppAccount.AppAccountLogo.newBuilder().setViewPermission(permission.value).build();
						              	  photoURI = Accounts.getAppAccountLogoURI(zaid, zid);
							              break;
					
					case USER     	    : 
										  photoURI = Accounts.getUserPhotoURI(zaid, zid);
										  message = AccountsProto.Account.User.UserPhoto.newBuilder().setViewPermission(permission.value).setIsPhotoExists(true).build();
										  // Besides the photo, a user with no preference or with
										  // an invalid date format gets the default date format
										  // posted to their preference resource.
										  UserPreference pref = Util.USERAPI.getUserPreference(IAMUtil.getLong(zid));
										  if(pref == null || IAMUtil.isValid(pref.getDateFormat()) == false){
											  Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(zaid, zid);
											  AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder().setDateFormat(Util.getDefaultDateFormat());
											  RestProtoUtil.POSTonPUT(prefuri, pbuilder.build()) ;
										  }
										  break;
										  
					case SERVICEORG     :  message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo.newBuilder().setViewPermission(permission.value).build();
										   // Service org logos use the converted org type rather
										   // than the raw ot value.
										   photoURI = AccountsInternal.getServiceOrgLogoURI(ServiceOrgUtil.getconvertedOrgType(info.getOrgType()), zid);
										   break;
					
					// SAML app logos are sent with an empty message, so no permission goes with
					// them.
					case SAMLORG		:  message = AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo.newBuilder().build();
										   photoURI = Accounts.getSAMLSpAppLogoURI(zaid, "_@DOUBLE_SLASH@", zid);
										   break;
					default				:  break;
				}
				
				// Sends the built message to the type's URI using the verb chosen above.
				switch(method){
					case POSTonPUT : photoURI.POSTONPUT((Message)message); break;
					case POST      : photoURI.POST((Message)message); 	   break;
					case PUT       : photoURI.PUT((Message)message); 	   break;
					default        : break;
				}
			}
		}
		catch (Exception e){
			// Any exception in the try block lands here, including the P102 and P103 codes raised
			// above. A ResourceException is handed to throwIAMException, and anything that gets
			// past that is wrapped as Z101.
			LOGGER.log(Level.WARNING, "zfs file upload error:", e);
			if(e instanceof ResourceException){
				com.zoho.accounts.internal.util.Util.throwIAMException((ResourceException)e);
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		finally{
			RESTUtil.safeClose(faviconPhoto);
			RESTUtil.safeClose(stampPhoto);
			RESTUtil.safeClose(thumbPhoto);
			RESTUtil.safeClose(normalPhoto);
		}
		return true;
	}
	/**
	 * Wraps msg in a script that calls the callback: callback cb with msg {success:true} gives
	 * <script type='text/javascript'>cb({success:true});</script>. A null or empty callback
	 * returns msg unchanged. Callers in this class pass a callback already encoded for JavaScript.
	 */
	public static String getResonseString(String callback, String msg){
		if(callback != null && !callback.isEmpty()){
			return "<script type='text/javascript'>"+callback+"("+msg+");</script>";
		}
		return msg;
	}
	
	/**
	 * Returns false without touching storage when the id is invalid, or when no zaid resolves and
	 * the request is not a SERVICEORG with an org type. Otherwise it returns the result of the
	 * REST DELETE on the type's photo URI.
	 */
	public static boolean deleteFile(PhotoUtil.PhotoRequestInfo info) throws ResourceException {
		String zid = info.getZid();
		if(IAMUtil.isValid(zid)){
			PhotoUtil.Type type = info.getType();
			String zaid = PhotoUtil.getZAID(info);
			if(zaid != null || (info.getType() == PhotoUtil.Type.SERVICEORG && info.getOrgType()!=-1)){
				ArrayList<String> fileList = new ArrayList<String>();
				// The ORIGINAL, NORMAL, THUMBNAIL and STAMP files are removed; a storage failure
				// is only logged, so the REST DELETE still runs.
				fileList.add(PhotoUtil.Size.ORIGINAL.getFileName(type, zid));
				fileList.add(PhotoUtil.Size.NORMAL.getFileName(type, zid));
				fileList.add(PhotoUtil.Size.THUMBNAIL.getFileName(type, zid));
				fileList.add(PhotoUtil.Size.STAMP.getFileName(type, zid));
				try {
					AccountsSetup.getInstance().deleteDFile(fileList);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "zfs file delete error:", e);
				}
				
				URI photoURI = null;
				switch(type){
					case ACCOUNT	: photoURI = Accounts.getLogoURI(zaid); break;					  
					case GROUP 		: photoURI = Accounts.getGroupLogoURI(zaid, zid); break;
					case UNIFIEDGROUP : photoURI = Accounts.getUnifiedGroupLogoURI(zaid, zid); break;
					case USER     	: photoURI = Accounts.getUserPhotoURI(zaid, zid); break;
					case APPACCOUNT	: photoURI = Accounts.getAppAccountLogoURI(zaid, zid); break;
					case SERVICEORG		: photoURI = AccountsInternal.getServiceOrgLogoURI(info.getOrgType(), zid);break;
					case SAMLORG	: photoURI = Accounts.getSAMLSpAppLogoURI(zaid, "_@DOUBLE_SLASH@", zid); break;
					default			: break;
				}
				return photoURI.DELETE();
			}
		}
		return false;
	}
}
