<#-- The password recovery screen of AccountRecovery (ACCOUNT_RECOVERY): the values of DataHandler.loadRecoveryParams, and the form whose steps recovery.js sends to the recovery handlers: the login id, the captcha, the mailed code, a second factor and the new password. -->
<#macro v label value=""><#if (value?is_string || value?is_number) && value?has_content || value?is_boolean><p>${label}: ${value?string?html}</p></#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>Forgot password</title>
<#list (jsURLs!"")?split(",") as url><#if url?has_content><script src="${url?html}"></script></#if></#list>
<script src="${za.contextpath}/v2/components/js/recovery.js"></script>
</head>
<body>
<h1>Forgot password</h1>
<form id="recoveryform" data-contextpath="${za.contextpath?html}">
<p><label>Email address or mobile number <input type="text" name="loginid"></label></p>
<p id="captcharow" hidden><img id="captchaimage" alt="captcha"> <label>Characters in the image <input type="text" name="captcha"></label></p>
<p id="emailrow" hidden><label>Send a code to <select name="e_email"></select></label> <label>the address in full <input type="email" name="email_id"></label></p>
<p id="coderow" hidden><label>Code <input type="text" name="code" autocomplete="one-time-code"></label></p>
<p id="mfarow" hidden><label>Verify with <select name="mfa_mode"></select></label> <label>Code <input type="text" name="mfa_code" autocomplete="one-time-code"></label></p>
<p id="passwordrow" hidden><label>New password <input type="password" name="newpassword" autocomplete="new-password"></label></p>
<p id="message"></p>
<p><button type="submit">Next</button></p>
</form>
<p id="signinlink" hidden><a href="${za.contextpath}/signin">Sign in</a></p>
<@v "Support" support_email_address!/>
<#if user_guide_link?? && user_guide_link?has_content><p><a href="${user_guide_link?html}">Help</a></p></#if>
<#if signup_url?? && signup_url?has_content><p><a href="${signup_url?html}">Sign up</a></p></#if>
</body>
</html>
