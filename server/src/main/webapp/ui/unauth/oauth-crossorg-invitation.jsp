<%-- The invitation of a user of another organization of OAuthUserProfile (/oauth/crossorg/invitation): the inviting service and organization, and the forms that accept or reject it. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Invitation</title></head>
<body>
<h1>Invitation</h1>
<% if (request.getAttribute("serviceName") != null) { %><p>Service: <%= h(request.getAttribute("serviceName")) %></p><% } %>
<% if (request.getAttribute("invitedUserName") != null) { %><p>Invited user: <%= h(request.getAttribute("invitedUserName")) %></p><% } %>
<% if (request.getAttribute("invitedUserEmail") != null) { %><p>Invited address: <%= h(request.getAttribute("invitedUserEmail")) %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p>Error: <%= h(request.getAttribute("error")) %></p><% } %>
<% if (request.getAttribute("digest") != null) { %>
<form method="post" action="<%= h(request.getContextPath()) %>/actions/oauthuserprofile/handleCrossOrgInvitationUserAction"><input type="hidden" name="DIGEST" value="<%= h(request.getAttribute("digest")) %>"><input type="hidden" name="action" value="accept"><p><button type="submit">Accept</button></p></form>
<form method="post" action="<%= h(request.getContextPath()) %>/actions/oauthuserprofile/handleCrossOrgInvitationUserAction"><input type="hidden" name="DIGEST" value="<%= h(request.getAttribute("digest")) %>"><input type="hidden" name="action" value="reject"><p><button type="submit">Reject</button></p></form>
<% } %>
</body>
</html>
