<%-- The error screen of the SAML servlets (SAMLEngine.setSamlErrorMessage): the error message. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>SAML sign-in failed</title></head>
<body>
<h1>SAML sign-in failed</h1>
<p id="message"><%= h(request.getAttribute("ERROR_MESSAGE")) %></p>
<p><a href="<%= h(request.getContextPath()) %>/signin">Back to sign in</a></p>
</body>
</html>
