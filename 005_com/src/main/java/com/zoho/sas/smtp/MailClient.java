/*
 * Sends mail over SMTP with jakarta.mail, using a host, port and optional credentials fixed when
 * the object is built. The constructor validates those settings. Each send builds a fresh Session
 * from the fields plus any per-call properties, and prepareMessage sets the sender, recipients,
 * subject, date and headers. The public method then adds either a single body or a related
 * multipart of HTML plus inline files before calling Transport.send. pathToByteArray reads files
 * from disk into the name-to-bytes map that sendMultipartMail expects.
 */
package com.zoho.sas.smtp;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jakarta.activation.DataHandler;
import jakarta.mail.Authenticator;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

public class MailClient {

    public static final String SMTP_HOST = "mail.smtp.host";
    public static final String SMTP_PORT = "mail.smtp.port";
    public static final String SMTP_AUTH = "mail.smtp.auth";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private String host;
    private Integer port;
    private String username;
    private String password;
    private Boolean authReq;

    /**
     * Collects the names of invalid fields into a comma list and returns "" when all of them pass.
     * Credentials are checked only when authReq is true, and the literal text "null" counts as
     * missing. For example, an empty host and a null port give "Host,Port is null or empty" once
     * the trailing comma is removed.
     */
    private String checkParam(){
        StringBuilder err = new StringBuilder();
        if(host == null || host.equals("")){
            err.append("Host,");
        }
        if(port == null){
            err.append("Port,");
        }
        if(authReq != null && authReq){
            if(username == null || username.equals("null") || username.equals("")){
                err.append("Username,");
            }
            if(password == null || password.equals("null") || password.equals("")){
                err.append("Password,");
            }
        }
        if(err != null && err.toString().equals("")){
            return"";
        }
        return err.deleteCharAt(err.length()-1).toString()+" is null or empty";
    }

    /**
     * Fails fast: invalid settings throw here, so a built client always has a host and a port,
     * plus credentials whenever auth is required.
     */
    public MailClient(String host, Integer port, Boolean authReq, String username, String password) throws Exception{
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.authReq = authReq;
        String error = checkParam();
        if(!error.equals("")){
            throw new Exception("Exception while initializing MailClient : "+error);
        }
    }

    /**
     * The shortest overload, with no cc, no extra properties and no headers; both shorter
     * overloads end in the eight-argument version.
     */
    public void sendMail(String from, String to, String subject, String content, String contentType) throws Exception {

        sendMail(from, to, null, subject, content, contentType);

    }

    public void sendMail(String from, String to, String cc, String subject, String content, String contentType) throws Exception{

        sendMail(from, to, cc, subject, content, contentType, null, null);

    }

    public void sendMail(String from, String to, String cc, String subject, String content, String contentType, Properties extraProps, Map<String, String> headers) throws Exception{

        MimeMessage message = prepareMessage(from, to, cc, subject, extraProps, headers);

        // The body is sent as a single part with the MIME type the caller gives, such as
        // "text/html; charset=UTF-8".
        message.setContent(content, contentType);

        Transport.send(message);
    }

    public void sendMultipartMail(String from, String to, String cc, String subject, String content, Map<String, ByteArrayOutputStream> files, Properties extraProps, Map<String, String> headers) throws Exception {
        MimeMessage message = prepareMessage(from, to, cc, subject, extraProps, headers);

        // A "related" multipart puts the HTML first so that later inline parts can be referenced
        // from it by Content-ID.
        MimeMultipart multipart = new MimeMultipart("related");
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(content, "text/html");
        multipart.addBodyPart(messageBodyPart);

        convertFilesToMultipart(multipart, files);

        message.setContent(multipart);

        Transport.send(message);
    }

    /**
     * The to string may hold several comma-separated addresses, which InternetAddress.parse
     * splits; cc is parsed by addRecipients and skipped when null. Headers are applied last with
     * setHeader, so a header named Subject or From replaces the value set above.
     */
    private MimeMessage prepareMessage(String from, String to, String cc, String subject, Properties extraProps, Map<String, String> headers) throws Exception{
        Session session = getSession(extraProps);

        MimeMessage msg = new MimeMessage(session);
        msg.setSubject(subject);
        msg.setFrom(new InternetAddress(from));
        msg.setSentDate(new Date());
        InternetAddress[] toAdds = InternetAddress.parse(to);
        msg.setRecipients(Message.RecipientType.TO, toAdds);
        if(cc != null){
            msg.addRecipients(Message.RecipientType.CC, cc);
        }

        if(headers != null && !headers.isEmpty()){
            for(Map.Entry<String, String> map: headers.entrySet()){
                msg.setHeader(map.getKey(),map.getValue());
            }
        }


        return msg;
    }

    private void convertFilesToMultipart(MimeMultipart multipart, Map<String, ByteArrayOutputStream> files) throws Exception{
        if(files != null && files.size() > 0){
            for(Map.Entry<String, ByteArrayOutputStream> map: files.entrySet()){
                MimeBodyPart filesPart = new MimeBodyPart();
                // Every file goes out as application/octet-stream and inline, with Content-ID
                // "<name>" and a file name equal to the map key, so the HTML can point at it as
                // cid:name.
                ByteArrayDataSource fileSource = new ByteArrayDataSource(map.getValue().toByteArray(),"application/octet-stream");
                filesPart.setDisposition(Part.INLINE);
                filesPart.setContentID("<"+map.getKey()+">");
                filesPart.setDataHandler(new DataHandler(fileSource));
                filesPart.setFileName(map.getKey());
                multipart.addBodyPart(filesPart);
            }
        }
    }

    /**
     * Reads each path fully into memory and stores the bytes under the caller's name. A missing or
     * unreadable file ends the call with the read exception, and null or empty input gives an
     * empty map.
     */
    public Map<String, ByteArrayOutputStream> pathToByteArray(Map<String, String> filePaths) throws Exception{
        Map<String, ByteArrayOutputStream> fileBytes = new HashMap<>();
        if(filePaths != null && filePaths.size() > 0){
            for(Map.Entry<String, String> map: filePaths.entrySet()){
                byte[] bytes = Files.readAllBytes(Paths.get(map.getValue()));
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
                outputStream.write(bytes, 0, bytes.length);
                fileBytes.put(map.getKey(), outputStream);
            }
        }
        return fileBytes;
    }

    /**
     * A new Session is built for every message. Extra properties are merged after host and port,
     * so they can override them, but mail.smtp.auth is set afterwards from authReq, so extra
     * properties cannot override it.
     */
    private Session getSession(Properties extraProps) throws Exception{
        Properties sessionProp = new Properties();
        sessionProp.setProperty(SMTP_HOST, host);
        sessionProp.setProperty(SMTP_PORT, String.valueOf(port));

        if(extraProps != null && !extraProps.isEmpty()){
            sessionProp.putAll(extraProps);
        }
        Session session = null;
        if(authReq != null && authReq){
            sessionProp.setProperty(SMTP_AUTH, TRUE);
            Authenticator auth = new SMTPAuthenticator(username, password);
            session = Session.getInstance(sessionProp, auth);
        }else{
            sessionProp.setProperty(SMTP_AUTH, FALSE);
            session = Session.getInstance(sessionProp);
        }
        return session;
    }


}
