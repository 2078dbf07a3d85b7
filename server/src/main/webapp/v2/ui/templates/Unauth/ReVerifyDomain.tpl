<#-- The domain re-verification announcement (DOMAIN_REVERIFY), as VerifyDomain.tpl. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Verify your domains again</title>
</head>
<body>
<h1>Verify your domains again</h1>
<@v "Limited days" limited_days!/>
<@v "User" user_name!/>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Verify now</a></p></#if>
<#if remindme_url?? && remindme_url?has_content><p><a href="${remindme_url?html}">Remind me later</a></p></#if>
<#if skip_url?? && skip_url?has_content><p><a href="${skip_url?html}">Skip</a></p></#if>
</body>
</html>
