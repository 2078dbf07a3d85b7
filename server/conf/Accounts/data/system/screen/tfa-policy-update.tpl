<#-- The announcement tfa-policy-update of AnnouncementServlet (TFAPolicyUpdateAnnouncement): the org's MFA policies and the modes they allow, and the form that updates them through the TFA policy handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Update your organization's MFA policies</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Update your organization's MFA policies</h1>
<@v "User" a.user_name!/>
<@v "Policies" a.policies!/>
<form data-resource="update" data-method="PUT" action="${za.iam_contextpath}/webclient/v1/announcement/tfapolicy/update/self">
<p class="message"></p>
<p><button type="submit">Update</button></p>
</form>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
