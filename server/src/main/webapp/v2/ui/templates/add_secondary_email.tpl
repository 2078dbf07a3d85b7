<#-- The screen that adds an email address from a mobile app (SSOKitAddEmail, ADD_SECONDARY_EMAIL): the address and its state, and the forms that send and verify the code. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Add an email address</title>
</head>
<body>
<h1>Add an email address</h1>
<@v "Email address" email!/>
<@v "Action" action!/>
<@v "Verified" isVerified!/>
<@v "Has a primary email address" hasPrimaryEmail!/>
<form method="post" action="${za.contextpath}/setup/email/otp/send">
<p><label>Email address <input type="email" name="email" value="${(email!"")?html}"></label></p>
<p><button type="submit">Send code</button></p></form>
<form method="post" action="${za.contextpath}/setup/email/otp/verify">
<p><label>Email address <input type="email" name="email" value="${(email!"")?html}"></label></p>
<p><label>Code <input type="text" name="otp"></label></p><p><button type="submit">Verify</button></p></form>
<#if redirect_uri?? && redirect_uri?has_content><p><a href="${redirect_uri?html}">Done</a></p></#if>
</body>
</html>
