<#-- The sign-in banner 5 (AccountsInternalConst.ServiceBannerType.BANNER5), rendered by SigninUtil with its components: IMAGE. -->
<div><img src="${IMAGE?html}" alt=""></div>
