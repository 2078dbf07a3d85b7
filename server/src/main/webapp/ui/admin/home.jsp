<%-- The admin home that every system role may open (AccountsInternalConst.SystemRolesVsURL): the pages of the roles. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Administration</title></head>
<body>
<h1>Administration</h1>
<p>Choose a page of your role.</p>
</body>
</html>
