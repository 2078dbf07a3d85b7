<%-- The forgot-password screen of the Password servlet (/password): its message, and the form that sends the reset mail. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Forgot password</title></head>
<body>
<h1>Forgot password</h1>
<% if (request.getAttribute("msg") != null && String.valueOf(request.getAttribute("msg")).length() > 0) { %><p id="message"><%= h(request.getAttribute("msg")) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/password">
<p><label>Email address <input type="email" name="email"></label></p>
<p><label>Characters in the image <input type="text" name="captcha"></label><input type="hidden" name="cdigest"></p>
<input type="hidden" name="serviceurl" value="<%= h(request.getParameter("serviceurl")) %>">
<p><button type="submit">Send</button></p>
</form>
<p><a href="<%= h(request.getContextPath()) %>/signin">Sign in</a></p>
</body>
</html>
