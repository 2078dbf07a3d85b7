/*
 * REST handler for the members of a personal group, where the group id comes from the parent
 * identifier of the request URI. fetch lists the members keyed by contact email, and adds pending
 * invitations when the caller is a moderator. update either changes a member's moderator role or
 * resends an invitation under a per-user transaction limit. delete removes a member or a pending
 * invitation. Each method first loads the group and checks the caller's membership, rethrows
 * ICRESTException unchanged, and logs and wraps any other exception as a general error with a
 * localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user.groups;

import com.adventnet.iam.Group;
import com.adventnet.iam.GroupAPI;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class GroupsMembersResource extends ICRESTResourceHandler {
	/**
	 * Records unexpected failures in each method before they are turned into a general-error
	 * response.
	 */
	private static final Logger LOGGER = Logger.getLogger(GroupsMembersResource.class.getName());

	
	
	/**
	 * Builds a JSON object whose "group_members" maps each member's contact email to the details
	 * from WebClientUtil, plus "invitations" for moderators; the identifier argument is not read.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String identifer) throws ICRESTException{
	HttpServletRequest request= IAMUtil.getCurrentRequest();
	// The caller's zuid is used for the membership check and is passed with the creator's zuid to
	// getGroupMemberDetails, so each entry is built relative to the viewer.
	String zuid=IAMUtil.getCurrentUser().getZuid();
	JSONObject GroupJson=new JSONObject();
	Group grpInfo=null;
	try{
	// The parent segment of the URI carries the group id as a string, parsed to a long before
	// lookup.
	long ZGID=Util.getLong((String) restURI.getParentIdentifier());
	grpInfo = Util.GROUPAPI.getGroup(ZGID);
	if(grpInfo==null)
	{
		throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUP.DELETE.ERROR.INVALID.GROUP"));
	}
	
		// Only existing members may view the list; a caller without a member record gets
		// NO_PERMISSION below.
		GroupMember currentMem=grpInfo.getMember(IAMUtil.getLong(zuid));
		
		if(currentMem==null){
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUPMEMBERS.FETCH.ERROR.VIEW_PERMISSION"));
		}
		// Pending invitations are added only when the caller's member record reports moderator.
		if(currentMem.isModerator())
		{
			JSONObject pendingInvitationsJSON=new JSONObject();
			List<String> pendingInvitations=grpInfo.getInvitedMembers();

			pendingInvitationsJSON=WebClientUtil.getGroupPendingInvitationDetails(pendingInvitations);
			GroupJson.put("invitations",pendingInvitationsJSON );

		}
		// Members are read through the Accounts group-member URI in the personal group space
		// rather than from grpInfo, and each record's zuid is then resolved to a User for its
		// contact email.
		AccountsProto.Account.Group.GroupMember[] groupMembers = Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE,grpInfo.getZGID()).GETS();
		JSONObject group_members = new JSONObject();
		String createdBy = String.valueOf(grpInfo.getGroupOwnerZUID());
		 for (AccountsProto.Account.Group.GroupMember groupMember : groupMembers) {
			JSONObject memDetails = WebClientUtil.getGroupMemberDetails(groupMember,zuid,createdBy);
			User user = Util.USERAPI.getUser(Util.getLong(groupMember.getZuid()));
			// JSONObject.put replaces an existing key, so two members sharing a contact email
			// would leave only the later entry.
			group_members.put(user.getContactEmail(), memDetails);
		}
		GroupJson.put("group_members",group_members);
		 
	}
		
	catch(ICRESTException ic)
	{
		// Rethrown as is so the specific error codes set above are not replaced by the generic
		// branch.
		throw ic;
	}
	catch(Exception ex)
	{
		LOGGER.log(Level.WARNING,"Error occured while fetching the group information",ex);
		 // Any other failure, including lookup errors, is reported as a general error with no
		 // detail beyond the log.
		 throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
		
	}
return new DefaultResourceObject(GroupJson);
}


	/**
	 * Chooses the operation by which field is present in the resource object; "isModerator" is
	 * checked first and returns, so a body with both fields only updates the role.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException 
	{
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		WriteResourceObject wro = new WriteResourceObject(uri);
			try{
							
							String ZGID=(String) uri.getParentIdentifier();
							long Admin_zuId=IAMUtil.getCurrentUser().getZUID();
						GroupAPI grpapi=Util.GROUPAPI;
						Group group=grpapi.getGroup(Util.getLong(ZGID));
						if(group==null)
						{
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
						}
						GroupMember gm=group.getMember(Admin_zuId);
						// Only the group owner or a moderator may change members; a non-member
						// caller fails the same way.
						if(gm==null||!(gm.isOwner()||gm.isModerator()) ){
							throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUPSMEMBERS.UPDATE.ERROR.NO.PERMISSION"));
						}
						// The identifier is treated as an email address and resolved to its
						// account record.
						UserEmail ue =Util.USERAPI.getEmail(identifier);
						if(resourceObject.get("isModerator")!=null){
						String memZuid=Long.toString(ue.getZUID());
						if(memZuid==null||memZuid.trim().equals(""))
						{
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GROUP_MEMBER_NOT_PART.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_NOT_PART.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUPSMEMBERS.UPDATE.ERROR.INVALID.MEMBER"));
						}
						 // The owner's role cannot be changed, and the request is rejected as a
						 // general error.
						 if(group.getMember(ue.getZUID()).isOwner())
						{
							 throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
						}
						  
						 // The flag maps to the stored role value: true gives 0 and false gives 2,
						 // e.g. {"isModerator": false} sends role 2.
						 Boolean isUpdateModeratorTomember = (Boolean)resourceObject.get("isModerator");
						 int role=0;
						 if(isUpdateModeratorTomember){
							 role =0;
						 }
						 else
							 role=2;
						// The message carries only the role field and is PUT to the member URI
						// addressed by group id and member zuid.
						AccountsProto.Account.Group.GroupMember grpm= AccountsProto.Account.Group.GroupMember.newBuilder().setIsModerator(role).build();
						Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, ZGID,memZuid).PUT(grpm);
						uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_ROLE_UPDATE_SUCCESS.getCode()).setMessage(StatusCode.GROUP_MEMBER_ROLE_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.MEMBER.SUCCESS.ROLE.UPDATE"));
						// Returning here keeps the reinvite branch from running for a role update.
						return wro;
					}
						// Resends the group invitation mail to the identifier.
						if(resourceObject.get("isReInvite")!=null){
							String[] params={IAMUtil.getCurrentUser().getZuid()};
							 // The limit is keyed by the caller's zuid and checked before sending;
							 // the counter is incremented only after the mail call returns, so a
							 // send that throws is not counted.
							 if (DosControllerUtil.isUserTransactionLimitExceeded(params)) 
							 {
								  LOGGER.log(Level.INFO,"@@@@@Email sent is blocked due to threshold reach - zuid:{0}, mail_type:{1}",new Object[]{IAMUtil.getCurrentUser().getZuid(),MailType.GROUP_INVITATION.name()}); 
								  throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT).setCustomErrorCode(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getCode()).setCustomErrorMessage(StatusCode.USER_MAX_TRANSACTION_LIMIT_EXCEEDED.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.USER.TRANSACTION.LIMIT.REACHED"));
							}
							User user = Util.USERAPI.getUser(identifier);
							// Uses the recipient's language when the identifier resolves to an
							// account and null otherwise, and passes the request's remote address
							// with the mail.
							MailUtil.sendGroupConfirmation(ZGID, identifier, null,user!=null?user.getLanguage():null, null,request.getRemoteAddr());
							BruteForceController.increment(AdvanceBruteForceControllerUsecases.userTn.name(),params);
							uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_REINVITATED.getCode()).setMessage(StatusCode.GROUP_MEMBER_REINVITATED.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUP.UPDATE.SUCCESS.INVITATIONS.SENT"));
							
						}
						else{
							// A body with neither field is rejected as an unsupported operation.
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GROUP_MEMBER_UNSUPPORTED_OPERATION.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_UNSUPPORTED_OPERATION.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.GROUPSMEMBERS.UPDATE.ERROR.INVALID.MEMBER"));
						}
						
					}
	
		catch(ICRESTException ic)
		{
			throw ic;
		}
		catch (Exception ex)
	  {
			LOGGER.log(Level.WARNING,"Error while updating group member details Group",ex);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
	 
	  }
		// Reached only by the reinvite path, with the success code already set on the URI's
		// representation.
		return wro;
	}
	
	/**
	 * Removes either a member or a pending invitation, decided by whether the identifier resolves
	 * to an account that is in the group; only an owner or a moderator may call it.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException 
	{
		HttpServletRequest request=IAMUtil.getCurrentRequest();
		try {
			

							String zuId=IAMUtil.getCurrentUser().getZuid();
							String ZGID=(String) uri.getParentIdentifier();
							GroupAPI grpapi=Util.GROUPAPI;
							Group g=grpapi.getGroup(Util.getLong(ZGID));
							if(g==null)
							{
								throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_GROUP.getCode()).setCustomErrorMessage(StatusCode.INVALID_GROUP.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUP.UPDATE.ERROR.INVALID.GROUP"));
							}
							// The caller's own member record decides permission; a null record
							// falls to NO_PERMISSION below.
							GroupMember gm=g.getMember(Util.getLong(zuId));
							if(gm!=null&&( gm.isOwner()||gm.isModerator()))
							{
								User user=Util.USERAPI.getUser(identifier);
								if(user!=null)
								{
									GroupMember mem = g.getMember(user.getZUID());
									// An existing account that is not a member is treated as an
									// invited address, so its invitation is deleted instead.
									if(mem == null)
									{
										Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, ZGID, identifier).DELETE();
										uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_INVITATION_DELETED.getCode()).setMessage(StatusCode.GROUP_MEMBER_INVITATION_DELETED.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUPSMEMBERS.DELETE.INVITATION.SUCCESS.REMOVE"));
										return true;
									}
									// The owner cannot be removed this way.
									if(mem.isOwner())
									{
										throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
									}
									// Membership is deleted by the account's zuid, not by the
									// identifier string.
									Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, ZGID,user.getZUID()).DELETE();
									uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_DELETED.getCode()).setMessage(StatusCode.GROUP_MEMBER_DELETED.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUPSMEMBERS.DELETE.SUCESS.REMOVE"));
									return true;
								}
								else{
									// With no account for the identifier, only an invitation can
									// exist, and it is deleted by the raw identifier.
									Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, ZGID,identifier).DELETE();
									uri.getRESTRepresentation().addCustomProperty("code", StatusCode.GROUP_MEMBER_INVITATION_DELETED.getCode()).setMessage(StatusCode.GROUP_MEMBER_INVITATION_DELETED.getMessage()).addCustomProperty("localized_message",Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.GROUPSMEMBERS.DELETE.INVITATION.SUCCESS.REMOVE"));
									return true;
								}
							}
							else{
								// A non-member caller or a plain member is refused.
								throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getCode()).setCustomErrorMessage(StatusCode.GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request, "IAM.GROUPSMEMBERS.DELETE.ERROR.NO.PERMISSION"));
							}			
					}
		
				
				
		catch(ICRESTException ic){
			// Rethrown so that permission and validation codes reach the client unchanged.
			throw ic;
		}
	 		
		catch (Exception ex) 
	  {
			LOGGER.log(Level.WARNING,"Error while deleting member from group",ex);
			// Unexpected failures return a general error, and the delete is reported as failed
			// through the exception rather than a false result.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",Util.getI18NMsg(request,"IAM.ERROR.GENERAL"));
		}
	 }
}
