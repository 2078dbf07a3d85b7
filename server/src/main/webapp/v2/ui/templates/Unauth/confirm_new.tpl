<#-- The portal invitation confirmation screen of PortalInvitation (NEW_CONFIRM), as confirm.tpl. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Confirm your account</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Confirm your account</h1>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<@v "Email address" emailId!/>
<@v "Email address" email!/>
<@v "Organization" org_name!/>
<#if digest??>
<form data-resource="confirmation" data-method="PUT" action="${za.contextpath}${uri_prefix!}/webclient/v1/confirmation/${digest?url('UTF-8')}">
<#if (isPasswordRequired!false)?string == "true"><p><label>Password <input type="password" name="password"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Confirm</button></p>
</form>
</#if>
<#if redirectUrl?? && redirectUrl?has_content><p><a href="${redirectUrl?html}">Continue</a></p></#if>
</body>
</html>
