/*
 * Handles REST create and delete-all requests for a group's photo. The group id comes from the
 * parent segment of the request URI. Both operations run the shared `checkPermission` check before
 * any storage is touched. On upload, the file goes through dimension and size checks and is
 * re-oriented if it carries a transform. `uploadGroupPhoto` then stores the original plus four
 * resized copies, posts public logo metadata and drops the cached photo. `deleteGroupPhoto`
 * removes the same five files and clears the same cache entry.
 */
package com.zoho.accounts.webclient.handlers.account.user.groups;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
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
import com.zoho.accounts.webclient.handlers.account.user.EmailResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.photo.servlet.PhotoConverterUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class GroupsUploadphotoResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EmailResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		WriteResourceObject wro = new WriteResourceObject(restURI);
		try {
			request.setCharacterEncoding("UTF-8");
			// Absent or non-"true" values parse as false. The flag only matters in
			// `checkPermission`, where it lets a request with no current user through.
			boolean isAPI = Boolean.parseBoolean(request.getParameter("API"));
			if(Util.isMigrationMode()) {
				LOGGER.log(Level.INFO, "Group Photo Upload Resource : Migration Header set");
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_PHOTO_MIGRATION_MODE_SET.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_MIGRATION_MODE_SET.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			// The parent identifier is the group id in the URI path. It becomes the zid under
			// which files are named and permissions resolved.
			String Gid = (String)restURI.getParentIdentifier();
			PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(null), Gid, PhotoUtil.PhotoRequestInfo.getFileType("group")).setAPI(isAPI);
			if (!checkPermission(photoRequestInfo)) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.UPLOAD.PHOTO.ERROR.NO.PERMISSION"));
			}
			long size = -1L;
			InputStream is = null;
			byte[] file = null;
			UploadedFileItem items = (UploadedFileItem)resourceObject.get("picture");
			BufferedImage bimage = null;
			// These height and width limits fall back to 7000 each when unset. They are passed, as
			// the two numbers in the localized error, when the dimension check fails.
			int maxAllowedHeight = (Integer) AccountsConfiguration.getConfigurationTyped("photo.max.height", 7000);
			int maxAllowedWidth = (Integer) AccountsConfiguration.getConfigurationTyped("photo.max.width", 7000);
			File imgfile = items.getUploadedFile();
			// The whole upload is read into memory, so the dimension check consumes its own
			// stream. Later steps still reopen the file from the start.
			byte[] fileData = IOUtils.toByteArray(new FileInputStream(imgfile));
			InputStream streamCopy = new ByteArrayInputStream(fileData);
			if(!PhotoUtil.isValidImageDimension(streamCopy,maxAllowedHeight,maxAllowedWidth)) {
				throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_FILE_TYPE).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.UPLOAD.PHOTO.FILE.DIMENSION", Integer.toString(maxAllowedWidth), Integer.toString(maxAllowedHeight)));
			} 
			BufferedImage bufimage = PhotoConverterUtil.createBufferedImage(new FileInputStream(items.getUploadedFile()));
			is = new FileInputStream(items.getUploadedFile());
			size = items.getFileSize();
			// The size check uses the size reported by the upload item, not the length of the
			// bytes read above.
			if (size > AccountsConfiguration.MAX_ALLOWED_PHOTO_SIZE.toLongValue()) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_FILE_SIZE_HUGE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_FILE_SIZE_HUGE.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.UPLOAD.PHOTO.FILESIZE.CAP", new Object[]{Integer.valueOf(2)}));
			} 
			LOGGER.log(Level.FINE, "The size of the file being uploaded is {0}", Long.valueOf(size));
			// Re-orient the image when the file carries a non-identity transform
			AffineTransform transform = PhotoConverterUtil.getAffineTransform(imgfile);
			// `AffineTransform.TYPE_IDENTITY` is 0, so a missing transform and an identity
			// transform both keep the raw file stream. Only a non-identity transform causes the
			// decoded image to be transformed and re-encoded.
			int transformtype = 0;
			if (transform != null) {
				transformtype = transform.getType();
			}
			if (transformtype != 0) {
				bimage = (transform != null) ? PhotoConverterUtil.transformImage(bufimage, transform) : bufimage;
				is = PhotoConverterUtil.convertPhoto(bimage);
			} 
			// `getAsBytes` returns null on a null stream or a read failure. The null check below
			// then leaves `result` false and produces the invalid-format error.
			file = getAsBytes(is);
			boolean result = false;
			byte[] pngArray = file;
			// This is the default message key. Only an exception whose message exactly equals the
			// unsupported-type text switches to the unsupported-type key. Every other upload
			// exception is logged and reported with the default key.
			String i18nMsg = "IAM.UPLOAD.PHOTO.INVALID.IMAGE";
			if (pngArray != null) {
				try {
					result = uploadGroupPhoto(photoRequestInfo, pngArray);
				} catch (Exception e) {
					if("IAMError:P101:Image type is not supported".equals(e.getMessage()))
					{
						i18nMsg = "IAM.PHOTO.UNSUPPORT.MSG";
					}
					LOGGER.log(Level.WARNING, "Upload unsupported Image Error :: ", e);
				} 
			}
			if (!result) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_INVALID_FILE_FORMAT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_INVALID_FILE_FORMAT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, i18nMsg));
			}
			// Success is reported through custom properties on the URI representation rather than
			// in the returned `WriteResourceObject`.
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_PHOTO_UPDATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.PHOTO.SUCCESS.UPDATE.MSG"));
			return wro;
		} catch (ICRESTException e1) {
			throw e1;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while uploading photo ::: ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		} 
	}

	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		boolean result = false;
		try {
			String gid = (String)uri.getParentIdentifier();
			boolean isAPI = Boolean.parseBoolean(request.getParameter("API"));
			PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(null), gid, PhotoUtil.PhotoRequestInfo.getFileType("group")).setAPI(isAPI);
			if (!checkPermission(photoRequestInfo)) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_UPLOAD_NOT_ALLOWED.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.UPLOAD.PHOTO.ERROR.NO.PERMISSION"));
			}
			result = deleteGroupPhoto(gid);
			LOGGER.fine("Group profile picture deleted");
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUP_PHOTO_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GROUP_PHOTO_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.GROUP.PHOTO.SUCCESS.REMOVE"));
		} catch (ICRESTException e1) {
			throw e1;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while deleting photo ::: ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		} 
		return result;
	}
	
	 /**
	  * Returns true when there is no current user but the request is flagged as API, and false
	  * when there is no user otherwise. The rest branches on the photo type and compares the user
	  * with the target id. Lookups that fail with `ResourceException` are either logged, for the
	  * partner-admin check, or rethrown as `IAMException` Z101, for app accounts and SAML apps.
	  */
	 private static boolean checkPermission(PhotoUtil.PhotoRequestInfo info) throws IAMException {
		    User user = IAMUtil.getCurrentUser();
		    if (user == null && info.isAPI())
		      return true; 
		    if (user == null)
		      return false; 
		    long ZID = IAMUtil.getLong(info.getZid());
		    // For user photos, a user changing their own photo (ZUID equals target) skips this
		    // block and reaches the final true. Changing another user's photo needs an org admin
		    // whose ZOID matches the target user's ZOID.
		    if (info.getType() == PhotoUtil.Type.USER) {
		      User photoUsr = Util.USERAPI.getUser(ZID);
		      if (user.getZUID() != ZID) {
		        if (!user.isOrgAdmin())
		          return false; 
		        return (photoUsr != null && user.getZOID() == photoUsr.getZOID());
		      } 
		    } else {
		      if (info.getType() == PhotoUtil.Type.ACCOUNT) {
		        // A partner admin may act on another account only when that account's parent zaid
		        // equals the admin's zaid. A lookup failure is logged and evaluation continues
		        // with the org-admin and domain checks.
		        if (user.isPartnerAdmin() && user.getZOID() != ZID)
		          try {
		            AccountsProto.Account acc = Accounts.getAccountURI(Long.valueOf(ZID)).GET();
		            if (acc!=null && acc.getParentZaid()!=null && acc.getParentZaid().equals(user.getZaid())) {
			    		return true;
		            }
		          } catch (ResourceException e) {
		            LOGGER.log(Level.WARNING, "Exception while checking partner admin role", e);
		          }  
		        if (user.isOrgAdmin() && user.getZOID() == ZID)
		          return true; 
		        // The last fallback for accounts: the org's primary domain must end with one of
		        // the configured suffixes.
		        return isAllowedDomain(ZID);
		      } 
		      if (info.getType() == PhotoUtil.Type.GROUP) {
		        Group g = Util.GROUPAPI.getGroup(ZID);
		        if (g == null)
		          return false; 
		        if (g.getType() == AccountsConstants.GroupType.IAM.getType())
		          return !(!g.isGroupAdmin(user.getZUID()) && (!g.isOrgGroup() || !user.isOrgAdmin() || g.getZOID() != user.getZOID())); 
		      } else if (info.getType() == PhotoUtil.Type.UNIFIEDGROUP) {
		    	   UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(String.valueOf(ZID));
		    	  if (group == null) {
		    	        return false;
		    	      }
		    	 if (group.getGroupType() == AccountsConstants.UnifiedGroupType.IAMGROUP) {
		    		    // Membership is looked up by group ZGID and user zuid. Admin membership is
		    		    // enough; otherwise an org admin whose zaid matches the group's ZAID is
		    		    // also allowed.
		    		    UnifiedGroupMemberVO groupMember = Util.unifiedGroupAPI.getGroupMember(group.getZGID(), user.getZuid());
		    			boolean isAllowed = false;
			            if (IAMUtil.isValid(groupMember)) {
			                isAllowed = groupMember.isAdmin();
			            }
			            if(!isAllowed && (group.getZAID().equals(user.getZaid()) && user.isOrgAdmin())){
			            	 isAllowed = true;
			            }
				        return isAllowed;
			        }
		     } 
		      else {
		        if (info.getType() == PhotoUtil.Type.APPACCOUNT) {
		          // The URI uses the same id as both the account key and the app-account key.
		          URI uri = Accounts.setPath(new Object[] {
		                Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.APPACCOUNT.table(), 
		                Long.valueOf(ZID), 
		                Accounts.RESOURCE.APPACCOUNT.table(), 
		                Long.valueOf(ZID) });
		          AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount)RestProtoUtil.GET(uri);
		          try {
		            AccountsProto.Account account = Accounts.getAccountURI(aa.getParent().getZaid()).GET();
		            // Any user may act when the parent account's type equals CLIENT, compared
		            // case-insensitively. Otherwise the app account's parent zaid must equal the
		            // user's zaid, and the user must be an org admin or the app account's own
		            // zuid.
		            if (account != null && AccountsConstants.AccountType.CLIENT.name().toLowerCase()
		              .equals(account.getAccountType().toLowerCase()))
		              return true; 
		          } catch (ResourceException e) {
		            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		          } 
		          if (aa != null && aa.getParent().getZaid().equals(RestProtoUtil.getZAID(user)) && (
		            user.isOrgAdmin() || 
		            String.valueOf(user.getZUID()).equals(aa.getZuid())))
		            return true; 
		          return false;
		        } 
		        if (info.getType() == PhotoUtil.Type.SERVICEORG)
		          return true; 
		        if (info.getType() == PhotoUtil.Type.SAMLORG) {
		          // For SAML org photos, the parent zid is the org. The user must be an org admin
		          // of that org, and the SAML app named by zid must exist under it.
		          long parentZid = IAMUtil.getLong(info.getParentZid());
		          if (user.isOrgAdmin() && user.getZOID() == parentZid) {
		            try {
		              String samlappid = info.getZid();
		              AccountsProto.Account.AppAccount.SAMLSpApp sa = Accounts.getSAMLSpAppURI(info.getParentZid(), "_@DOUBLE_SLASH@", samlappid).GET();
		              if (sa != null)
		                return true; 
		              LOGGER.log(Level.WARNING, "No such SAML App under Org");
		              return false;
		            } catch (ResourceException e) {
		              throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		            } 
		          } 
		          LOGGER.log(Level.WARNING, "Exception while checking OrgAdmin role");
		          return false;
		        } 
		      } 
		    } 
		    return true;
		  }
	 /**
	  * Works only from the in-memory bytes. A decode exception becomes `IAMException` P102, and a
	  * null normal, thumbnail or stamp rendition becomes P103. All five files are written before
	  * the logo metadata is posted, and the cache entry is deleted last. Every exception is logged
	  * and rethrown, and `create` turns it into the invalid-format error.
	  */
	 private static boolean uploadGroupPhoto(PhotoUtil.PhotoRequestInfo info, byte[] photo) throws Exception {
		    try {
		      LOGGER.log(Level.FINE, "Photo Info : {0}}", info);
		      BufferedImage image = null;
		      try {
		        image = ImageIO.read(new ByteArrayInputStream(photo));
		      } catch (Exception e) {
		        throw new IAMException(IAMException.IAMErrorCode.P102);
		      } 
		      InputStream normalPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.NORMAL, false);
		      InputStream thumbPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.THUMBNAIL, false);
		      InputStream stampPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.STAMP, false);
		      InputStream mediumPhoto = PhotoConverterUtil.resize(image, PhotoUtil.Size.MEDIUM, false);
		      if (normalPhoto == null || thumbPhoto == null || stampPhoto == null) {
		        throw new IAMException(IAMException.IAMErrorCode.P103);
		      }
		      String zid = info.getZid();
		      PhotoUtil.Type type = info.getType();
		      // The original is stored as the uploaded bytes. The other sizes are the resized
		      // streams, and all names derive from size, type and zid, so a new upload overwrites
		      // the earlier files.
		      AccountsSetup.getInstance().addDFile(PhotoUtil.Size.ORIGINAL.getFileName(type, zid), photo);
		      AccountsSetup.getInstance().addDFile(PhotoUtil.Size.NORMAL.getFileName(type, zid), normalPhoto);
		      AccountsSetup.getInstance().addDFile(PhotoUtil.Size.THUMBNAIL.getFileName(type, zid), thumbPhoto);
		      AccountsSetup.getInstance().addDFile(PhotoUtil.Size.STAMP.getFileName(type, zid), stampPhoto);
		      AccountsSetup.getInstance().addDFile(PhotoUtil.Size.MEDIUM.getFileName(type, zid), mediumPhoto);
		      LOGGER.fine("Photos are updated in ZFS");
		      Message m = AccountsProto.Account.Group.GroupLogo.newBuilder().setViewPermission(PhotoUtil.Permission.PUBLIC
		          .value).build();
		      // The zaid is resolved from the request info. The logo record is written with
		      // `POSTONPUT` at the group logo URI under that zaid.
		      String zaid = PhotoUtil.getZAID(info);
		      URI photoURI = Accounts.getGroupLogoURI(zaid, zid);
		      photoURI.POSTONPUT(m);
		      // Removing the cached photo after the new files and metadata are in place lets the
		      // next read fetch the new version.
		      MemCacheInternalUtil.deletePhoto(zid);
		      return true;
		    } catch (Exception ex) {
		      LOGGER.log(Level.WARNING, "zfs file upload error:", ex);
		      throw ex;
		    } 
		  }
	  
	  /**
	   * Deletes the same five size variants that `uploadGroupPhoto` writes, using the GROUP type,
	   * then clears the cached photo. It either returns true or rethrows the first storage
	   * exception after logging it, leaving any later files undeleted.
	   */
	  private static boolean deleteGroupPhoto(String gid) throws Exception {
		    try {
		      AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.ORIGINAL.getFileName(PhotoUtil.Type.GROUP, gid));
		      AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.NORMAL.getFileName(PhotoUtil.Type.GROUP, gid));
		      AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.THUMBNAIL.getFileName(PhotoUtil.Type.GROUP, gid));
		      AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.STAMP.getFileName(PhotoUtil.Type.GROUP, gid));
		      AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.MEDIUM.getFileName(PhotoUtil.Type.GROUP, gid));
		      LOGGER.fine("Group photo is deleted in ZFS");
		      MemCacheInternalUtil.deletePhoto(gid);
		      return true;
		    } catch (Exception ex) {
		      LOGGER.log(Level.WARNING, "zfs file delete error:", ex);
		      throw ex;
		    } 
		  }
	   /**
	    * Reads the stream fully into a byte array. It returns null for a null stream or when an
	    * `IOException` occurs, so callers must treat null as "no usable data".
	    */
	   public static byte[] getAsBytes(InputStream is) {
		    try {
		      if (is == null)
		        return null; 
		      return IOUtils.toByteArray(is);
		    } catch (IOException ex) {
		      LOGGER.log(Level.WARNING, "Exception while converting byte array", ex);
		      return null;
		    } 
		  }
	   /**
	    * Reads the comma-separated suffix list from configuration, with a default when unset, and
	    * returns true on the first suffix the primary domain name ends with. For example, domain
	    * "a.b.test" with list "x.test,.b.test" fails the first entry and matches the second. An
	    * org with no primary domain returns false.
	    */
	   private static boolean isAllowedDomain(long ZOID) throws IAMException {
		    OrgDomain domain = Util.ORGAPI.getPrimaryOrgDomain(ZOID);
		    if (domain != null) {
		      String[] allowedOrgDomainArr = AccountsConfiguration.getConfiguration("org.photoupload.allowed.domain", ".projects.example").split(",");
		      String requestedDomain = domain.getDomainName();
		      for (String allowedOrgDomain : allowedOrgDomainArr) {
		        if (requestedDomain.endsWith(allowedOrgDomain))
		          return true; 
		      } 
		    } 
		    return false;
		  }
	}
