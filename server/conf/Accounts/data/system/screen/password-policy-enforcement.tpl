<#-- The pre-announcement password-policy-enforcement of AnnouncementServlet (PasswordPolicyEnforcementAnnouncement): the form that sends the current password, and a new one when the policy asks for it (at once, or once the current one is found not to match the policy), to the enforced password reset handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Update your password</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Update your password</h1>
<@v "User" a.user_name!/>
<@v "Email address" a.identifier!/>
<#if (a.new_password_required!false)?string == "true">
<form data-resource="passwordreset" data-method="PUT" action="${za.iam_contextpath}/webclient/v1/announcement/passwordreset/${(a.loginid!'self')?url('UTF-8')}">
<p><label>Current password <input type="password" name="currpwd"></label></p>
<p><label>New password <input type="password" name="newpwd"></label></p>
<#else>
<form data-resource="passwordreset" action="${za.iam_contextpath}/webclient/v1/announcement/passwordreset" data-next="newpwdform">
<p><label>Current password <input type="password" name="currpwd"></label></p>
</#if>
<p class="message"></p>
<p><button type="submit">Continue</button></p>
</form>
<#if (a.new_password_required!false)?string != "true">
<form id="newpwdform" hidden data-resource="passwordreset" data-method="PUT" action="${za.iam_contextpath}/webclient/v1/announcement/passwordreset/${(a.loginid!'self')?url('UTF-8')}">
<p><label>Current password <input type="password" name="currpwd"></label></p>
<p><label>New password <input type="password" name="newpwd"></label></p>
<p class="message"></p>
<p><button type="submit">Continue</button></p>
</form>
</#if>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
