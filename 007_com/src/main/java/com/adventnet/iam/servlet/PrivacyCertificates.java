/*
 * Serves privacy certificate PDFs to eligible users, either as a single PDF or as a zip of several
 * services' PDFs, then emails the user a confirmation and records an audit entry. doGet resolves
 * the certificate type from the path, gates the download through
 * isUserAllowedToDownloadCertificate, and fetches each file from distributed storage via
 * AccountsSetup.getDFile. Names of the files actually delivered are collected in one list, and
 * that list decides whether the confirmation mail is sent. Any exception is logged and not
 * rethrown, so the client keeps whatever was already written.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.Attachment;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves certificate downloads; the certificate type comes from the fourth segment of the request
 * URI within the context. For "/privacy/certificate/2" the split gives "", "privacy",
 * "certificate", "2", so index 3 is "2".
 */
@WebServlet("/privacy/certificate/*")
public class PrivacyCertificates extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(PrivacyCertificates.class.getName());
	
	/**
	 * The response stays empty when the type number is unknown, when the download parameter is not
	 * exactly "true", or when the user is not allowed.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		User user = IAMUtil.getCurrentUser();
		String uri = req.getRequestURI().substring(req.getContextPath().length());
		String[] certificates = uri.split("/");
		String certiType = certificates[3];
		AccountsInternalConst.CertificateType certificate = AccountsInternalConst.CertificateType.getCertificateType(IAMUtil.getInt(certiType));
		if(certificate == null)
			return;

		InputStream instream = null;
		try {
			OutputStream os = resp.getOutputStream();
			String serviceSpecific = req.getParameter("services");
			String download = req.getParameter("download");
			if("true".equals(download)){
				if(!isUserAllowedToDownloadCertificate(user)) {
					return;
				}
				
				// The zip branch runs only for two or more comma-separated services: "a,b" builds
				// a zip, while "a" or a missing parameter takes the single-PDF branch.
				String[] services = IAMUtil.isValid(serviceSpecific) ? serviceSpecific.split(",") : null;
				List<String> downloadList = new ArrayList<String>();

				if (services != null && services.length > 1) {
					// Requested services that are not in the certificate's configured list are
					// skipped without notice, so the zip may hold fewer entries than requested.
					ArrayList<String> supportedServices = Util.parseRedisConfig(certificate.getServices());
					// The whole zip is built in memory so that its exact size is known for
					// Content-Length before any bytes are sent.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					ZipOutputStream zos = new ZipOutputStream(baos);
					
					try {
						for (String service : services) {
							if (supportedServices.contains(service)) {
								String filePath = certificate.getFilePath(service);
								instream = AccountsSetup.getInstance().getDFile(filePath);
	
								if (instream != null) {
									ZipEntry entry = new ZipEntry(service + "_Certificate.pdf");
									zos.putNextEntry(entry);
									
									byte[] data = IOUtils.toByteArray(instream);
									zos.write(data, 0, data.length);
									zos.closeEntry();
									downloadList.add(service+ "_" + certificate.getName());
								}
							}
						}
					}catch (Exception e) {
						// A failure on one service ends the loop, but entries already written stay
						// in the zip and in downloadList, so a partial bundle is still delivered.
						LOGGER.log(Level.SEVERE, "Exception while fetching the file from DFS");
					}finally{
						// Finishing and closing must happen before baos is sized and copied,
						// otherwise the archive would lack its closing records.
						zos.finish();
						zos.close();
					}
					
					// When no requested service yielded a file, nothing is written, and the empty
					// list also suppresses the mail.
					if(!downloadList.isEmpty()){
						resp.setContentType("application/zip");
						resp.setContentLength(baos.size());
						resp.setHeader("Content-disposition" , "attachment; filename=" + certificate.name() +  "_Certificates.zip");
						os.write(baos.toByteArray());
					}
				} else {
					String filePath = certificate.getFilePath(serviceSpecific);
					instream = AccountsSetup.getInstance().getDFile(filePath);

					if (instream != null) {
						resp.setContentType("application/pdf");
						// Without a services value the file name falls back to a fixed prefix plus
						// the enum name.
						String endStr = IAMUtil.isValid(serviceSpecific) ? (serviceSpecific + "_" + certificate.name()) : "Zoho_" + certificate.name();
						String fileName = endStr + "_Certificate.pdf";
						resp.setHeader("Content-disposition", "attachment; filename=" + fileName);
						byte[] pdfData = IOUtils.toByteArray(instream);
						resp.setContentLength(pdfData.length);
						os.write(pdfData);
						downloadList.add(IAMUtil.isValid(serviceSpecific) ? serviceSpecific + "_" +certificate.getName() : certificate.getName());
					}
				}
				
                // The mail goes out only when at least one file was delivered and the user has a
                // usable contact email.
                if(!downloadList.isEmpty() && IAMUtil.isValid(user.getContactEmail())){

                    JSONObject data = new JSONObject();
                    
                    data.put(MailUtil.MailConstants.FIRST_NAME.toString(), user.getDisplayName());
                    data.put("CERTIFICATES_LIST", downloadList.toArray(new String[0]));                    
                    data.put("CTYPE", certificate.getCTypeName());
                    data.put("CNAME", certificate.getName());

                    Attachment  attachment = new Attachment("CERTIFICATE/ca.pdf", "confidentiality agreement", "application/pdf",true);
                    data.put("ATTACHMENTS",new JSONArray().put(attachment));
                   		data.put("IMG_PATH",Util.getServerHome()+File.separator+".."+File.separator+"images");
                    
                    data.put("LANGUAGE", Util.isValid(user.getLanguage()) ? user.getLanguage() : Util.getDefaultLanguage());
                    data.put("Cc",AccountsConfiguration.PRIVACY_CERTIFICATE_CC_EMAILS.toStringValue());
                    data.put("Bcc",AccountsConfiguration.PRIVACY_CERTIFICATE_BCC_EMAILS.toStringValue());

                    final SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.PRIVACY_CERTIFICATES_NDA, user.getContactEmail(),data);
                    sendMail.setLanguageWithVariant(user.getLanguageWithVariant());
                    sendMail.send();
                   
                }

                // The audit is posted whenever the download branch completes, even if no file was
                // found. The raw services string is appended directly, so "a,b" gives the enum
                // name followed by "a,b".
                String certificateName = IAMUtil.isValid(serviceSpecific) ? certificate.name() + serviceSpecific : certificate.name();
                AuditResource.getPrivacyCertificateAuditURI().POST(AuditResourceProto.PrivacyCertificateAudit.newBuilder().setEmailId(user.getContactEmail()).setCertificateType(certificateName).build());
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching the file from DFS");
		}
	}

	/**
	 * Requires a confirmed user who is either an org super admin or holds the admin role in at
	 * least one service org, judged by a non-null lookup result. Any exception during the checks
	 * denies access.
	 */
	public static boolean isUserAllowedToDownloadCertificate(User user) {
		
		try {
			return user.isConfirmed() && (user.isOrgSuperAdmin() || ServiceOrgUtil.getUserServiceOrgs(user.getZUID(), AppServiceMember.UserRole.ADMIN.getRoleInt()) != null);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while fetching the user service orgs", ex);
		}
		
		return false;
	}
}
