<#-- The sign-in banner 2 (AccountsInternalConst.ServiceBannerType.BANNER2), rendered by SigninUtil with its components: HEADING, IMAGE, CONTENT. -->
<div><h2>${HEADING?html}</h2><img src="${IMAGE?html}" alt=""><p>${CONTENT?html}</p></div>
