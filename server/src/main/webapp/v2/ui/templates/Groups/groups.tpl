<#-- The groups screen of the account settings, served as the content of the webclient template handler (TemplateResource, GROUPS): the values it sets for the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Groups</title>
</head>
<body>
<h1>Groups</h1>
<@v "You can create groups" can_create_groups!/>
<@v "Group limit" group_limit!/>
</body>
</html>
