<#-- The re-authentication screen of ReauthServlet (REAUTH_PAGE): the signed-in user and the form that checks the password through the re-authentication handler, then goes back to the service. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Confirm it is you</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Confirm it is you</h1>
<@v "Account" userEmail!/>
<@v "Account" userEmailAddress!/>
<@v "Service" service_name!/>
<#if !((multiDC!false)?string == "true")>
<form data-resource="passwordreauth" action="${za.contextpath}${uri_prefix!}/reauth/v1/passwordreauth" data-query="servicename serviceurl">
<p><label>Password <input type="password" name="password"></label></p>
<p class="message"></p>
<p><button type="submit">Confirm</button></p>
</form>
</#if>
<#if resetPassUrl?? && resetPassUrl?has_content><p><a href="${resetPassUrl?html}">Forgot password?</a></p></#if>
<#if service_url?? && service_url?has_content><p><a href="${service_url?html}">Cancel</a></p></#if>
<#if LogoutURL?? && LogoutURL?has_content><p><a href="${LogoutURL?html}">Sign in as another user</a></p></#if>
</body>
</html>
