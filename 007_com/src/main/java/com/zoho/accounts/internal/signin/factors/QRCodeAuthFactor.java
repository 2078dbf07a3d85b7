/*
 * Builds QR-code sign-in challenges and renders them as PNG data URLs. For primary sign-in, a
 * random hashed session id is registered as an anonymous user to get a wms id, wrapped in a QR
 * token, and encoded either as a bare "code=" string or as a full sign-in page URL. For device
 * (reverse) sign-in, a token derived from the user's zuid is encoded into a page URL, and the
 * zuid, wms id, a fresh verification code and the user type are cached under that token with an
 * expiry. An enrollment variant renders a URL fetched from a configured service, without the logo.
 * verifyPrimaryAuthentication reads the outcome from the thread-local "ar_data" map, so that map
 * must be set before it is called.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

/**
 * Instances carry one request's resource object, user and servlet request through AuthFactor; the
 * static image and enrollment helpers need none of these.
 */
public class QRCodeAuthFactor extends AuthFactor {

    public QRCodeAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
        super(resourceObject, user, request);
    }

    @Override
    public JSONObject generateForPrimaryAuthentication() throws IAMException {
        try {
            String dcLocation = DCLUtil.getLocation();
            // The session id hashes the current time, a random code, the data-centre location and
            // the client address, with 32 passed as the truncation length, so two requests in the
            // same millisecond still differ through the random code.
            String hashedSID = CodecUtil.getTruncatedSHA512Hash(null, 32, new String[]{String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate(), dcLocation, getRequest().getRemoteAddr()});
            Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(hashedSID);
            String wmsId = null;
            // createAnnonUser may return null; then wmsId stays null, and org.json drops a key
            // whose value is null, so the response simply lacks wmsid.
            if (annonUser != null) {
                wmsId = annonUser.get(hashedSID).toString();
            }
            String token = QRCodeJWEToken.generateQRCodeToken(hashedSID, dcLocation, wmsId);
            String qrCode = "code=" + token;
            // The short "code=" payload becomes a full page URL when the config flag is on or the
            // enforceqr parameter parses as true; for example enforceqr=true gives server URL +
            // sign-in page + "?code=<token>&qrtype=<smart sign-in type>". A missing parameter
            // parses as false.
            if ((Boolean) AccountsConfiguration.getConfigurationTyped("enforce.scanqr.domainurl", false) || Boolean.parseBoolean(getRequest().getParameter("enforceqr"))) {
                qrCode = new StringBuilder(Util.getServerUrl(getRequest())).append(Util.AccountsUIURLs.ASSOCIATE_QRSIGNIN_PAGE.getURI()).append("?").append(qrCode).append("&qrtype=").append(AccountsInternalConst.QRType.SMART_SIGNIN.getType()).toString();
            }
            JSONObject respJson = new JSONObject();
            respJson.put("token", token);
            respJson.put("wmsid", wmsId);
            // The image encodes qrCode, which may be the full URL, while "token" is always the raw
            // token; "oneauth_url" carries exactly the string that was encoded.
            respJson.put("img", getQRBinaryImage(qrCode));
            respJson.put("oneauth_url", qrCode);
            respJson.put("validity", QRCodeJWEToken.getValidityInMills());
            return respJson;
        } catch (Exception e) {
            if (e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    
    /**
     * To generate the QR code for reverse signin from web
     */
    @Override
    public JSONObject generateForDeviceAuthentication() throws IAMException {
        try {
            String zuid = getUser().getZuid();
            // Unlike primary sign-in, the token comes from the user's zuid rather than a random
            // hash, and the QR below always carries the full page URL with the reverse sign-in
            // type.
            String token = com.zoho.accounts.internal.util.Util.getReverseSigninTokenForZuid(zuid);
            Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(token);
            String wmsId = null;
            if (annonUser != null) {
                wmsId = annonUser.get(token).toString();
            }
            String qrCode = new StringBuilder(Util.getServerUrl(getRequest())).append(Util.AccountsUIURLs.ASSOCIATE_QRSIGNIN_PAGE.getURI()).append("?code=").append(token).append("&qrtype=").append(AccountsInternalConst.QRType.REV_SIGNIN.getType()).toString();
            
            JSONObject data = new JSONObject();
            data.put("zuid", zuid);
            data.put("wmsId", wmsId);
            // The cached entry holds what a later step needs to finish the sign-in: zuid, wms id,
            // a verification code of configured length, and type 1 when the user is a Ticket, else
            // 0.
            data.put("code", MailUtil.Generator.VerificationCode.generate(AccountsConfiguration.REVERSE_SIGNIN_OTP_CODE_SIZE.toIntValue()));
            data.put("type", getUser() instanceof Ticket ? 1 : 0); //no i18n
            // The cache expiry and the validity returned below use the same configured millis, so
            // the client's countdown matches the cache lifetime.
            Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getReverseSigninKey(token), data.toString(), AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());
            
            JSONObject respJson = new JSONObject();
            respJson.put("token", token);
            respJson.put("wmsid", wmsId);
            respJson.put("img", getQRBinaryImage(qrCode));
            respJson.put("validity", AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());
            return respJson;
        } catch (Exception e) {
            if (e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    
    /**
     * Calls the configured enrollment URL with the user's zuid, takes the first
     * ENROLLMENT_REQUESTS entry and renders its TINY_URL without the logo; validity is that
     * entry's EXPIRE_TIME as given. An invalid response, a missing array or an empty array ends in
     * Z101.
     */
    public static JSONObject generateForMDMEndrollment(HttpServletRequest request, User user)throws IAMException {
        try {
            JSONObject apiResponseJson = Util.convertToJson(CSUtil.connectAndGet(new StringBuilder(AccountsConfiguration.getConfiguration("mdm.endrollment.url", "")).append("?zuid=").append(user.getZuid()).toString()));
            if (Util.isValid(apiResponseJson)) {
                JSONObject endrollmentRequestObj = apiResponseJson.has("ENROLLMENT_REQUESTS") ? apiResponseJson.optJSONArray("ENROLLMENT_REQUESTS").optJSONObject(0) : null;
                if (endrollmentRequestObj != null) {
                    JSONObject responseJson = new JSONObject();
                    responseJson.put("img", getQRBinaryImage(endrollmentRequestObj.optString("TINY_URL"), false));
                    responseJson.put("validity", endrollmentRequestObj.optLongObject("EXPIRE_TIME"));
                    return responseJson;
                }
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        } catch (Exception e) {
            if (e instanceof IAMException) {
                throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    @Override
    public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException {
        // The sign-in outcome is read from the thread-local "ar_data" map: ACCEPTED returns null
        // (success), REJECTED returns its status code, and any other value returns PENDING, so the
        // client keeps polling.
        Map<String, String> map = (Map<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
        int status = IAMUtil.getInt(map.get("signin_status"));
        return AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() == status ? null : (AccountsInternalConst.DevicePushStatus.REJECTED.getStatus() == status) ? AccountsInternalConst.DevicePushStatus.REJECTED.getStatusCode() : AccountsInternalConst.DevicePushStatus.PENDING.getStatusCode();
    }

    @Override
    public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
        return AccountsConstants.SignInPrimaryModes.QR_CODE;
    }

    public static String getQRBinaryImage(String qrCode) throws Exception {
        // The one-argument form always adds the centre logo.
        return getQRBinaryImage(qrCode, true);
    }
    
    public static String getQRBinaryImage(String qrCode, boolean addLogo) throws Exception {
        Map<EncodeHintType, ErrorCorrectionLevel> hints = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
        // Level Q error correction lets the code still scan while the centre logo covers some
        // modules.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
        Writer writer = new QRCodeWriter();
        // The writer scales the modules to fill a 1000x1000-pixel matrix.
        BitMatrix matrix = writer.encode(qrCode, BarcodeFormat.QR_CODE, 1000, 1000, hints);
        BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);

        //createGraphics
        BufferedImage combined = new BufferedImage(image.getHeight(), image.getWidth(), BufferedImage.TYPE_INT_ARGB);
        // The black-and-white matrix image is copied onto an ARGB canvas so the logo can be
        // composited on top.
        Graphics2D g = (Graphics2D) combined.getGraphics();
        g.drawImage(image, 0, 0, null);

        // SRC_OVER at alpha 1 draws the logo fully opaque wherever its own pixels are opaque.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        if (addLogo) {
            // The logo is read from images/qrcode_logo.png one level above the server home on
            // every call; if it cannot be read, the exception reaches the callers, which turn it
            // into Z101.
            File url = new File(com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "..", "images", "qrcode_logo.png"));
            BufferedImage overly = ImageIO.read(url);

            // Centres the logo: with the 1000-pixel code and a 200-pixel logo, each delta is 800
            // and the logo is drawn at 400,400.
            int deltaHeight = image.getHeight() - overly.getHeight();
            int deltaWidth = image.getWidth() - overly.getWidth();
            //draw image     
            g.drawImage(overly, Math.round(deltaWidth / 2), Math.round(deltaHeight / 2), null);
        }
        image = combined;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", baos);
        baos.flush();
        byte[] imageInByteArray = baos.toByteArray();
        baos.close();
        // Returning a data URL lets clients use the string directly as an image source.
        return "data:image/png;base64," + DatatypeConverter.printBase64Binary(imageInByteArray);
    }

}
