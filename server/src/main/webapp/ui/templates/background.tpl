<#-- The background screen of the API console (DeveloperConsole.processTemplate), embedded in dconsole.tpl. -->
<p>Register a client to call the APIs with OAuth.</p>
<#if help_document?? && help_document?has_content><p><a href="${help_document?string?html}">Help</a></p></#if>
