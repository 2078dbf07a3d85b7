<#-- The invitation screen of a new user of the Password action (za_add_user_invitation): the "zinv" values and the form that sets the password and accepts. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Accept the invitation</title>
</head>
<body>
<h1>Accept the invitation</h1>
<#assign z = zinv!{}>
<#if z?is_hash>
<@v "Email address" z.emailid!/>
<#if (z.isvalidrequest!false)?string == "true">
<form method="post">
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">Accept</button></p>
</form>
<#else><p class="error">This invitation is invalid or has expired.</p></#if>
<#if z.redirecturl??><p><a href="${z.redirecturl?string?html}">Cancel</a></p></#if>
</#if>
</body>
</html>
