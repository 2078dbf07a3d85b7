/*
 * Counts rows in the audit push failure resource and, once the total passes a configured
 * threshold, mails an HTML report to a configured recipient. execute hands off to the static
 * auditFailureCount, which builds up to two sections, one for each failure type. Each section
 * shows the filtered total, then a per-audit-type breakdown from a grouped SQL query run in a
 * named data space. Both sections go into one StringBuilder, so a single mail is sent after both
 * are built. An exception inside the try block sends a second mail carrying only the exception
 * message, and logs a warning.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.QueryConstructor;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.SendMail;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.ResultTableHandler;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditFailureAlertScheduler extends SchedulerSetUp
{
	public static final Logger LOGGER = Logger.getLogger(AuditFailureAlertScheduler.class.getName());
	@Override
	public void execute(long jobID) 
	{
		// The job ID is ignored; each run recomputes every count from scratch, with no state kept
		// between runs.
		auditFailureCount();
	}
	
	// Failed data in agentfaileddata table 
	public static void auditFailureCount()
	{
		// The default recipient is used only when the key is unset.
		String toEmail = AccountsConfiguration.getConfiguration("auditproxy.arm.email", "audit-alerts@corp.example");
		String subject = "Accounts - Failure Audit Count";
		// Only the presence of a deployment name matters, not its value; when present, replace
		// rewrites every occurrence of the domain substring in the recipient.
		if(AccountsConfiguration.getConfiguration("localzoho.deployment.name", null) != null)
		{
			toEmail = toEmail.replace("corp.example", "test.example");
		}
		try 
		{
			LOGGER.log(Level.INFO, "@@@ Audit Failure Count Start");
			StringBuilder messageBuilder = new StringBuilder();
			// The comparison below is strictly greater. With the default threshold of 1, a total
			// of 1 sends nothing and a total of 2 sends the report.
			long alertCountValue = (Long) AccountsConfiguration.getConfigurationTyped("auditproxy.failure.count", 1L);
			// This unfiltered total across all failure types serves only as the gate. The same
			// variable is then reused for each filtered total.
			long count =  AuditResource.getARMAgentAuditPushFailureURI().COUNT();
			if(count > alertCountValue)
			{
				//ARM Failure table
				Criteria countCriteria = new Criteria(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.FAILURETYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.AuditFailureType.ARMFailure.getType());
				// If this filtered total is zero, the whole ARM section is left out. When neither
				// failure type matches any row, the mail is still sent with an empty body.
				count =  AuditResource.getARMAgentAuditPushFailureURI().getQueryString().setCriteria(countCriteria).build().COUNT();
				if(count > 0)
				{
					messageBuilder.append("<br>ARM Failure<br>");
					messageBuilder.append("<table> <tr> <th>AuditType</th> <th>Count</th></tr>");
					messageBuilder.append("<tr> <td>Total Count </td> <td>"+ count + "</td>  </tr>");
					// Group by logic
					com.adventnet.ds.query.Criteria cri = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.FAILURETYPE.column().toUpperCase()), AccountsInternalConst.AuditFailureType.ARMFailure.getType(), Criteria.Comparator.EQUALS.getOperatorType());
					SelectQuery selectquery = QueryConstructor.get(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), cri);
					selectquery.addGroupByColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase()));
					// Dropping the wildcard column leaves only AUDITTYPE and its COUNT in the
					// select list, which the GROUP BY needs.
					selectquery.removeSelectColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), "*"));
					selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase()));
					Column distinctCountColumn = Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase());
					// COUNT runs over AUDITTYPE within each group, so it gives the number of rows
					// per audit type, not the number of distinct values.
					distinctCountColumn = Column.createFunction("COUNT",distinctCountColumn);
					selectquery.addSelectColumn(distinctCountColumn);
					// The query object is rendered to SQL text, which DBUtil then runs against the
					// failed-data space.
					String queryString = RelationalAPI.getInstance().getSelectSQL(selectquery);
					String spaceName = AccountsService.Space.ARMAGENTFAILEDDATA.getValue();
					ResultTableHandler resultTableHandler = DBUtil.getResultTable(spaceName,queryString,true,new Object[] {});
					if ((resultTableHandler != null) && (resultTableHandler.rows.size() > 0)) 
					{
						Object[] objects;
						Map<String, Object> map;
						List<Object[]> objectList = resultTableHandler.rows;

						for(Object[] rows: objectList)
						{
							objects = rows;
							map = null;
							if (objects != null) 
							{
								map = resultTableHandler.convertToMap(objects);
							}
							// The audit type and its count are read from the map returned by
							// convertToMap under the keys AUDITTYPE and count.
							messageBuilder.append("<tr> <td>"+ map.get("AUDITTYPE") + "</td> <td>"+ map.get("count") + "</td>  </tr>");
						}
					}
					// The table is closed even when the grouped query returns no rows, so the
					// section then shows only its total row.
					messageBuilder.append("</table><br><br>");

				}

				//Accounts Failure table
				countCriteria = new Criteria(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.FAILURETYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.AuditFailureType.AccountsFailure.getType());
				// This mirrors the ARM section for the Accounts failure type. The first column is
				// headed AuditStorage, but its values still come from AUDITTYPE.
				count =  AuditResource.getARMAgentAuditPushFailureURI().getQueryString().setCriteria(countCriteria).build().COUNT();

				if(count > 0)
				{
					messageBuilder.append("<br>Accounts Failure<br>");
					messageBuilder.append("<table> <tr> <th>AuditStorage</th> <th>Count</th></tr>");
					messageBuilder.append("<tr> <td>Total Count </td> <td>"+ count + "</td>  </tr>");
					// Group by logic
					com.adventnet.ds.query.Criteria cri = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.FAILURETYPE.column().toUpperCase()), AccountsInternalConst.AuditFailureType.AccountsFailure.getType(), Criteria.Comparator.EQUALS.getOperatorType());
					SelectQuery selectquery = QueryConstructor.get(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), cri);
					selectquery.addGroupByColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase()));
					selectquery.removeSelectColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), "*"));
					selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase()));
					Column distinctCountColumn = Column.getColumn(AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.sqlname(), AuditResource.RESOURCE.ARMAGENTAUDITPUSHFAILURE.AUDITTYPE.column().toUpperCase());
					distinctCountColumn = Column.createFunction("COUNT",distinctCountColumn);
					selectquery.addSelectColumn(distinctCountColumn);
					String queryString = RelationalAPI.getInstance().getSelectSQL(selectquery);
					String spaceName = AccountsService.Space.ARMAGENTFAILEDDATA.getValue();
					ResultTableHandler resultTableHandler = DBUtil.getResultTable(spaceName,queryString,true,new Object[] {});
					if ((resultTableHandler != null) && (resultTableHandler.rows.size() > 0)) 
					{
						Object[] objects;
						Map<String, Object> map;
						List<Object[]> objectList = resultTableHandler.rows;

						for(Object[] rows: objectList)
						{
							objects = rows;
							map = null;
							if (objects != null) 
							{
								map = resultTableHandler.convertToMap(objects);
							}
							messageBuilder.append("<tr> <td>"+ map.get("AUDITTYPE") + "</td> <td>"+ map.get("count") + "</td>  </tr>");
						}
					}
					messageBuilder.append("</table><br><br>");

				}
				// The mail is sent from the admin address, and only when the unfiltered total
				// exceeded the threshold.
				SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), toEmail, null, null, subject, messageBuilder.toString());
			} 
			LOGGER.log(Level.INFO, "@@@ Audit Failure Count End");
		} 
		catch(Exception e) 
		    {
			// The error mail reuses the recipient and subject of the report. If the exception has
			// no message, string concatenation puts the text null in the body.
			SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), toEmail, null, null, subject, "Exception occured : <br><br>"+e.getMessage());
		    LOGGER.log(Level.WARNING, "Exception in TemplateTableInitializer ", e);
		    }

	}
}
