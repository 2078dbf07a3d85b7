<#-- The sign-up script of a client portal (ClientPortalScriptLoader, SIGNUP_STATIC), served as
     text/javascript: the portal's sign-up page reads its settings from it. -->
<#macro j name value=""><#if value?is_string || value?is_number || value?is_boolean>var ${name} = "${value?string?js_string}";</#if></#macro>
<@j "signupDisabled" signupDisabled!/>
<@j "captchaRequired" captcha_required!/>
<@j "emailRequired" email_required!/>
<@j "passwordRequired" password_required!/>
<@j "mobileRequired" mobile_required!/>
<@j "defaultCountryCode" default_country_code!/>
