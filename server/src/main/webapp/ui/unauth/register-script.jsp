<%-- The sign-up script of the SignUp action (registerScript): its settings as JSON, and the scripts of its entry of cssjsConfig.yml. --%>
<%@ page contentType="text/javascript; charset=UTF-8" %>
var zaConstants = <%= request.getAttribute("zaConstants") != null ? String.valueOf(request.getAttribute("zaConstants")) : "null" %>;
var signUpConfig = <%= request.getAttribute("signUpConfig") != null ? String.valueOf(request.getAttribute("signUpConfig")) : "null" %>;
var zaPasswordPolicy = <%= request.getAttribute("zaPasswordPolicy") != null ? String.valueOf(request.getAttribute("zaPasswordPolicy")) : "null" %>;
<% for (String url : String.valueOf(request.getAttribute("jsURLs")).split(",")) { if (url.endsWith(".js")) { %>document.write("<script src=\"<%= url.replace("\"", "") %>\"><\/script>");
<% } } %>
