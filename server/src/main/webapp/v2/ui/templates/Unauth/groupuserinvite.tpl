<#-- The group invitation screen of /invitation/group (webclient Confirmation, GROUP_INVITATION): the group, the inviter and the invited address, or the error, and the forms that accept or decline the invitation through the group invitation handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Group invitation</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Group invitation</h1>
<#if error_head?? && error_head?has_content><h2>${error_head?html}</h2><p>${(error_desc!"")?html}</p></#if>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<#if group?? && group?is_hash><@v "Group" group.name!/><@v "Description" group.description!/></#if>
<@v "Invited by" inviter_name!/>
<@v "Invited address" emailId!/>
<@v "Expires" expiry_time!/>
<#if digest?? && !(error_code?? && error_code?has_content)>
<form data-resource="ginvitation" data-method="PUT" action="${za.contextpath}/webclient/v1/ginvitation/${digest?url('UTF-8')}">
<#if (signupRequired!"false") == "true">
<p><label>First name <input type="text" name="firstname"></label></p>
<p><label>Last name <input type="text" name="lastname"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label>Country <select name="country"><#list Countries![] as c><option value="${c.code?html}">${c.display_name?html}</option></#list></select></label></p>
<p><label>State <input type="text" name="country_state"></label></p>
<p><label><input type="checkbox" name="newsletter"> Send me news by mail</label></p>
<p><label><input type="checkbox" name="tos"> I agree to the terms of service and the privacy policy</label></p>
</#if>
<p class="message"></p>
<p><button type="submit">Accept</button></p>
</form>
<form data-resource="ginvitation" data-method="DELETE" action="${za.contextpath}/webclient/v1/ginvitation/${digest?url('UTF-8')}">
<p class="message"></p>
<p><button type="submit">Decline</button></p>
</form>
</#if>
<#if LogoutURL?? && LogoutURL?has_content><p><a href="${LogoutURL?html}">Sign out</a></p></#if>
<#if tos_link?? && tos_link?has_content><p><a href="${tos_link?html}">Terms of service</a></p></#if>
<#if privacy_link?? && privacy_link?has_content><p><a href="${privacy_link?html}">Privacy policy</a></p></#if>
</body>
</html>
