<#-- The announcement domain-verification of AnnouncementServlet (DomainVerificationAnnouncement): the org's domains that are unverified, expired or about to expire, by date, and the links that go on. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<#assign a = announcement!{}>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Verify your organization's domains</title>
<script src="${za.iam_contextpath}/v2/components/js/form.js"></script>
</head>
<body>
<h1>Verify your organization's domains</h1>
<@v "User" a.user_name!/>
<#list ["unverified", "expired", "aboutToExpire"] as kind><#if a[kind]?? && a[kind]?is_hash && a[kind]?has_content>
<h2>${kind?cap_first}</h2>
<#list a[kind]?keys as domain><p>${domain?html}: ${a[kind][domain]?string?html}</p></#list>
</#if></#list>
<@v "Days left to verify" a.limited_days!/>
<#if a.visited_url?? && a.visited_url?has_content><p><a href="${a.visited_url?html}">Done</a></p></#if>
<#if a.remindme_url?? && a.remindme_url?has_content><p><a href="${a.remindme_url?html}">Remind me later</a></p></#if>
<#if a.skip_url?? && a.skip_url?has_content><p><a href="${a.skip_url?html}">Skip</a></p></#if>
<#if a.nxt_preann_url?? && a.nxt_preann_url?has_content><p><a href="${a.nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
