<#-- The sign-in banner 6 (AccountsInternalConst.ServiceBannerType.BANNER6), rendered by SigninUtil with its components: IMAGE, LEARNMOREURL. -->
<div><img src="${IMAGE?html}" alt=""><p><a href="${LEARNMOREURL?html}">Learn more</a></p></div>
