<#-- The screen that adds a password to a portal account (ADD_PASSWORD): the address, and the form that sets the password. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Add a password</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Add a password</h1>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<@v "Email address" emailId!/>
<#if digest??>
<form data-resource="confirmation" data-method="PUT" action="${za.contextpath}${uri_prefix!}/webclient/v1/confirmation/${digest?url('UTF-8')}">
<p><label>Password <input type="password" name="password"></label></p>
<p class="message"></p>
<p><button type="submit">Save</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
</body>
</html>
