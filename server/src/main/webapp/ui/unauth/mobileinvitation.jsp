<%-- The invitation screen of a mobile browser (AccountInvitation): the invited user, and the link that opens the invitation. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Accept the invitation</title></head>
<body>
<h1>Accept the invitation</h1>
<% Object user = request.getAttribute("user"); %>
<% if (user instanceof com.adventnet.iam.User) { %><p>Invited account: <%= h(((com.adventnet.iam.User) user).getPrimaryEmail()) %></p><% } %>
<% if (request.getAttribute("rurl") != null) { %><p><a href="<%= h(request.getAttribute("rurl")) %>">Open the invitation</a></p><% } %>
</body>
</html>
