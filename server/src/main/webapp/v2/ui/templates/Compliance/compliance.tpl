<#-- The compliance screen of the account settings, served as the content of the webclient template handler (TemplateResource, COMPLIANCE): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Compliance</title>
</head>
<body>
<h1>Compliance</h1>
<@v "Certificates policy" certificates_policy_link!/>
<@v "HDS form" showHDSOptions!/>
</body>
</html>
