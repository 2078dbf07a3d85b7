<#-- The sign-up script of /register/script (SignupAction, text/javascript): whether sign-up is
     closed, its default mode, and the scripts of the signupnew entry of cssjsConfig.yml. -->
var signupDisabled = "${(signupDisabled!"false")?js_string}" === "true";
var signupDefaultMode = "${(signup_defaultmode!"")?js_string}";
<#list (jsURLs!"")?split(",") as url><#if url?has_content>document.write("<script src=\"${url?js_string}\"><\/script>");
</#if></#list>