<%-- The support console of SupportAdminServlet (/support): the forms of its actions, each posted to /support with the administrator password. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Support console</title></head>
<body>
<h1>Support console</h1>
<form method="post" action="<%= h(request.getContextPath()) %>/support/email/fetch">
<p><label>Email address <input type="email" name="email"></label></p>
<p><label>Your password <input type="password" name="pwd"></label></p>
<p><button type="submit">Find the user</button></p>
</form>
</body>
</html>
