<%-- The screen that OAuthUserAction sends the user to once the device is approved or rejected (/oauth/v3/device/approve/sucess, /oauth/v3/device/reject/sucess; struts.xml hands the step over as "status"). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Allow the device</title></head>
<body>
<p id="message"><%= com.zoho.accounts.internal.util.I18NUtil.getMessage("approve".equals(request.getParameter("status")) ? "IAM.DEVICEOAUTH.REQ.APPROVED.MESSAGE" : "IAM.DEVICEOAUTH.REQ.REJECTED") %></p>
</body>
</html>
