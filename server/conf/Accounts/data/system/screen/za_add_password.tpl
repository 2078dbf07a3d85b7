<#-- The screen that adds a password of the Password action (za_add_password): the "zpass" values, the password policy, and the form that posts the password back. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Add a password</title>
</head>
<body>
<h1>Add a password</h1>
<#assign z = zpass!{}>
<#if z?is_hash>
<#if z.errormsg??><p class="error"><@i18n key=z.errormsg/></p></#if>
<@v "Email address" z.emailid!/>
<@v "Minimum length" z.minlen!/>
<@v "Maximum length" z.maxlen!/>
<@v "Special characters" z.minsplchar!/>
<@v "Digits" z.minnumchar!/>
<#if (z.isvalidrequest!false)?string == "true">
<form method="post">
<p><label>New password <input type="password" name="password"></label></p>
<p><button type="submit">Save</button></p>
</form>
</#if>
<#if z.redirecturl??><p><a href="${z.redirecturl?string?html}">Cancel</a></p></#if>
</#if>
</body>
</html>
