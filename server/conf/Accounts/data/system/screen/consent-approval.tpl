<#-- The announcement consent-approval of AnnouncementServlet (ConsentApprovalAnnouncement): the addresses waiting for the user's consent, each with the forms that approve or reject it through the consent approval handler. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Approve the use of your email address</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Approve the use of your email address</h1>
<@v "User" a.user_name!/>
<#list (a.consent_email_list![]) as email>
<p>${email?html}</p>
<form data-resource="consentapproval" data-method="PUT" action="${za.iam_contextpath}/webclient/v1/announcement/consentapproval/${email?url('UTF-8')}"><input type="hidden" name="status" value="1"><p class="message"></p><p><button type="submit">Approve</button></p></form>
<form data-resource="consentapproval" data-method="PUT" action="${za.iam_contextpath}/webclient/v1/announcement/consentapproval/${email?url('UTF-8')}"><input type="hidden" name="status" value="0"><p class="message"></p><p><button type="submit">Reject</button></p></form>
</#list>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
