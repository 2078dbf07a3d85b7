<%-- The screen of ConfigureServlet that asks a signed-in user for missing contact details: the forms that send and verify the codes of an email address and a mobile number. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Add your contact details</title></head>
<body>
<h1>Add your contact details</h1>
<form method="post" action="<%= h(request.getContextPath()) %>/setup/email/otp/send"><p><label>Email address <input type="email" name="email"></label></p><p><button type="submit">Send code</button></p></form>
<form method="post" action="<%= h(request.getContextPath()) %>/setup/email/otp/verify"><p><label>Email address <input type="email" name="email"></label></p><p><label>Code <input type="text" name="otp"></label></p><p><button type="submit">Verify</button></p></form>
<form method="post" action="<%= h(request.getContextPath()) %>/setup/recoverymobile/otp/send"><p><label>Country code <input type="text" name="country_code"></label></p><p><label>Mobile number <input type="tel" name="mobile"></label></p><p><button type="submit">Send code</button></p></form>
<form method="post" action="<%= h(request.getContextPath()) %>/setup/recoverymobile/otp/verify"><p><label>Code <input type="text" name="otp"></label></p><p><button type="submit">Verify</button></p></form>
<% if (request.getParameter("serviceurl") != null) { %><p><a href="<%= h(request.getParameter("serviceurl")) %>">Skip</a></p><% } %>
</body>
</html>
