<#-- The sign-in screen (Signin, ScreenFileTemplate.SIGNIN): the "signin" hash of
     DataHandler.loadSigninParams. The script of the signinnew entry of cssjsConfig.yml posts the
     login id to the lookup handler and then the password, with the lookup's digest, to the
     password handler, and the code of a second factor, when the answer asks for one, to its
     handler. -->
<#assign s = signin>
<!DOCTYPE html>
<html lang="${(s.lang!'en')?html}">
<head>
<meta charset="utf-8">
<title>Sign in</title>
<#list (s.jsURLs!'')?split(',') as url><#if url?has_content><script src="${url?html}"></script></#if></#list>
</head>
<body>
<#if s.redirectURL??>
<p><a id="redirect" href="${s.redirectURL?html}">Continue</a></p>
<#else>
<h1>Sign in<#if s.app_display_name?? && s.app_display_name?has_content> to ${s.app_display_name?html}</#if></h1>
<form id="signinform" method="post" data-contextpath="${za.contextpath?html}" data-lookup="${za.contextpath?html}/signin/v2/lookup/" data-primaryauth="${za.contextpath?html}/signin/v2/primaryauth/" data-secondaryauth="${za.contextpath?html}/signin/v2/secondaryauth/">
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
<p><a href="${za.contextpath?html}/password">Forgot password?</a></p>
<#if !(s.hideSignUpOption!false)><p><a href="${(s.signupurl!(za.contextpath + '/register'))?html}">Sign up</a></p></#if>
</#if>
</body>
</html>
