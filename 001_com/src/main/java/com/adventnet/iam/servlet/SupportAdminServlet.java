/*
 * Serves a support console: GET forwards the exact /supportadmin path to a JSP page and answers
 * any other GET with 404, while POST routes each exact /support/... URI to one inline handler that
 * reads, changes or deletes records such as user emails, screen names, org policies, invitations,
 * groups, app accounts and their members, attributes and licenses. Every POST must first pass a
 * container role check and then a trusted remote address check before any handler runs. The
 * handlers that change data also check the current admin's own password, sent as pwd, before they
 * write. Replies are written as plain text or JSON strings, and an exception that escapes a
 * handler ends in one outer catch that prints an encoded message and logs it. A private helper
 * removes an app account id from a user's custom field; only the external-user update handler
 * calls it.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.MobileScreenNameURI;
import com.zoho.accounts.Accounts.PolicyURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.MFAPolicy;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.ScreenName;
import com.zoho.accounts.AccountsProto.Account.User.SecurityQA;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AppResourceProto.App.AppLicense;
import com.zoho.accounts.AppResourceProto.App.Role;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportAdminServlet extends HttpServlet{
	private static final long serialVersionUID = -4804394091573123310L;
	/**
	 * Used when a GET forward fails and in the outer POST catch.
	 */
	static final Logger logger=Logger.getLogger(SupportAdminServlet.class.getName());
	/**
	 * Only delegates to the base servlet init. Any exception it throws, checked or not, is
	 * rethrown as a ServletException that keeps the original as its cause.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		try {
			super.init(config);
		} catch (Exception e) {
			throw new ServletException("Exception while initializing IAM Agent",e);
		}
	}
	/**
	 * The request URI must equal the context path plus /supportadmin exactly, so a trailing slash
	 * or an extra segment takes the 404 branch. A failed forward is logged and answered with the
	 * fixed text error('error') instead of an error status.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String uri=request.getRequestURI();
		String cPath=request.getContextPath();
		if(uri.equals(cPath+"/supportadmin")){
			try {
				request.getRequestDispatcher("/ui/support/index.jsp").forward(request, response);
			} catch (Exception ex) {
				logger.log(Level.WARNING,null,ex);
				response.getWriter().print("error('error')");
			}
		}
		else{
			response.sendError(HttpServletResponse.SC_NOT_FOUND,"");
		}
		
	}
	/**
	 * The checks run in a fixed order: role first (401), then trusted address (404 with a text
	 * message). Only then is the content type set and the URI matched. A request that passes both
	 * checks but matches no handler gets an empty body.
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// Read before the permission checks. It is used only as the account whose password
		// verifyPassword checks in the write handlers.
		com.adventnet.iam.User admin=IAMUtil.getCurrentUser();
		
		String uri=request.getRequestURI();
		String cPath=request.getContextPath();
		// Either of the two container roles is enough, and the role names are matched exactly as
		// written.
		boolean isUserAllowed=request.isUserInRole("IAMAdmininistrator") || request.isUserInRole("IAMSupportAdmin");
		if(!isUserAllowed) {
			response.sendError(401, "Permission Denied");
			return;
		}
		// This runs after the role test, so a caller without a role gets 401 whatever its address.
		String remoteIP=request.getRemoteAddr();
		if(!IAMUtil.isTrustedIP(remoteIP)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND,"Permission Denied");
			return;
		}
		
		// Set once for every handler, even though many of them write plain text such as SUCCESS or
		// an error phrase rather than JSON.
		response.setContentType("application/json");
		try{
			
			// Looks the user up by email and lists all of that user's addresses, each with its
			// type, creation time and confirmation state. PRIMARY counts the entries flagged
			// primary: one primary and two secondaries give PRIMARY 1 and three EMAILS entries. A
			// null or empty list prints the literal null.
			if(uri.equals(cPath+"/support/email/fetch")){
				String email=request.getParameter("email");
				com.adventnet.iam.User user=Util.USERAPI.getUser(email);
				if(user!=null){
					try{
						AccountsProto.Account.User.UserEmail[] ues=Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID())).GETS();
						if(ues!=null && ues.length>0){
							JSONObject job=new JSONObject();
							int prim=0;
							JSONArray jar=new JSONArray();
							for(UserEmail ue:ues){
								JSONObject ejson=new JSONObject();
								ejson.put("email",ue.getEmailId());
								ejson.put("type",ue.getIsPrimary()?"Primary":"Secondary");
								ejson.put("created",ue.getCreatedTime());
								if(ue.getIsPrimary()){
									prim++;
								}
								ejson.put("status", ue.getIsVerified()?"Confirmed":"Unconfirmed");
								jar.put(ejson);
							}
							job.put("PRIMARY",prim);
							job.put("EMAILS", jar);
							response.getWriter().print(job);
						}
						else{
							response.getWriter().print("null");
						}
					}
					catch(Exception e){
						response.getWriter().print(IAMEncoder.encodeJavaScript(e.getMessage()));
					}
				}
				else{
					response.getWriter().print("No Such User");
				}
			}
			else if(uri.equals(cPath+"/support/email/update")){
				String email=request.getParameter("email");
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					com.adventnet.iam.User user=Util.USERAPI.getUser(email);
					if(user!=null){
						try{
							String type=request.getParameter("type");
							if(type.equals("update")){
								Accounts.UserEmailURI emailuri=Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID()),email);
								UserEmail e=emailuri.GET();
								// Only a confirmed address may change its primary state. An
								// unconfirmed one stops here before any write.
								if(!e.getIsVerified()){
									response.getWriter().print("Email Not Confirmed");
									return;
								}
								// Each URI gets this attribute before its PUT. The current
								// primary's URI gets the same attribute below.
								emailuri.addAttribute("X_FWD_IAM2_API", "true");
								// prim is read from the request, not counted here. A non-numeric
								// value throws, and the inner catch answers it.
								int prim=Integer.parseInt(request.getParameter("prim"));
								// Builds a copy with the flag inverted, so a primary becomes
								// secondary and a secondary becomes primary.
								e=UserEmail.newBuilder().mergeFrom(e).setIsPrimary(!e.getIsPrimary()).build();
								// If the target is not the current primary and prim is below 2,
								// the current primary is flipped first. Example: prim 1 and a
								// confirmed secondary target: the current primary is PUT with
								// primary false, then the target is PUT with primary true. If prim
								// is 2 or more, or the target is already primary, only the target
								// is toggled.
								if(!email.equalsIgnoreCase(user.getPrimaryEmail()) && prim<2){
									Accounts.UserEmailURI primuri = Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID()),user.getPrimaryEmail());
									UserEmail primEmail = primuri.GET();
									primuri.addAttribute("X_FWD_IAM2_API", "true");
									primEmail = UserEmail.newBuilder().mergeFrom(primEmail).setIsPrimary(!primEmail.getIsPrimary()).build();
									// This PUT runs before the target's, so if it throws, the
									// target is never written.
									RestProtoUtil.PUT(primuri, primEmail);
								}		
								RestProtoUtil.PUT(emailuri,e);
								response.getWriter().print("SUCCESS");
							}
							else if(type.equals("delete")){
								Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID()),email).DELETE();
								response.getWriter().print("SUCCESS");
							}
						}
						catch(Exception e){
							response.getWriter().print(IAMEncoder.encodeJavaScript(e.getMessage()));
						}
					}
					else{
						response.getWriter().print("No Such User");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/domain/delete")){
				String domainName=request.getParameter("domain");
				if(!Util.isValid(domainName)){
					response.getWriter().print("Invalid Domain");
					return;
				}
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					if(Util.ORGAPI.deleteOrgDomain(domainName)){
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("No such Domain");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/securityqa")){
				String type=request.getParameter("type");
				String email=request.getParameter("email");
				com.adventnet.iam.User user=Util.USERAPI.getUser(email);
				if(user==null){
					response.getWriter().print("No Such User");
					return;
				}
				// The stored record is turned into JSON through its string form and printed whole.
				if(type.equals("get")){
					SecurityQA sq=Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).GET();
					if(sq!=null){
						
						JSONObject job=new JSONObject(Representation.toJSONString(sq));
						response.getWriter().print(job);
					}
					else{
						response.getWriter().print("No Security Question Set");
					}
				}
				if(type.equals("delete")){
					String admin_pass=request.getParameter("pwd");
					if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
						boolean isDeleted=Accounts.getSecurityQAURI(user.getZaid(), user.getZUID()).DELETE();
						if(isDeleted){
							response.getWriter().print("SUCCESS");
						}
						else{
							response.getWriter().print("Security Question Deletion Failed");
						}
					}
					else{
						response.getWriter().print("INVALID_ADMINPASSWORD");
					}
				}
			}
			else if(uri.equals(cPath+"/support/orgpolicy/fetch")){
				String zoid=request.getParameter("zoid");
				if(zoid!=null && IAMUtil.onlyNumbers.matcher(zoid).matches()){
					com.adventnet.iam.Org org=Util.ORGAPI.getOrg(IAMUtil.getLong(zoid));
					if(org!=null){
						Policy[] policies=Accounts.getPolicyURI(zoid).GETS();
						OrgPolicy orgPolicy=Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid));
						JSONObject job=new JSONObject(orgPolicy.getData());
						if(policies!=null && policies.length>0){
							for(Policy policy:policies){
								job.put(policy.getPolicyKey(), policy.getPolicyValue());
							}
						}
						// App accounts are de-duplicated by app name, keeping the first one
						// returned: two accounts for one app plus one for another give two
						// entries. APP_ACCOUNT_LIST is left out when the lookup returns null.
						AppAccount[] apps=Accounts.getAppAccountURI(zoid).GETS();
						if(apps!=null){
							JSONArray jar=new JSONArray();
							Set<String> ap=new HashSet<>();
							for(AppAccount app:apps){
								if(!ap.contains(app.getAppName())){
									ap.add(app.getAppName());
									jar.put(new JSONObject(Representation.toJSONString(app)));
								}
							}
							job.put("APP_ACCOUNT_LIST",jar);
						}
						response.getWriter().print(job);
					}
					else{
						response.getWriter().print("No Such Org");
					}
				}
				else{
					response.getWriter().print("Invalid ZOID Value");
				}
			}
			else if(uri.equals(cPath+"/support/orgpolicy/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zoid=request.getParameter("zoid");
					String key=request.getParameter("key");
					String value=request.getParameter("value");
					String type=request.getParameter("type");
					try{
						if(type.equals("add")){
							PolicyURI puri=Accounts.getPolicyURI(zoid);
							RestProtoUtil.POST(puri, Policy.newBuilder().setPolicyKey(key).setPolicyValue(value).build());
						}
						else if(type.equals("update")){
							PolicyURI puri=Accounts.getPolicyURI(zoid,key);
							RestProtoUtil.POSTonPUT(puri, Policy.newBuilder().setPolicyKey(key).setPolicyValue(value).build());
						}
						else if(type.equals("delete")){
							PolicyURI puri=Accounts.getPolicyURI(zoid,key);
							RestProtoUtil.DELETE(puri);
						}
						// The policy data is read again after the write, so the step below sees
						// the stored value rather than the request's value.
						Map<String,Object> map= Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zoid)).getData();
						// Only this key starts the MFA sync. The default auth domain is created if
						// it is missing, then its MFA policy is set to 1 when the reread value
						// parses as true and to 0 otherwise. If the reread map has no entry for
						// the key, toString on null throws and the inner catch prints the message
						// after the policy has already changed.
						if((key.equals("ENABLE_TFA_PREF_FOR_ORG"))) {
							AuthDomain authDomain = Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
						
							if(authDomain==null) {
								Accounts.getAuthDomainURI(zoid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)
								.POST(AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
							}
							RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME),
							MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(map.get("ENABLE_TFA_PREF_FOR_ORG").toString())?1:0).build());
						}
						response.getWriter().print("SUCCESS");
					}
					catch(Exception e){
						response.getWriter().print(IAMEncoder.encodeJavaScript(e.getMessage()));
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/digest")){
				String email=request.getParameter("email");
				
				if(Util.isValid(email) && IAMUtil.isValidEmailId(email)){
					Digest[] digests=Accounts.getDigestURI("system").getQueryString().setCriteria(new Criteria(RESOURCE.DIGEST.EMAIL_ID, email)).build().GETS();
					if(digests!=null && digests.length>=1){
						JSONObject job=new JSONObject();
						for(Digest digest:digests){
							if(!job.has(digest.getDigestType())){
								job.put(digest.getDigestType(),new JSONArray());
							}
							job.put(digest.getDigestType(),((JSONArray)job.get(digest.getDigestType())).put(Representation.toJSONString(digest)));
						}
						response.getWriter().print(job);
					}
					else{
						response.getWriter().print("No Digest Present");
					}
				}
				else{
					response.getWriter().print("INVALID EMAIL");
				}
			}
			else if(uri.equals(cPath+"/support/screenname/fetch")){
				String email=request.getParameter("email");
				
				if(Util.isValid(email) && IAMUtil.isValidEmailId(email)){
					com.adventnet.iam.User user=Util.USERAPI.getUser(email);
					if(user==null){
						response.getWriter().print("No Such User");
						return;
					}
					JSONObject job=new JSONObject();
					ScreenName[] names=Accounts.getScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
					if(names!=null){
						JSONArray jar=new JSONArray();
						for(ScreenName name:names){
							jar.put(Representation.toJSONString(name));
						}
						job.put("ScreenName",jar);
					}
					MobileScreenName[] mobilenames=Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
					if(mobilenames!=null){
						JSONArray jar=new JSONArray();
						for(MobileScreenName mobilename:mobilenames){
							jar.put(Representation.toJSONString(mobilename));
						}
						job.put("MobileScreenName",jar);
					}
					UserMobile[] mobiles=Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID())).GETS();
					if(mobiles!=null){
						JSONArray jar=new JSONArray();
						for(UserMobile mobile:mobiles){
							jar.put(Representation.toJSONString(mobile));
						}
						job.put("UserMobile",jar);
					}
					response.getWriter().print(job);
				}
				else{
					response.getWriter().print("INVALID EMAIL");
				}
				
			}
			else if(uri.equals(cPath+"/support/screenname/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String type=request.getParameter("type");
					String id=request.getParameter("id");
					String code=request.getParameter("code");
					if(type.equals("delete")){
						// id is used both as the key for the user lookup and as the name to
						// delete.
						com.adventnet.iam.User user=Util.USERAPI.getUser(id);
						if(user==null){
							response.getWriter().print("No Such User");
							return;
						}
						try{
							switch(code){
								case "1":
									if(Accounts.getScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()),id).DELETE()){
										response.getWriter().print("SUCCESS");
									}
									else{
										response.getWriter().print("FAILED TO DELETE SCREENNAME");
									}
									break;
								case "2":
									if(Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID()),id).DELETE()){
										response.getWriter().print("SUCCESS");
									}
									else{
										response.getWriter().print("FAILED TO DELETE MOBILESCREENNAME");
									}
									break;
								default:
									response.getWriter().print("INVALID CODDE PASSED");
									break;
							}
						}
						catch(Exception e){
							response.getWriter().print(IAMEncoder.encodeJavaScript(e.getMessage()));
						}
					
					}
					else{
						String zaid=request.getParameter("zaid");
						String zuid=request.getParameter("zuid");
						// Built once and shared by verify and update. These are separate ifs, so
						// any other type writes nothing and prints nothing.
						UserMobileURI umuri=Accounts.getUserMobileURI(zaid, zuid,id);
						if(type.equals("verify")){
							try{
								// One PUT marks the mobile verified and sets its verification code
								// to the string 0.
								RestProtoUtil.PUT(umuri,UserMobile.newBuilder().setVerificationCode("0").setIsVerified(true).build());
								response.getWriter().print("SUCCESS");
							}
							catch(Exception e){
								response.getWriter().print("Error : "+IAMEncoder.encodeJavaScript(e.getMessage()));
							}
						}
						if(type.equals("update")){
							try{
								MobileScreenNameURI msuri=Accounts.getMobileScreenNameURI(zaid,zuid);
								// A mobile screen name is added only for a verified number. The
								// name is the ISD code that SMSUtil returns for code, a hyphen,
								// then id: ISD code 44 and id 7700 give 44-7700.
								if(!umuri.GET().getIsVerified()){
									response.getWriter().print("Number Not Verified Yet");
									return;
								}
								String sname=SMSUtil.getISDCode(code)+"-"+id;
								RestProtoUtil.POST(msuri,MobileScreenName.newBuilder().setMobileScreenName(sname).build());
								response.getWriter().print("SUCCESS");
							}
							catch(Exception e){
								response.getWriter().print("Error : "+IAMEncoder.encodeJavaScript(e.getMessage()));
							}
						}
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/defserviceorg/fetch")){
				String email=request.getParameter("email");
				com.adventnet.iam.User user=Util.USERAPI.getUser(email);
				if(user==null){
					response.getWriter().print("No Such User");
					return;
				}
				int orgType=Integer.parseInt(request.getParameter("type"));
				JSONObject job=new JSONObject();
				ServiceOrg def=Util.serviceOrgAPI.getDefaultServiceOrg(orgType, user.getZUID());
				if(def!=null){
					job.put("DEFAULT",new JSONObject(def.getData()));
				}
				List<ServiceOrg> sOrgs=Util.serviceOrgAPI.getAllServiceOrgs(orgType, user.getZUID());
				if(sOrgs!=null && sOrgs.size()>=1){
					JSONArray jar=new JSONArray();
					for(ServiceOrg sOrg:sOrgs){
						if(def !=null && sOrg.getZSOID()==def.getZSOID()){
							continue;
						}
						jar.put(new JSONObject(sOrg.getData()).put("ZUID", user.getZUID()));
					}
					job.put("SORG",jar);
					response.getWriter().print(job);
				}
				else{
					response.getWriter().print("No ServiceOrg For the User");
				}
				
			}
			else if(uri.equals(cPath+"/support/defserviceorg/set")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					int orgType=Integer.parseInt(request.getParameter("type"));
					Long zsoid=Long.parseLong(request.getParameter("zsoid"));
					Long zuid=Long.parseLong(request.getParameter("zuid"));
					try{
						if(Util.serviceOrgAPI.setDefaultSoid(orgType, zsoid, zuid)){
							
							response.getWriter().print("SUCCESS");
						}
						else{
							response.getWriter().print("Failed : Check for Logs");
						}
					}
					catch(Exception e){
						response.getWriter().print("Error : "+IAMEncoder.encodeJavaScript(e.getMessage()));
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/externalusers/fetch")){
				String zaaid=request.getParameter("zaaid");
				String zaid= RestProtoUtil.getZAIDFromZAAID(zaaid);
				AccountAttribute attr=Accounts.getAccountAttributeURI(zaid, zaaid, "zo.external.users").GET();
				if(attr==null){
					response.getWriter().print("No External Users");
					return;
				}
				String val=attr.getAttributeValue();
				if(val.equals("")){
					response.getWriter().print("Attribute Present Without Value");
					return;
				}
				response.getWriter().print(new JSONArray(val));
			}
			else if(uri.equals(cPath+"/support/externalusers/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String zuid=request.getParameter("zuid");
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					try{
						Accounts.AccountAttributeURI attruri=Accounts.getAccountAttributeURI(zaid, zaaid, "zo.external.users");
						AccountAttribute attr=attruri.GET();
						JSONArray jar = new JSONArray(attr.getAttributeValue());
						if(zuid == null) {
							for(int i=0;i<jar.length();i++) {
								JSONObject job=(JSONObject)jar.get(i);
								removeUserCustomField(job.optString("zuid"),zaaid);
							}
							attruri.DELETE();
							response.getWriter().print("SUCCESS");
						}
						else {
							removeUserCustomField(zuid, zaaid);
							// Example: [{zuid:5},{zuid:7}] with zuid 7 leaves [{zuid:5}], which is
							// PUT back. A list with a single entry is deleted outright.
							if(jar.length()>=2) {
								JSONArray newJson = new JSONArray();
								for(int i=0;i<jar.length();i++) {
									JSONObject job=(JSONObject)jar.get(i);
									if(!job.getString("zuid").equals(zuid)) {
										newJson.put(job);
									}
								}
								AccountAttribute atr = AccountAttribute.newBuilder().setAttributeValue(newJson.toString()).build();
								attruri.PUT(atr);
								response.getWriter().print("SUCCESS");
							}
							else {
								attruri.DELETE();
								response.getWriter().print("SUCCESS");
							}
						}
					}
					catch(Exception e){
						response.getWriter().print("Error : "+IAMEncoder.encodeJavaScript(e.getMessage()));
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/orgdetails/fetch")){
				Long zoid=Util.getLong(request.getParameter("zoid"));
				com.adventnet.iam.Org org=Util.ORGAPI.getOrg(zoid);
				if(org==null){
					response.getWriter().print("No Such ORG");
					return;
				}
				com.adventnet.iam.User user=Util.USERAPI.getUser(org.getOrgContact());
				JSONObject job=new JSONObject();
				job.put("CONTACT",user!=null?user.getPrimaryEmail():"Org Contact Not Present");
				response.getWriter().print(job);
			}
			else if(uri.equals(cPath+"/support/orgdetails/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String email=request.getParameter("email");
					com.adventnet.iam.User user=Util.USERAPI.getUser(email);
					if(user==null){
						response.getWriter().print("No Such User Present");
						return;
					}
					Long zoid=Util.getLong(request.getParameter("zoid"));
					if(user.getZOID()!=zoid){
						response.getWriter().print("User Does Not Belong to the ORG");
						return;
					}
					if(Util.ORGAPI.updateOrgContact(zoid,user.getZUID())){
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("FAILED :: CHECK LOGS");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/group/delete")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String id=request.getParameter("id");
					String type=request.getParameter("type");
					if(type.equals("email")){
						com.adventnet.iam.User user=Util.USERAPI.getUser(id);
						if(user== null || !user.isGroup()){
							response.getWriter().print("No Such Group Email");
							return;
						}
						// From here on id holds a group id in both cases, so the Util.getLong
						// calls below work the same for either type.
						id=user.getZUID()+"";
					}
					else if(!Util.GROUPAPI.isGroupExist(Util.getLong(id))){
						response.getWriter().print("No Such Group");
						return;
					}
					String email=request.getParameter("email");
					if(email==null){
						if(Util.GROUPAPI.deleteGroup(Util.getLong(id))){
							response.getWriter().print("SUCCESS");
						}
						else{
							response.getWriter().print("FAILED :: CHECK LOGS");
						}
						return;
					}
					com.adventnet.iam.User user=Util.USERAPI.getUser(email);
					if(user==null){
						response.getWriter().print("No Such User");
						return;
					}
					if(!Util.GROUPAPI.isGroupMember(Util.getLong(id),user.getZUID())){
						response.getWriter().print("User Doesnt belong to the group");
						return;
					}
					if(Util.GROUPAPI.deleteMemberFromGroup(user.getZUID(),Util.getLong(id))){
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("FAILED :: CHECK LOGS");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/pendinguser/delete")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zoid=request.getParameter("zoid");
					com.adventnet.iam.Org org=Util.ORGAPI.getOrg(Util.getLong(zoid));
					if(org==null){
						response.getWriter().print("No Such Org");
						return;
					}
					String email=request.getParameter("email");
					Accounts.InvitationURI invuri=Accounts.getInvitationURI(zoid, email);
					AccountsProto.Account.Invitation inv=invuri.GET();
					if(inv==null){
						response.getWriter().print("User Not invited to this ORG");
						return;
					}
					if(inv.getInviteStatus()==0){
						RestProtoUtil.DELETE(invuri);
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("The Invitaion is not pending");
					}
					
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/appaccount/fetch")){
				String zaaid=request.getParameter("zaaid");
				String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zaid==null){
					response.getWriter().print("AppAccount does not belong to any org");
					return;
				}
				AppAccount app=Accounts.getAppAccountURI(zaid,zaaid).GET();
				if(app!=null){
					response.getWriter().print(Representation.toJSONString(app));
				}
				else{
					response.getWriter().print("No Such AppAccount");
				}
			}
			else if(uri.equals(cPath+"/support/appaccount/delete")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String zaid=request.getParameter("zaid");
					Accounts.getAppAccountURI(zaid,zaaid).DELETE();
					response.getWriter().print("SUCCESS");
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/appaccount/status")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					int status=Integer.parseInt(request.getParameter("status"));
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccount app=Accounts.getAppAccountURI(zaid,zaaid).GET();
					if(app==null){
						response.getWriter().print("No Such AppAccount");
						return;
					}
					if(Util.appAccountAPI.changeAppAccountStatus(app.getServiceType(),Util.getLong(zaaid), "",status)){
						response.getWriter().print("SUCCESS");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/appaccountservice/fetch")){
				String zaaid=request.getParameter("zaaid");
				String service=request.getParameter("service");
				String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zaid==null){
					response.getWriter().print("AppAccount does not belong to any org");
					return;
				}
				AppAccountService app=Accounts.getAppAccountServiceURI(zaid,zaaid,service).GET();
				if(app!=null){
					response.getWriter().print(Representation.toJSONString(app));
				}
				else{
					response.getWriter().print("No Such AppAccount Service");
				}
			}
			else if(uri.equals(cPath+"/support/appaccountservice/status")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String service=request.getParameter("service");
					int status=Integer.parseInt(request.getParameter("status"));
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccount app=Accounts.getAppAccountURI(zaid,zaaid).GET();
					if(app==null){
						response.getWriter().print("No Such AppAccount");
						return;
					}
					if(Util.appAccountAPI.changeAppAccountServiceStatus(app.getServiceType(),Util.getLong(app.getZaaid()),service,status)){
						response.getWriter().print("SUCCESS");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/appaccountservice/roles")){
				String zaaid=request.getParameter("zaaid");
				String service=request.getParameter("service");
				String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zaid==null){
					response.getWriter().print("AppAccount does not belong to any org");
					return;
				}
				AppAccountService app=Accounts.getAppAccountServiceURI(zaid,zaaid,service).GET();
				if(app==null){
					response.getWriter().print("No Such AppAccountService");
					return;
				}
				Role[] roles=AppResource.getRoleURI(app.getAppName()).GETS();
				if(roles==null){
					response.getWriter().print("INVALID SERVICE NAME");
					return;
				}
				JSONObject job=new JSONObject();
				JSONArray jar=new JSONArray();
				for(Role role:roles){
					jar.put(Representation.toJSONString(role));
				}
				job.put("ROLES",jar);
				response.getWriter().print(job);
			}
			else if(uri.equals(cPath+"/support/accountmember/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String service=request.getParameter("service");
					String jsonString=request.getParameter("json");
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccount app=Accounts.getAppAccountURI(zaid,zaaid).GET();
					if(app==null){
						response.getWriter().print("No Such AppAccount");
						return;
					}
					JSONObject job=new JSONObject(jsonString);
					if(job.has("ROLES")){
						JSONArray jar=job.optJSONArray("ROLES");
						for(int i=0;i<jar.length();i++){
							JSONObject rjob=jar.getJSONObject(i);
							String zarid=rjob.optString("roleid");
							String[] zuids=rjob.getString("zuids").split(",");
							for(String zuid:zuids){
								Util.appAccountAPI.changeAccountMemberRole(app.getServiceType(), Util.getLong(zaaid), Util.getLong(zuid),service, zarid);
							}
						}
					}
					if(job.has("STATUS")){
						JSONArray jar=job.optJSONArray("STATUS");
						for(int i=0;i<jar.length();i++){
							JSONObject rjob=jar.getJSONObject(i);
							int status=rjob.optInt("status");
							String[] zuids=rjob.getString("zuids").split(",");
							for(String zuid:zuids){
								Util.appAccountAPI.changeAccountMemberStatus(app.getServiceType(), Util.getLong(zaaid), Util.getLong(zuid),service, status);
							}
						}
					}
					response.getWriter().print("SUCCESS");
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/accountmember/add")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String service=request.getParameter("service");
					Long zaaid=Util.getLong(request.getParameter("zaaid"));
					String[] zuids=request.getParameterValues("zuid");
					String[] zarids=request.getParameterValues("zarid");
					if(zarids.length != zuids .length){
						response.getWriter().print("INVALID_DATA_PASSED");
						return;
					}
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid.longValue());
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccount app=Accounts.getAppAccountURI(zaid, zaaid).GET();
					if(app==null){
						response.getWriter().print("No Such AppAccount");
						return;
					}
					boolean isUpdated = false;
					for(int i=0;i<zuids.length;i++){
						if(Util.appAccountAPI.addAccountMember(app.getServiceType(), zaaid, Long.parseLong(zuids[i]),service,zarids[i])){
							isUpdated = true;
						}
						else{
							isUpdated= false;
						}
					}
					if(isUpdated){
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("Failed");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/accountmember/delete")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String service=request.getParameter("service");
					Long zaaid=Util.getLong(request.getParameter("zaaid"));
					String[] zuids=request.getParameterValues("zuid");
					boolean isUpdated=false;
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid.longValue());
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccount app=Accounts.getAppAccountURI(zaid, zaaid).GET();
					if(app==null){
						response.getWriter().print("No Such AppAccount");
						return;
					}
					for(int i=0;i<zuids.length;i++){
						if(Util.appAccountAPI.removeAccountMember(app.getServiceType(), zaaid, Long.parseLong(zuids[i]),service)){
							isUpdated=true;
						}
						else{
							isUpdated=false;
						}
					}
					if(isUpdated){
						response.getWriter().print("SUCCESS");
					}
					else{
						response.getWriter().print("Failed");
					}
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/accountattribute/fetch")){
				String zaaid=request.getParameter("zaaid");
				String attribute=request.getParameter("attribute");
				String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zaid==null){
					response.getWriter().print("AppAccount does not belong to any org");
					return;
				}
				AccountAttribute attr=Accounts.getAccountAttributeURI(zaid, zaaid, attribute).GET();
				if(attr==null){
					response.getWriter().print("NULL");
				}
				else{
					response.getWriter().print(Representation.toJSONString(attr));
				}
			}
			else if(uri.equals(cPath+"/support/accountattribute/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String attribute=request.getParameter("attribute");
					String value=request.getParameter("value");
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AccountAttribute attr=AccountAttribute.newBuilder().setAttributeKey(attribute).setAttributeValue(value).build();
					try{
						Accounts.getAccountAttributeURI(zaid, zaaid, attribute).POSTONPUT(attr);
						response.getWriter().print("SUCCESS");
					}
					catch(Exception e){
						response.getWriter().print(e.getMessage());
					}
					
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/appaccountlicense/fetch")){
				String zaaid=request.getParameter("zaaid");
				String service=request.getParameter("service");
				String attribute=request.getParameter("attribute");
				String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
				if(zaid==null){
					response.getWriter().print("AppAccount does not belong to any org");
					return;
				}
				AppAccountLicense lic=Accounts.getAppAccountLicenseURI(zaid, zaaid, service, attribute).GET();
				if(lic==null){
					AppLicense applic=AppResource.getAppLicenseURI(service, attribute).GET();
					if(applic==null){
						response.getWriter().print("No Such App License");
						return;
					}
					response.getWriter().print("NULL");
				}
				else{
					response.getWriter().print(Representation.toJSONString(lic));
				}
			}
			
			else if(uri.equals(cPath+"/support/appaccountlicense/update")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zaaid=request.getParameter("zaaid");
					String service=request.getParameter("service");
					String attribute=request.getParameter("attribute");
					String value=request.getParameter("value");
					String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
					if(zaid==null){
						response.getWriter().print("AppAccount does not belong to any org");
						return;
					}
					AppAccountLicense lic=AppAccountLicense.newBuilder().setLicenseAttributeKey(attribute).setLicenseAttributeValue(value).build();
					try{
						Accounts.getAppAccountLicenseURI(zaid,zaaid,service, attribute).POSTONPUT(lic);
						response.getWriter().print("SUCCESS");
					}
					catch(Exception e){
						response.getWriter().print(e.getMessage());
					}
			}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
				
			}
			else if(uri.equals(cPath+"/support/clear/invitation")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zoid=request.getParameter("zoid");
					String email=request.getParameter("email");
					if(!Util.isValid(zoid) ||  !Util.isValid(email)){
						response.getWriter().print("Enter a valid Data");
						return;
					}
					Org org=Util.ORGAPI.getOrg(Util.getLong(zoid));
					if(org==null){
						response.getWriter().print("No Such Org");
						return;
					}
					Accounts.InvitationURI invuri=Accounts.getInvitationURI(zoid, email);
					AccountsProto.Account.Invitation inv=invuri.GET();
					if(inv==null){
						response.getWriter().print("User not invited to this ORG");
						return;
					}
					invuri.addAttribute("reinvite.restrict", false).PUT(AccountsProto.Account.Invitation.newBuilder().setInviteStatus(0).setResendLimit(0).build());
					response.getWriter().print("SUCCESS");
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
			else if(uri.equals(cPath+"/support/clear/invitationDetails")){
				String admin_pass=request.getParameter("pwd");
				if(admin_pass!=null && CSPersistenceAPIImpl.verifyPassword(admin,admin_pass)){
					String zoid=request.getParameter("zoid");
					String email=request.getParameter("email");
					String appInvID=request.getParameter("appInvid");
					if(!Util.isValid(zoid) ||  !Util.isValid(email) ||  !Util.isValid(appInvID)){
						response.getWriter().print("Enter valid Data");
						return;
					}
					Org org=Util.ORGAPI.getOrg(Util.getLong(zoid));
					if(org==null){
						response.getWriter().print("No Such Org");
						return;
					}
					Accounts.InvitationDetailsURI invdetURI = Accounts.getInvitationDetailsURI(zoid, email,appInvID);
					if(invdetURI.GET() == null){
						response.getWriter().print("User Not in the invitation details list");
						return;
					}
					invdetURI.addAttribute("reinvite.restrict", false).PUT(AccountsProto.Account.Invitation.InvitationDetails.newBuilder().setRejectStatus(0).setResendLimit(0).build());
					response.getWriter().print("SUCCESS");
				}
				else{
					response.getWriter().print("INVALID_ADMINPASSWORD");
				}
			}
		}
		catch(Exception sqe){
			response.getWriter().print("ERROR :: "+IAMEncoder.encodeJavaScript(sqe.getMessage()));
			logger.log(Level.WARNING,"",sqe);
		}
	}
	/**
	 * Removes zaaid from the ex_user_orgs list in the c1 value of the user's custom field. The
	 * user's zaid is derived from zuid, and c1 must parse as a JSON object. With more than one
	 * entry the field is rewritten with the rest: [a,b] minus a leaves [b]. With zero or one entry
	 * the whole custom field is deleted.
	 */
	private void removeUserCustomField(String zuid,String zaaid) throws Exception {
		String userzaid = RestProtoUtil.getZAIDFromZUID(zuid);
		Accounts.UserCustomFieldURI ucuri=Accounts.getUserCustomFieldURI(userzaid, zuid);
		AccountsProto.Account.User.UserCustomField uc = ucuri.GET();
		JSONObject ucjob= new JSONObject(uc.getC1());
		// optJSONArray returns null when the nested object has no such array, and that case
		// returns without any write.
		JSONArray ucjar = (ucjob.getJSONObject("ZOHOONE") != null)?ucjob.getJSONObject("ZOHOONE").optJSONArray("ex_user_orgs"):null;
		
		if(ucjar == null) {
			return;
		}
			
		else {
			// equals compares each stored value with the zaaid string, so only string entries can
			// match. The rebuilt object holds only the nested list, so other keys in c1 are not
			// carried into the PUT.
			if(ucjar.length()>1) {
				JSONObject newucjob= new JSONObject();
				JSONArray newucjar=new JSONArray();
				for(int i=0;i<ucjar.length();i++) {
					if(!ucjar.get(i).equals(zaaid)) {
						newucjar.put(ucjar.get(i));
					}
				}
				newucjob.put("ZOHOONE", new JSONObject().put("ex_user_orgs", newucjar));
				AccountsProto.Account.User.UserCustomField newuc=AccountsProto.Account.User.UserCustomField.newBuilder().setC1(newucjob.toString()).build();
				ucuri.PUT(newuc);	
			}
			else {
				// Reached with zero or one entry. The custom field is deleted whether or not that
				// entry equals zaaid.
				ucuri.DELETE();
			}
		}
	}
}
