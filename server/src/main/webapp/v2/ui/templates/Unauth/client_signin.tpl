<#-- A client portal's sign-in screen (Signin, ScreenFileTemplate.SIGNIN under a portal, read by
     ClientPortalTemplateLoader): the "signin" hash of ClientPortalDataHandler.loadSigninParams.
     signin.js posts the login id and the password to the sign-in handlers in the portal's path
     (cp_contextpath, the context path and "/accounts/p/<portal id>"), or the digest of a mailed
     sign-in link (magicdigest). -->
<#assign s = signin>
<!DOCTYPE html>
<html lang="en">
<head>
<meta charset="utf-8">
<title>Sign in</title>
<script src="${za.contextpath?html}/v2/components/js/signin.js"></script>
</head>
<body>
<#if s.redirectURL??>
<p><a id="redirect" href="${s.redirectURL?html}">Continue</a></p>
<#else>
<h1>Sign in<#if s.app_display_name?? && s.app_display_name?has_content> to ${s.app_display_name?html}</#if></h1>
<form id="signinform" method="post" data-lookup="${cp_contextpath?html}/signin/v2/lookup/" data-primaryauth="${cp_contextpath?html}/signin/v2/primaryauth/" data-secondaryauth="${cp_contextpath?html}/signin/v2/secondaryauth/"<#if s.magicdigest??> data-magicdigest="${s.magicdigest?html}"</#if>>
<p><label>Email address or mobile number <input type="text" name="login_id" autocomplete="username"></label></p>
<p id="passwordrow" hidden><label>Password <input type="password" name="password" autocomplete="current-password"></label></p>
<div id="mfarow" hidden>
<p><label>Verify with <select name="mfa_mode"></select></label></p>
<p><label>Code <input type="text" name="mfa_code" autocomplete="one-time-code"></label></p>
<p><label><input type="checkbox" name="trust"> Trust this browser</label></p>
</div>
<p id="message"></p>
<p><button type="submit">Next</button></p>
</form>
</#if>
</body>
</html>
