package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitationTemplate;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.protobuf.Message;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());
	
	@Override
	public long addOrUpdateInvitationTemplate(int orgType,String zsoid,InvitationTemplate obj) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Remains -1 in the log message when the failure happens before an ID is known.
		long templateID = -1l;
		try
		{
			// A positive template ID means update; zero or negative creates a new template under a
			// freshly generated ID.
			if(obj.getTemplateID() > 0)
			{
				Message tpl = RestProtoUtil.GET(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,obj.getTemplateID()));
				if(tpl == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.TPL002);
				}
				templateID = ((ServiceOrgInvitationTemplate)tpl).getTemplateId();
				// On update the file is replaced only when a new one is supplied.
				if(obj.getFile() != null) 
				{
					String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType,zsoid,orgType,templateID);
					if(!AccountsSetup.getInstance().addDFile(filePath,obj.getFile()))
					{
						throw new IAMException(IAMException.IAMErrorCode.TPL001);
					}
				}
				// Sender and reply-to addresses that fail validation are sent as null, not
				// rejected.
				ServiceOrgInvitationTemplate ptc = ServiceOrgInvitationTemplate.newBuilder().setTemplateName(obj.getTemplateName()).setEmailSubject(obj.getEmailSubject()).setSenderEmailId(IAMUtil.isValidEmailId(obj.getSenderEmail()) ? obj.getSenderEmail():null).setReplyToEmailId(IAMUtil.isValidEmailId(obj.getReplyToEmail()) ? obj.getReplyToEmail() : null).build();
				RestProtoUtil.PUT(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,obj.getTemplateID()), ptc);
				// Returns the caller's ID, not the one read back from the stored template.
				return obj.getTemplateID();
			}
			templateID = UniqueIDGenerator.getNextLongID();
			
			String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType,zsoid,orgType,templateID);
			// The file is written before the record is posted, so a failed write throws TPL001 and
			// no record is created.
			if(!AccountsSetup.getInstance().addDFile(filePath,obj.getFile()))
			{
				throw new IAMException(IAMException.IAMErrorCode.TPL001);
			}
			ServiceOrgInvitationTemplate ptc = ServiceOrgInvitationTemplate.newBuilder().setTemplateId(templateID).setTemplateName(obj.getTemplateName()).setEmailSubject(obj.getEmailSubject()).setSenderEmailId(obj.getSenderEmail()).setReplyToEmailId(obj.getReplyToEmail()).build();
			RestProtoUtil.POST(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType), ptc);
			return templateID;
		}
		catch(IAMException e)
		{
			// IAMExceptions pass through unchanged; any other failure is logged and reported as
			// Z101.
			throw e;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while updating invitation template DFS FilePath : "+templateID;
			LOGGER.log(Level.SEVERE, message, e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}
	
	@Override
	public boolean deleteInvitationTemplate(int orgType,String zsoid,long templateID) throws IAMException
	{
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		String filePath = com.zoho.accounts.internal.util.Util.constructSorgTemplateDFSFilePath(orgOrgType, zsoid, orgType, templateID);
		try
		{
			// The file is deleted first; if that fails, the record is kept and false is returned.
			if(!AccountsSetup.getInstance().deleteDFile(filePath))
			{
				return false;
			}
			return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationTemplateURI(orgOrgType,zsoid,orgType,templateID));
		}
		catch(Exception e)
		{
			String message = "!!!Exception while deleting invitation template FilePath : "+filePath;
			LOGGER.log(Level.SEVERE, message, e);
			return false;
		}
	}
}
