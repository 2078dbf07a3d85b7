<#-- The screen at the end of closing an account (CLOSEACCOUNT_CALLBACK). -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Account closed</title>
</head>
<body>
<h1>Account closed</h1>
<p>Your account has been closed.</p>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Continue</a></p></#if>
</body>
</html>
