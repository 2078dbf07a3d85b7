<%-- The screen of APIAuthToken that creates an authentication token (/apiauthtoken/create): the form that posts the login and password back. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Create an authentication token</title></head>
<body>
<h1>Create an authentication token</h1>
<form method="post" action="<%= h(request.getContextPath()) %>/apiauthtoken/nb/create">
<p><label>Email address <input type="text" name="EMAIL_ID"></label></p>
<p><label>Password <input type="password" name="PASSWORD"></label></p>
<p><label>Name of the token <input type="text" name="DISPLAY_NAME"></label></p>
<p><button type="submit">Create</button></p>
</form>
</body>
</html>
