<#-- The screen of a service that this data center does not offer (ShowErrorPage for SI509, APP_NOT_AVAILABLE): the service and the data center. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>This service is not available here</title>
</head>
<body>
<h1>This service is not available here</h1>
<@v "Service" service_name!/>
<@v "Data center" current_dc!/>
<#if learn_how_link?? && learn_how_link?has_content><p><a href="${learn_how_link?html}">Learn more</a></p></#if>
</body>
</html>
