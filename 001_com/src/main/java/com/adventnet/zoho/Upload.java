/*
 * Accepts a profile or organization photo, either as the first file of a multipart upload or as a
 * crop of a photo already stored, checks that the caller may change it, and stores the resulting
 * bytes through CSPersistenceAPIImpl. doPost forwards to doGet, which does all the work. The
 * request URI picks the path: /update/logo only creates or deletes a logo record through
 * updateLogo; /api/upload and /mobileupload accept a current ticket or a ticket parameter resolved
 * through getISCTicket; any other URI needs a token-pair cookie or a private remote address. When
 * the API parameter is true, replies are plain "SUCCESS:" or "FAILURE:" lines; otherwise they are
 * script snippets that call a function in the parent frame.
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Keeps no mutable instance fields, so all per-request data lives in locals, request attributes
 * and whatever IAMUtil holds as the current user.
 */
public class Upload extends HttpServlet {

    private static final long serialVersionUID = 8147153181860657030L;
    /**
     * Static so the static helpers printErrorResponse, getAsBytes and updateLogo can log through
     * it too.
     */
    static final Logger logger = Logger.getLogger(Upload.class.getName());

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Both verbs run the same handling, and getParameter reads query and form values alike.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Read outside the try so the catch at the end can still choose between a plain-text reply
        // and a script reply.
        boolean isAPI = Boolean.parseBoolean(req.getParameter("API"));
        try {
            req.setCharacterEncoding("UTF-8"); // No I18N
            res.setContentType("text/html;charset=UTF-8"); // No I18N

            // jcrop switches from reading an uploaded file to cropping a stored photo with the h,
            // w, x and y parameters. currentphoto selects which stored size is cropped.
            boolean jcrop = Boolean.parseBoolean(req.getParameter("jcrop"));
            boolean isCurrentPhoto = Boolean.parseBoolean(req.getParameter("currentphoto"));
            // Exact, case-sensitive comparison, unlike the equalsIgnoreCase used for the upload
            // URIs. This branch replies and returns in every case, so none of the checks below
            // apply to it.
            if ("/update/logo".equals(req.getRequestURI())) { // No I18N

                int type = IAMUtil.getInt(req.getParameter("type")); // No I18N
                long zid = IAMUtil.getLong(req.getParameter("zid")); // No I18N
                boolean isDelete = Boolean.parseBoolean(req.getParameter("isdel")); // No I18N

                try {
                    // false from updateLogo covers an unknown type, an unknown ZAAID and a DELETE
                    // that reported false; all of them print "NoLogo".
                    res.getWriter().print(updateLogo(type, zid, isDelete) ? "SUCCESS" : "NoLogo");
                    return;
                } catch (Exception e) {
                    res.getWriter().print(e.getMessage());
                    return;
                }
            }
            if ("/api/upload".equalsIgnoreCase(req.getRequestURI()) || "/mobileupload".equalsIgnoreCase(req.getRequestURI())) { // No I18N
                // A ticket already bound to the request counts as authenticated; the ticket
                // parameter is only a fallback.
                boolean isUserAuthenticated = IAMUtil.getCurrentTicket() != null;

                // All four conditions must hold: no current ticket, a non-blank ticket parameter,
                // the configuration flag turned on and a private remote address.
                if (!isUserAuthenticated && Util.isValid(req.getParameter("ticket")) && AccountsConfiguration.ENABLE_PHOTO_UPLOAD_ISCTICKET_ACCESS.toBooleanValue() // No I18N
                        && IAMUtil.isPrivateIP(req.getRemoteAddr())) {
                    String reqTicket = req.getParameter("ticket"); // No I18N
                    User user = null;

                    // Tickets longer than 32 characters are user tickets, shorter ones are ISC tickets
                    if (reqTicket.length() > 32) {
                        user = Util.USERAPI.getTicketUser(reqTicket);
                    } else {
                        // null here means an empty value, a failed lookup or an error inside
                        // getISCTicket; all of these leave user null, so the request fails below.
                        ISCTicket iscTicket = getISCTicket(reqTicket);
                        if (iscTicket != null) {
                            user = Util.USERAPI.getUserFromZUID(String.valueOf(iscTicket.getZUID()));
                        } else {
                            // Logs a masked form of the ticket rather than the raw value.
                            String ticketReferer = TicketManager.maskTicket(reqTicket);
                            logger.log(Level.INFO, "API_FAILURE: Requested invalid ISCTicket {0} to upload photo", ticketReferer); // No I18N
                        }
                    }

                    if (user != null) {
                        // Binding the user makes later getCurrentUser calls, such as the ID
                        // default and the preference lookup, resolve to the ticket's owner.
                        IAMUtil.setCurrentUser(user);
                        isUserAuthenticated = true;
                    }
                }

                if (!isUserAuthenticated) {
                    if (isAPI) {
                        res.getWriter().println("FAILURE:Not authorized"); // No I18N
                        return;
                    }
                    printErrorResponse(res, Util.getI18NMsg(req, "IAM.RESERVE.UNAUTHORIZED.ACCESS"));
                    return;
                }

            } else {
                // Outside the API URIs, either a token-pair cookie or a private remote address is
                // enough to continue.
                if (IAMUtil.GET_TOKENPAIR_COOKIE(req, true) == null && !IAMUtil.isPrivateIP(req.getRemoteAddr())) {
                    if (isAPI) {
                        res.getWriter().println("FAILURE:Not authorized"); // No I18N
                        return;
                    }
                    printErrorResponse(res, Util.getI18NMsg(req, "IAM.RESERVE.UNAUTHORIZED.ACCESS"));
                    return;
                }
            }
            // Both mode checks run only after authentication, and both refuse the write before any
            // parameter is parsed.
            if (Util.isMigrationMode()) {
                if (isAPI) {
                    res.getWriter().println("FAILURE:Temporarily Unavailable");
                    return;
                }
                printErrorResponse(res, Util.getI18NMsg(req, "IAM.ERROR.REMOTE_SERVER_ERROR")); // No I18N
                return;
            }
            if (Util.isReadOnlyMode()) {
                if (isAPI) {
                    res.getWriter().println("FAILURE:Operation not allowed in Read-Only mode"); // No I18N
                    return;
                }
                printErrorResponse(res, Util.getI18NMsg(req, "IAM.WRITEOPERATION.NOT.ALLOWED")); // No I18N
                return;
            }

            // Request value used as the photo's view permission; the crop path may replace it.
            int photoViewPermission = IAMUtil.getInt(req.getParameter("photoViewPermission")); // No I18N

            String userid = req.getParameter("EID"); // No I18N

            if (Util.isValid(userid)) {
                try {
                    // EID holds the target id encrypted with salt "photo" and separator ":". A
                    // failed decryption becomes a ServletException, which the outer catch turns
                    // into the general error.
                    userid = CryptoUtil.decryptWithSalt("photo", userid, ":", false); // No I18N
                } catch (Exception e) {
                    throw new ServletException(e);
                }
            } else {
                userid = req.getParameter("ID"); // No I18N
                // With neither EID nor ID, the photo targets the current user.
                userid = userid != null ? userid : IAMUtil.getCurrentUser().getZuid();
            }

            // ot gives the owner type, t the file type and ParentZID the parent; together they
            // decide what checkPermission and the persistence calls act on.
            PhotoUtil.PhotoRequestInfo photoRequestInfo = new PhotoUtil.PhotoRequestInfo(IAMUtil.getInt(req.getParameter("ot")), // No I18N
                    userid, PhotoUtil.PhotoRequestInfo.getFileType(req.getParameter("t")), // No I18N
                    req.getParameter("ParentZID")).setAPI(isAPI); // No I18N
            String fs = req.getParameter("fs"); // No I18N
            if (fs != null) {
                // fs is upper-cased before the enum lookup, so fs=normal selects NORMAL. An
                // unknown name throws IllegalArgumentException and ends in the general error.
                photoRequestInfo.setSize(PhotoUtil.Size.valueOf(fs.toUpperCase()));
            }

            // API callers also get HTTP 403. Non-API callers get only the script error.
            if (!PhotoResource.checkPermission(photoRequestInfo)) {
                if (isAPI) {
                    res.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    res.getWriter().println("FAILURE:Not authorized"); // No I18N
                    return;
                }
                printErrorResponse(res, Util.getI18NMsg(req, "IAM.RESERVE.UNAUTHORIZED.ACCESS"));
                return;
            }

            // size stays -1 on the crop path, so an API crop succeeds with the reply "SUCCESS:-1".
            long size = -1;
            InputStream is = null;

            if (jcrop) {
                // A missing or non-numeric value throws NumberFormatException, which the outer
                // catch reports as the general error.
                int h1 = Integer.parseInt(req.getParameter("h")); // No I18N
                int w1 = Integer.parseInt(req.getParameter("w")); // No I18N
                int x1 = Integer.parseInt(req.getParameter("x")); // No I18N
                int y1 = Integer.parseInt(req.getParameter("y")); // No I18N
                byte[] file = null;
                // Crops the stored NORMAL photo when currentphoto is true, otherwise the
                // TEMPNORMAL one.
                file = CSPersistenceAPIImpl.getPhoto(photoRequestInfo, (isCurrentPhoto ? PhotoUtil.Size.NORMAL : PhotoUtil.Size.TEMPNORMAL));
                // When the current user photo of a user is cropped again, the stored preference
                // supplies the view permission, or 0 if there is none. It overrides the request
                // parameter.
                if (isCurrentPhoto && photoRequestInfo.getType() == PhotoUtil.Type.USER) {
                    if (file != null) {
                        UserPreference userPreference = Util.USERAPI.getUserPreference(IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
                        photoViewPermission = (userPreference == null) ? 0 : userPreference.getPhotoViewPermission();
                    }
                }
                // If nothing is stored, is stays null, and the request ends with the invalid image
                // format message.
                if (file != null) {
                    is = PhotoConverterUtil.getCropedImageFile(h1, w1, x1, y1, file);
                }
            } else {
                // The multipart body is not parsed here; it is read from this request attribute.
                // Only the first item is used, and an empty list leaves is null.
                List<UploadedFileItem> items = (List<UploadedFileItem>) req.getAttribute("MULTIPART_FORM_REQUEST"); // No I18N
                Iterator iterator = items.iterator();
                if (iterator.hasNext()) {
                    UploadedFileItem item = (UploadedFileItem) iterator.next();
                    size = item.getFileSize();
                    // Records the detected content type of the upload as a request attribute.
                    req.setAttribute("file.content.type", item.getDetectedContentType()); // No I18N
                    // 10485760 is 10 × 1024 × 1024 bytes, the same 10 that is passed into the
                    // message. A file of 10485761 bytes is rejected; one of 10485760 bytes passes.
                    if (size > 10485760) {
                        if (isAPI) {
                            printErrorResponse(res, Util.getI18NMsg(req, "IAM.UPLOAD.NOTE2", 10));
                            res.setStatus(413);
                            return;
                        }
                        printErrorResponse(res, Util.getI18NMsg(req, "IAM.UPLOAD.NOTE2", 10));
                        return;
                    }
                    logger.log(Level.FINE, "The size of the file being uploaded is {0}", size);
                    is = new FileInputStream(item.getUploadedFile());
                    File imgfile = item.getUploadedFile();
                    // Type 0 is AffineTransform.TYPE_IDENTITY, so the image is decoded,
                    // transformed and re-encoded only when a non-identity transform is found.
                    // Otherwise the file bytes go through unchanged.
                    AffineTransform transform = PhotoConverterUtil.getAffineTransform(imgfile);
                    BufferedImage bimage = null;
                    int transformtype = 0;
                    if (transform != null) {
                        transformtype = transform.getType();
                    }
                    if (transformtype != 0) {
                        // Consumes the stream opened from the uploaded file, then replaces is with
                        // the converted output.
                        BufferedImage bufimage = PhotoConverterUtil.createBufferedImage(is);
                        bimage = (transform != null) ? PhotoConverterUtil.transformImage(bufimage, transform) : bufimage;
                        is = PhotoConverterUtil.convertPhoto(bimage);
                    }
                }
            }
            boolean updated = false;
            // Reads the whole image into memory; null stands for both no input and a read failure.
            byte[] pngArray = getAsBytes(is);

            // Default message for missing bytes or an upload that returns false; only error code
            // P101 replaces it.
            String i18nMsg = "IAM.ERROR.INVALID.IMAGEFORMAT"; // No I18N
            if (pngArray != null) {
                try {
                    // Only IAMException is handled here; other exceptions reach the outer catch.
                    updated = CSPersistenceAPIImpl.uploadProfilePhoto(photoRequestInfo, pngArray, photoViewPermission, isCurrentPhoto);
                } catch (IAMException e) {
                    if (e.getErrorCodeObj() == IAMException.IAMErrorCode.P101) {
                        i18nMsg = "IAM.PHOTO.UNSUPPORT.MSG"; // No I18N
                    }
                    logger.log(Level.WARNING, "Upload unsupported Image Error :: ", e); // No I18N
                }
            }
            if (!updated) {
                if (isAPI) {
                    res.getWriter().println("FAILURE:" + I18NUtil.getMessage(i18nMsg));
                    return;
                }
                printErrorResponse(res, I18NUtil.getMessage(i18nMsg));
                return;
            }

            // Runs only for user photos, after the photo is saved. The ID is encrypted with the
            // same "photo" salt and ":" separator that EID uses. A failure is only logged, so the
            // success reply still goes out.
            if (photoRequestInfo.getType() == PhotoUtil.Type.USER) { // Updating photo in Contacts via AccountsSetup.getInstance().setUserImage
                try {
                    // The request scheme decides whether the secure server URL is requested.
                    boolean isSecure = "https".equals(req.getScheme());
                    String url = IAMProxy.getContactsServerURL(isSecure) + "/file?ID=" + CryptoUtil.encryptWithSalt("photo", photoRequestInfo.getZid(), ":", true); // No I18N
                    AccountsSetup.getInstance().setUserImage(photoRequestInfo.getZid(), url);
                } catch (Exception ie) {
                    logger.log(Level.WARNING, null, ie);
                }
            }

            // API callers get 201 and the upload size, crops get a bare "success", and form
            // uploads get a script that calls parent.showPhoto("u"). If that call throws, the
            // script, on browsers other than Opera and IE, drops the first label of
            // document.domain and tries again.
            if (isAPI) {
                res.setStatus(HttpServletResponse.SC_CREATED);
                res.getWriter().println("SUCCESS:" + size); // Returning size for uploaded file
            } else if (jcrop) {
                res.getWriter().print("success");
            } else {
                res.getWriter().println("<script>try{parent.showPhoto(\"u\");}catch(e){var opera_browser=(((navigator.userAgent).indexOf(\"Opera\")!=-1));var ie_browser = !opera_browser && /msie/i.test(navigator.userAgent);if(!opera_browser && !ie_browser){var dd = location.hostname;if(dd.indexOf(\".\") != -1) {document.domain = dd.substring(dd.indexOf(\".\")+1,dd.length);}} parent.showPhoto(\"u\");}</script>");
            }

        } catch (Exception e) {
            // Catches anything not handled above, including decryption, number-parsing and enum
            // errors.
            logger.log(Level.WARNING, "Error while uploading photo ::: ", e); // No I18N
            if (isAPI) {
                res.getWriter().println("FAILURE:" + I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
            } else {
                printErrorResponse(res, I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
            }

        }
    }

    /**
     * The message is encoded with encodeJavaScript before it goes inside the single-quoted script
     * string. The document.domain retry is the same one the success script uses.
     */
    private static void printErrorResponse(HttpServletResponse response, Object obj) throws IOException {
        response.getWriter().println("<script>try{parent.showUplloadPhotoError('" + IAMEncoder.encodeJavaScript(obj.toString()) + "');}catch(e){var opera_browser=(((navigator.userAgent).indexOf(\"Opera\")!=-1));var ie_browser = !opera_browser && /msie/i.test(navigator.userAgent);if(!opera_browser && !ie_browser){var dd = location.hostname;if(dd.indexOf(\".\") != -1) {document.domain = dd.substring(dd.indexOf(\".\")+1,dd.length);}} parent.showUplloadPhotoError('" + IAMEncoder.encodeJavaScript(obj.toString()) + "')}</script>");
    }

    /**
     * Returns null for a null or empty value, a lookup that finds nothing or any exception, which
     * is logged. The caller treats every null as an invalid ticket.
     */
    public ISCTicket getISCTicket(String iscTicket) throws IAMException {
        if ((iscTicket == null) || (iscTicket.length() == 0)) {
            return null;
        }
        try {
            // Fetches the ticket resource through a REST GET and converts the proto into an
            // ISCTicket.
            AgentResourceProto.ZAID.ZUID.ISCTicket it = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket));
            return (it == null) ? null : ProtoToZliteUtil.toISCTicket(it);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Error while getting ISC ticket photo ::: ", ex); // No I18N
            return null;
        }
    }

    /**
     * A null stream gives null, and an IOException is logged and also gives null. The caller
     * cannot tell these apart, and both end in the invalid image format error.
     */
    public static byte[] getAsBytes(InputStream is) {
        try {
            if (is == null) {
                return null;
            }
            return IOUtils.toByteArray(is);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while converting byte array", ex);
        }
        return null;

    }

    @SuppressWarnings("unchecked")
    private static boolean updateLogo(int type, long zid, boolean isDelete) throws Exception {

        boolean isAppAccount = false;
        // The type is first looked up as an org type; if that fails, a second lookup with a
        // different flag decides whether it is an app account type.
        if (AccountsConstants.OrgType.valueOf(type, true, false) == null) {
            if (AccountsConstants.OrgType.valueOf(type, true, true) == null) {
                logger.log(Level.WARNING, "Invalid Type Passed");
                return false;
            }
            isAppAccount = true;
        }

        Message o = null;
        URI uri = null;
        if (isAppAccount) {
            // For app accounts zid is a ZAAID, which has to be mapped to its ZAID to build the
            // logo URI.
            String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
            if (zaid == null) {
                logger.log(Level.WARNING, "No Such ZAAID");
                return false;
            }
            if (!isDelete) {
                o = AccountsProto.Account.AppAccount.AppAccountLogo.newBuilder().setViewPermission(PhotoUtil.Permission.PUBLIC.value).build();
            }
            uri = Accounts.getAppAccountLogoURI(zaid, zid);
        } else {
            if (!isDelete) {
                o = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgLogo.newBuilder().setViewPermission(PhotoUtil.Permission.PUBLIC.value).build();
            }
            uri = AccountsInternal.getServiceOrgLogoURI(type, zid);
        }
        // On delete, o stays null and only the URI is used.
        if (isDelete) {
            return uri.DELETE();
        } else {
            uri.POSTONPUT(o);
            return true;
        }

    }

}
