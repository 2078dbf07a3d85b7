<%-- The sign-up code step of SignupHelper (sendOTP, verifySignupOtp): the form that posts the code that was sent. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.adventnet.iam.xss.IAMEncoder" %>
<%!
	static String h(Object value) {
		return value == null ? "" : IAMEncoder.encodeHTML(String.valueOf(value));
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><title>Verify your sign-up</title></head>
<body>
<h1>Verify your sign-up</h1>
<p>A verification code has been sent.</p>
<form method="post" action="<%= h(request.getContextPath()) %>/actions/signuphelper/verifySignupOtp">
<p><label>Mobile number <input type="tel" name="rmobile" value="<%= h(request.getParameter("rmobile")) %>"></label></p>
<p><label>Verification code <input type="text" name="otp"></label></p>
<p><button type="submit">Verify</button></p>
</form>
</body>
</html>
