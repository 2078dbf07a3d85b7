<%-- The two-factor script of TFAAction (tfaverifyScript): its settings as JSON, and the scripts of the "signin" entry of cssjsConfig.yml. --%>
<%@ page contentType="text/javascript; charset=UTF-8" %>
var zaConstants = <%= request.getAttribute("zaConstants") != null ? String.valueOf(request.getAttribute("zaConstants")) : "null" %>;
var tfaConfig = <%= request.getAttribute("tfaConfig") != null ? String.valueOf(request.getAttribute("tfaConfig")) : "null" %>;
<% for (String url : String.valueOf(request.getAttribute("jsURLs")).split(",")) { if (url.endsWith(".js")) { %>document.write("<script src=\"<%= url.replace("\"", "") %>\"><\/script>");
<% } } %>
