<%-- The screen that the SignIn action includes for an authorization request: the link that goes on to the sign-in page. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Authorize</title></head>
<body>
<h1>Authorize</h1>
<p><a href="<%= h(request.getContextPath()) %>/signin">Continue to sign in</a></p>
</body>
</html>
