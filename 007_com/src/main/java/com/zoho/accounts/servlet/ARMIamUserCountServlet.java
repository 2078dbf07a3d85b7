/*
 * Returns, as plain text, the number of users whose creation time falls within the calendar year
 * that contains the timeinmillis parameter, summed across the IAM user database spaces. Each space
 * in the IAMDB history, plus the closed-account default, is first resolved to its schema name. One
 * count query is built from the IAMUser table with its columns replaced by COUNT(*). That query is
 * then run once in each distinct space, and the results are added together.
 */
package com.zoho.accounts.servlet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.QueryConstructor;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.DBUtil;
import com.zoho.resource.internal.ResultTableHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ARMIamUserCountServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ARMIamUserCountServlet.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		try {
			String timeInMillis = request.getParameter("timeinmillis");
			// A missing or non-numeric timeinmillis makes parseLong throw, which lands in the
			// catch below, so nothing is written.
			long yearStartTime = Util.getYearStartingTime(Long.parseLong(timeInMillis));
			long yearEndTime = Util.getYearEndingTime(Long.parseLong(timeInMillis));
			long count = 0l;
			boolean slaveFetch = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("iamuser.count.enable.slavefetch", "true"));
			List <String> IAMUserSpaces =new ArrayList<String>();
			Map<String,String> dbSpaceMap = new HashMap<String,String>();
			IAMUserSpaces.addAll(AccountsService.Space.IAMDB.getSpaceHistory());
			IAMUserSpaces.add(AccountsService.Space.CLOSEDACCOUNT.getDefaultValue());
			for(String space : IAMUserSpaces)
			{
				String getSchemaNameQuery = "select SCHEMANAME from CustomerDatabase join UserDomains using (CUSTOMERID) join SASAccounts using (ID) where LOGINNAME='"+space+"';";
				ResultTableHandler rth = DBUtil.getResultTable("admin", getSchemaNameQuery, slaveFetch,new Object[0]);
				// The map is keyed by schema name, so when several spaces share one schema only
				// the last space seen is kept, and that database is counted once rather than once
				// per space.
				dbSpaceMap.put(rth.getValue().toString(), space);
			}
			Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.CREATED_TIME.column().toUpperCase()),yearEndTime,com.zoho.resource.Criteria.Comparator.LESS_EQUALS.getOperatorType());
			// Both bounds are inclusive: LESS_EQUALS the year end and GREATER_EQUALS the year
			// start.
			criteria = criteria.and(new Criteria(Column.getColumn(Accounts.RESOURCE.USER.sqlname(), Accounts.RESOURCE.USER.CREATED_TIME.column().toUpperCase()),yearStartTime,com.zoho.resource.Criteria.Comparator.GREATER_EQUALS.getOperatorType()));
			SelectQuery sq = QueryConstructor.get("IAMUser",criteria);
			Column column = new Column(null,"*");
			List<Column> scs = sq.getSelectColumns();
			// COUNT(*) is added before the original columns are removed, which leaves it as the
			// only select column.
			sq.addSelectColumn(column.count());
			for(Column c : scs)
			{
				sq.removeSelectColumn(c);
			}
			for(String uniquespace : dbSpaceMap.values())
			{
				String sql = RelationalAPI.getInstance().getSelectSQL(sq);
				ResultTableHandler countrth = DBUtil.getResultTable(uniquespace, sql, slaveFetch, new Object[0]);
				count += Long.valueOf(countrth.getValue().toString());
			}
			response.getWriter().write(String.valueOf(count));
		}catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in ARMIamUserCountServlet", e);
		}
	}
}
