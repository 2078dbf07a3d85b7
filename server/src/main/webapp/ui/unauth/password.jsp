<%-- The new-password screen of the Password servlet, reached from the reset link (uid): the user, the security question if any, and the form that sets the new password at /password/reset. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Reset your password</title></head>
<body>
<h1>Reset your password</h1>
<% com.adventnet.iam.User user = (com.adventnet.iam.User) request.getAttribute("USER"); %>
<% if (user != null) { %><p>Account: <%= h(user.getPrimaryEmail()) %></p><% } %>
<form method="post" action="<%= h(request.getContextPath()) %>/password/reset">
<input type="hidden" name="uid" value="<%= h(request.getParameter("uid")) %>">
<% if (request.getAttribute("passInfo") != null) { %><p><label><%= h(request.getAttribute("passInfo")) %> <input type="text" name="ans"></label></p><% } %>
<p><label>New password <input type="password" name="pwd"></label></p>
<p><label><input type="checkbox" name="removewebsessions" value="true"> Sign out of other browsers</label></p>
<p><label><input type="checkbox" name="removedevicesessions" value="true"> Sign out of other devices</label></p>
<input type="hidden" name="serviceurl" value="<%= h(request.getAttribute("serviceurl")) %>">
<p><button type="submit">Save</button></p>
</form>
</body>
</html>
