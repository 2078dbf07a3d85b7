<#-- The organization screen of the account settings, served as the content of the webclient template handler (TemplateResource, ORGANIZATION): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Organization</title>
</head>
<body>
<h1>Organization</h1>
<@v "Member of an organization" is_org_user!/>
<@v "Organization administrator" is_org_admin!/>
<@v "How to add a domain" domainsAddHelpLink!/>
</body>
</html>
