<#-- The settings screen of the account settings, served as the content of the webclient template handler (TemplateResource, SETTINGS): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Settings</title>
</head>
<body>
<h1>Settings</h1>
<@v "Email address" email!/>
<@v "Password expiry alerts" is_password_expiry_notification!/>
</body>
</html>
