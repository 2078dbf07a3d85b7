<#-- The sign-in banner 4 (AccountsInternalConst.ServiceBannerType.BANNER4), rendered by SigninUtil with its components: IMAGE, LEARNMOREURL, CONTENT. -->
<div><img src="${IMAGE?html}" alt=""><p>${CONTENT?html}</p><p><a href="${LEARNMOREURL?html}">Learn more</a></p></div>
