<#-- The confirmation screen of the confirmation link of a mail (AccountConfirmation): the address, whether the link is valid or already used, and the form that confirms the account, with the password when one is asked. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Confirm your account</title>
</head>
<body>
<h1>Confirm your account</h1>
<#if !((isValidDigest!true)?string == "true")><p class="error">This confirmation link is invalid or has expired.</p></#if>
<#if (isConfirmedEmail!false)?string == "true"><p>Your email address has been confirmed.</p></#if>
<@v "Email address" emailId!/>
<#if (isValidDigest!true)?string == "true" && !((isConfirmedEmail!false)?string == "true")>
<form method="post">
<#if (isPasswordRequired!false)?string == "true"><p><label>Password <input type="password" name="password"></label></p></#if>
<p><button type="submit">Confirm</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
<#if reset_password_link?? && reset_password_link?has_content><p><a href="${reset_password_link?html}">Reset your password</a></p></#if>
<#if resend_help_link?? && resend_help_link?has_content><p><a href="${resend_help_link?html}">Did not get the mail?</a></p></#if>
</body>
</html>
