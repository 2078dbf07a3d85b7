<#-- The profile screen of the account settings, served as the content of the webclient template handler (TemplateResource, PROFILE): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Profile</title>
</head>
<body>
<h1>Profile</h1>
<@v "Name" full_name!/>
<@v "Email address" email!/>
<@v "Country" country_code!/>
<@v "Organization" org_name!/>
</body>
</html>
