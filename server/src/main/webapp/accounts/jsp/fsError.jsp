<%-- The error screen of a federated sign-in (AccountInvitation, HandleAzureData, CrossDCFederatedSignin): the identity provider and the error code. --%>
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
<% if (request.getAttribute("idp") != null) { %><p>Identity provider: <%= h(request.getAttribute("idp")) %></p><% } %>
<% if (request.getAttribute("ERROR_CODE") != null) { %><p>Error code: <%= h(request.getAttribute("ERROR_CODE")) %></p><% } %>
<% if (request.getAttribute("data") != null) { %><p>Details: <%= h(request.getAttribute("data")) %></p><% } %>
<p><a href="<%= h(request.getContextPath()) %>/signin">Back to sign in</a></p>
</body>
</html>
