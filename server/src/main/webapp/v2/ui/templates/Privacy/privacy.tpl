<#-- The privacy screen of the account settings, served as the content of the webclient template handler (TemplateResource, PRIVACY): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Privacy</title>
</head>
<body>
<h1>Privacy</h1>
<@v "Privacy policy" gdpr_privacy_link!/>
<@v "Data protection contact" DPA_contact!/>
<@v "You can download certificates" isUserAllowedToDownloadCertificate!/>
</body>
</html>
