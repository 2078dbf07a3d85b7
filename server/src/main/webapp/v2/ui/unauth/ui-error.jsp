<%-- The error page of the sign-in, SAML, OIDC, JWT, re-authentication and invitation servlets and
     of ShowErrorPage: the request attribute "statuscode" (an IAMStatusCode.StatusCode, or the
     parameter of that name), with the admin_email, email and serviceurl they add. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.IAMStatusCode, com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<%
	Object status = request.getAttribute("statuscode");
	String code = status instanceof IAMStatusCode.StatusCode ? ((IAMStatusCode.StatusCode) status).getCode() : request.getParameter("statuscode");
	String message = status instanceof IAMStatusCode.StatusCode ? ((IAMStatusCode.StatusCode) status).getMessage() : null;
	Object serviceurl = request.getAttribute("serviceurl") != null ? request.getAttribute("serviceurl") : request.getParameter("serviceurl");
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Error</title></head>
<body>
<h1>Something went wrong</h1>
<% if (code != null) { %><p id="code">Error code: <%= h(code) %></p><% } %>
<% if (message != null) { %><p id="message"><%= h(message) %></p><% } %>
<% if (request.getAttribute("email") != null) { %><p>Account: <%= h(request.getAttribute("email")) %></p><% } %>
<% if (request.getAttribute("admin_email") != null) { %><p>Contact your administrator at <%= h(request.getAttribute("admin_email")) %>.</p><% } %>
<p><a href="<%= h(request.getContextPath() + "/signin" + (serviceurl != null ? "?serviceurl=" + java.net.URLEncoder.encode(String.valueOf(serviceurl), "UTF-8") : "")) %>">Back to sign in</a></p>
</body>
</html>
