<#-- The sign-in banner 1 (AccountsInternalConst.ServiceBannerType.BANNER1), rendered by SigninUtil with its components: HEADING, IMAGE, CONTENT, LEARNMOREURL. -->
<div><h2>${HEADING?html}</h2><img src="${IMAGE?html}" alt=""><p>${CONTENT?html}</p><p><a href="${LEARNMOREURL?html}">Learn more</a></p></div>
