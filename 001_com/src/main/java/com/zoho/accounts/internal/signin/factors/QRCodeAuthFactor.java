/*
 * Builds and checks a QR-code primary sign-in. It hashes the current time, a random code, the
 * data-centre location and the client address into a session id. It registers an anonymous user
 * under that id to get a wms id. It seals the id, location and wms id into a QRCodeJWEToken,
 * renders it as a PNG QR image with a centred logo, and returns the token, wms id, image and
 * validity as JSON. Verification reads a sign-in status from the thread-local map stored under
 * "ar_data".
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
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
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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

public class QRCodeAuthFactor extends AuthFactor {
	public QRCodeAuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request) {
		super(resourceObject, user, request);
	}

	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		try {
			String url = null;
			String token = null;
			String dcLocation = DCLUtil.getLocation();
			// This MD5 digest is the session id for this QR attempt, and it is also the key that
			// the anonymous-user table is read with below.
			String hashedSID = CodecUtil.md5(new String[] {String.valueOf(System.currentTimeMillis()),MailUtil.Generator.RandomCode.generate(),dcLocation,getRequest().getRemoteAddr()});
			Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(hashedSID);
			String wmsId = null;
			// If createAnnonUser returns null, wmsId stays null and goes into both the token and
			// the response unchanged.
			if(annonUser != null){
			 wmsId = annonUser.get(hashedSID).toString();
			}
			token = QRCodeJWEToken.generateQRCodeToken(hashedSID, dcLocation, wmsId);
			 url = "code="+token;
			// By default the QR holds only "code=<token>". With enforce.scanqr.domainurl on
			// (default false), it becomes server URL + associate page URI +
			// "?code=<token>&qrtype=<smart sign-in type>".
			if ((Boolean) AccountsConfiguration.getConfigurationTyped("enforce.scanqr.domainurl", false)) {
				url = new StringBuilder(Util.getServerUrl(getRequest()))
			                .append(Util.AccountsUIURLs.ASSOCIATE_QRSIGNIN_PAGE.getURI())
			                .append("?")
			                .append(url)
			                .append("&qrtype=")
			                .append(AccountsInternalConst.QRType.SMART_SIGNIN.getType()).toString();
			}
			JSONObject respJson = new JSONObject();
			respJson.put("token", token);
			respJson.put("wmsid", wmsId);
			respJson.put("img", getQRBinaryImage(url));
			respJson.put("validity", QRCodeJWEToken.getValidityInMills());
			return respJson;
		} catch (Exception e) {
			// IAMExceptions are rethrown unchanged; any other exception is wrapped as Z101 with
			// the original as cause.
			if(e instanceof IAMException) { throw (IAMException)e;}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	@Override
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException {
		Map<String, String> map = (Map<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
		int status = IAMUtil.getInt(map.get("signin_status"));
		// Null means success and is returned only for ACCEPTED. REJECTED maps to its own status
		// code, and every other status value maps to the PENDING code.
		return AccountsInternalConst.DevicePushStatus.ACCEPTED.getStatus() == status ? null : AccountsInternalConst.DevicePushStatus.REJECTED.getStatus() == status ? AccountsInternalConst.DevicePushStatus.REJECTED.getStatusCode() : AccountsInternalConst.DevicePushStatus.PENDING.getStatusCode();
	}

	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		return AccountsConstants.SignInPrimaryModes.QR_CODE;
	}
	/**
	 * Encodes the text as a 1000x1000 QR code at error-correction level Q, which tolerates about a
	 * quarter of damaged modules, so the logo drawn over its centre should still leave it
	 * scannable. Returns the PNG as a base64 data URI.
	 */
	public static String getQRBinaryImage(String url ) throws Exception {
		Map<EncodeHintType, ErrorCorrectionLevel> hintMap= new HashMap<EncodeHintType, ErrorCorrectionLevel>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
		Writer writer=new QRCodeWriter();
		BitMatrix matrix= writer.encode(url,BarcodeFormat.QR_CODE, 1000, 1000, hintMap);
		BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
			// draw the logo over the centre of the QR code
			File url1 = new File(com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "..", "images", "qrcode_logo.png"));
			BufferedImage overly = ImageIO.read(url1);
			// The deltas centre the logo: with a 1000-pixel code and a 200-pixel logo, each delta
			// is 800, so the logo is drawn at (400, 400).
			int deltaHeight = bufferedImage.getHeight() - overly.getHeight();
			int deltaWidth = bufferedImage.getWidth() - overly.getWidth();

			// An ARGB canvas is used so that SRC_OVER at full opacity keeps the logo's transparent
			// pixels showing the QR modules beneath.
			BufferedImage combined = new BufferedImage(bufferedImage.getHeight(), bufferedImage.getWidth(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D) combined.getGraphics();
			g.drawImage(bufferedImage, 0, 0, null);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
			g.drawImage(overly, (int) Math.round(deltaWidth/2), (int) Math.round(deltaHeight/2), null);
				bufferedImage = combined;

        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(bufferedImage, "png",baos);
        baos.flush();
		byte[] imageInByteArray = baos.toByteArray();
             baos.close();
        // The result has the form "data:image/png;base64,iVBOR...", ready to use directly as an
        // image source.
        return "data:image/png;base64,"+DatatypeConverter.printBase64Binary(imageInByteArray);
    }

}
