<#-- The consent screen of the portal OAuth client (ClientUserOAuth, GRANT_PAGE): the error of the request if any. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Allow access</title>
</head>
<body>
<h1>Allow access</h1>
<#if OAuthException?? && OAuthException?has_content><p class="error">${OAuthException?string?html}</p></#if>
<@v "Support" supportEmail!/>
</body>
</html>
