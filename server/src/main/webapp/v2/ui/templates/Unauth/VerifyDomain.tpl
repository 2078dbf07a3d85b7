<#-- The domain verification announcement (DOMAIN_VERIFY): the unverified domains and how long they may stay, and the links that verify them, ask again later or skip. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Verify your domains</title>
</head>
<body>
<h1>Verify your domains</h1>
<@v "Limited days" limited_days!/>
<@v "User" user_name!/>
<#list ["unverified","aboutToExpire","expired"] as group><#if .vars[group]?? && .vars[group]?is_enumerable><p>${group?html}:</p><ul><#list .vars[group] as d><li>${d?string?html}</li></#list></ul></#if></#list>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Verify now</a></p></#if>
<#if remindme_url?? && remindme_url?has_content><p><a href="${remindme_url?html}">Remind me later</a></p></#if>
<#if skip_url?? && skip_url?has_content><p><a href="${skip_url?html}">Skip</a></p></#if>
</body>
</html>
