<#-- The screen at the end of linking an identity provider account (LinkAccountsCallback, LINKACCOUNT_CALLBACK): the result and its message. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Linked accounts</title>
</head>
<body>
<h1>Linked accounts</h1>
<#if title?? && title?has_content><h2>${title?html}</h2></#if>
<#if message?? && message?has_content><p>${message?string?html}</p></#if>
<@v "Status" status!/>
<@v "Identity provider" provider_name!/>
<@v "Email address" email!/>
<#if redirectURL?? && redirectURL?has_content><p><a href="${redirectURL?html}">Continue</a></p></#if>
<#if backToUrl?? && backToUrl?has_content><p><a href="${backToUrl?html}">Back</a></p></#if>
</body>
</html>
