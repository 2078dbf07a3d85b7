<#-- The announcement MOBILE_SESSION_REMINDER of AnnouncementServlet: the user, the values of its announcement class, the form that takes its action if it has one, and the links that go on, ask later or skip. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Review your mobile sessions</title>
</head>
<body>
<h1>Review your mobile sessions</h1>
<@v "User" user_name!/>
<@v "App" appname!/>
<@v "Sessions" sessions_count!/>
<@v "Allowed sessions" threshold!/>
<#if redirect_url?? && redirect_url?has_content><p><a href="${redirect_url?html}">Continue</a></p></#if>
<#if visited_url?? && visited_url?has_content><p><a href="${visited_url?html}">Done</a></p></#if>
<#if remindme_url?? && remindme_url?has_content><p><a href="${remindme_url?html}">Remind me later</a></p></#if>
<#if skip_url?? && skip_url?has_content><p><a href="${skip_url?html}">Skip</a></p></#if>
<#if dont_show_again_url?? && dont_show_again_url?has_content><p><a href="${dont_show_again_url?html}">Do not show again</a></p></#if>
<#if nxt_preann_url?? && nxt_preann_url?has_content><p><a href="${nxt_preann_url?html}">Next</a></p></#if>
</body>
</html>
