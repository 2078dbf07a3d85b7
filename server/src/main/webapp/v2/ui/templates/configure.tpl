<#-- The screen that adds an email address or mobile number of ConfigureServlet (CONFIGURE): the service and what is asked for, and the forms that send the verification code and verify it. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Add your contact details</title>
</head>
<body>
<h1>Add your contact details</h1>
<@v "Service" app_display_name!/>
<@v "Email address" email!/>
<@v "Organization contact" org_contact!/>
<@v "Country" req_country!/>
<#if (is_email!false)?string == "true">
<form method="post" action="${za.contextpath}/setup/email/otp/send"><input type="hidden" name="primary" value="${(is_primary!false)?string}">
<p><label>Email address <input type="email" name="email" value="${(email!"")?html}"></label></p>
<p><button type="submit">Send code</button></p></form>
<form method="post" action="${za.contextpath}/setup/email/otp/verify"><input type="hidden" name="email" value="${(email!"")?html}">
<p><label>Code <input type="text" name="otp"></label></p><p><button type="submit">Verify</button></p></form>
<#else>
<form method="post" action="${za.contextpath}/setup/<#if (is_recovery!false)?string == "true">recoverymobile<#else>screenmobile</#if>/otp/send">
<p><label>Country code <input type="text" name="country_code" value="${(req_country!"")?html}"></label></p>
<p><label>Mobile number <input type="tel" name="mobile"></label></p>
<p><button type="submit">Send code</button></p></form>
<form method="post" action="${za.contextpath}/setup/<#if (is_recovery!false)?string == "true">recoverymobile<#else>screenmobile</#if>/otp/verify">
<p><label>Code <input type="text" name="otp"></label></p><p><button type="submit">Verify</button></p></form>
</#if>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Skip</a></p></#if>
</body>
</html>
