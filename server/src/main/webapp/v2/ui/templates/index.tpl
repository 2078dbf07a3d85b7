<#-- The account home of AccountsIndex (ACCOUNTS_INDEX): the signed-in user. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Your account</title>
</head>
<body>
<h1>Your account</h1>
<#if errorMessage?? && errorMessage?has_content><p class="error">${errorMessage?html}</p></#if>
<@v "Name" userFullName!/>
<@v "Login name" userLoginName!/>
<@v "Email address" userPrimaryEmail_HTML!/>
<@v "Country" current_country!/>
<@v "Support" support_email!/>
<p><a href="${za.contextpath}/signin">Sign in again</a></p>
</body>
</html>
