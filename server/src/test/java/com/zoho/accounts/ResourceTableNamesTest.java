package com.zoho.accounts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.adventnet.ds.query.Column;

public class ResourceTableNamesTest
{
	/**
	 * The audit template's table and columns as Util and ProtoToZliteUtil build their query on
	 * them: sqlname() resolves through RESTUtil.checkROTable to the SQL table of the rows.
	 */
	@Test
	public void auditTemplateColumnsNameItsSqlTable()
	{
		Column c = Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column());
		assertEquals("IAMAccountAuditTemplate", c.getTableAlias()); //No I18N
		assertEquals("ZUID", c.getColumnName()); //No I18N
		assertEquals("accountaudittemplate", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table()); //No I18N
		assertEquals("IAMUserEmail", Accounts.RESOURCE.USEREMAIL.sqlname()); //No I18N
	}
}
