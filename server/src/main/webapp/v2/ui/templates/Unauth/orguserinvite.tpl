<#-- The organization invitation screen of /invitation/org/user and its neighbours (webclient Confirmation, OrgInvitation and SAMLInvitation, ORG_INVITATION): the organization, the inviter and the invited address, or the error, and the forms that accept or decline the invitation through the organization invitation handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Organization invitation</title>
<script src="${za.contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Organization invitation</h1>
<#if Error_heading?? && Error_heading?has_content><h2>${Error_heading?html}</h2></#if>
<#if Error_message?? && Error_message?has_content><p class="error">${Error_message?string?html}</p></#if>
<#if localized_message?? && localized_message?has_content><p>${localized_message?html}</p></#if>
<#if error_code?? && error_code?has_content><p class="error">Error: ${error_code?html}</p></#if>
<#if Org_details?? && Org_details?is_hash><@v "Organization" Org_details.org_name!/></#if>
<@v "Invited by" inviter_name!/>
<@v "Invited address" emailId!/>
<@v "Identity provider address" idp_email!/>
<@v "Identity provider" idp_provider!/>
<@v "Data center of your account" origin_dc!/>
<@v "Data center of the organization" clone_dc!/>
<@v "Status" status!/>
<#if digest?? && !(error_code?? && error_code?has_content)>
<form data-resource="orguserinvitation" action="${za.contextpath}/webclient/v1/orguserinvitation/${digest?url('UTF-8')}">
<#if (signupRequired!"false") == "true" || (isPasswordRequired!false)?string == "true">
<p><label>First name <input type="text" name="first_name"></label></p>
<p><label>Last name <input type="text" name="last_name"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
</#if>
<#if (otp_validation_required!false)?string == "true"><p><label>Verification code <input type="text" name="code"></label></p></#if>
<p class="message"></p>
<p><button type="submit">Accept</button></p>
</form>
<form data-resource="orguserinvitation" data-method="DELETE" action="${za.contextpath}/webclient/v1/orguserinvitation/${digest?url('UTF-8')}">
<p class="message"></p>
<p><button type="submit">Decline</button></p>
</form>
</#if>
<#if redirect_link?? && redirect_link?has_content><p><a href="${redirect_link?html}">Continue</a></p></#if>
<#if link_idp?? && link_idp?has_content><p><a href="${link_idp?html}">Sign in with your identity provider</a></p></#if>
<#if learn_more_link?? && learn_more_link?has_content><p><a href="${learn_more_link?html}">Learn more</a></p></#if>
<#if LogoutURL?? && LogoutURL?has_content><p><a href="${LogoutURL?html}">Sign out</a></p></#if>
<#if tos_link?? && tos_link?has_content><p><a href="${tos_link?html}">Terms of service</a></p></#if>
<#if privacy_link?? && privacy_link?has_content><p><a href="${privacy_link?html}">Privacy policy</a></p></#if>
</body>
</html>
