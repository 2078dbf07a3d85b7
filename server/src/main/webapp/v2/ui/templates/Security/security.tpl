<#-- The security screen of the account settings, served as the content of the webclient template handler (TemplateResource, SECURITY): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Security</title>
</head>
<body>
<h1>Security</h1>
<@v "Multi-factor authentication can be set up" TFA_configurable!/>
<@v "App passwords" Show_app_passwords!/>
<@v "Allowed IP addresses" Show_allowed_ips!/>
</body>
</html>
