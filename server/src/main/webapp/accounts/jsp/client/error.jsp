<%-- The error screen of a portal SAML sign-in (ClientSAMLHandler): the error message. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Sign-in failed</title></head>
<body>
<h1>Sign-in failed</h1>
<p id="message"><%= h(request.getAttribute("ERROR_MESSAGE")) %></p>
</body>
</html>
