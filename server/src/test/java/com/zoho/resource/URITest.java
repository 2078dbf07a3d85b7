package com.zoho.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A URI names a resource by its path of types and ids, and its query string (criteria, limit,
 * sub-resources) survives the text form that URI subclasses rebuild it from.
 */
public class URITest {

	enum USEREMAIL {
		ZUID,
		EMAIL_ID,
		IS_PRIMARY
	}

	@Test
	public void pathNamesResourceAndParents() {
		URI uri = new URI("accounts", URI.combine('/', new Object[]{"Account", 1, "User", 2, "UserEmail"})); //No I18N
		assertEquals("Account/1/User/2/UserEmail", uri.getUniqueResourceName()); //No I18N
		assertEquals("UserEmail", uri.getResourceType()); //No I18N
		assertNull(uri.getResourceInstance());
		assertEquals("2", uri.getParentResourceInstance()); //No I18N
		assertEquals("1", uri.getIdentifier("account")); //No I18N
		assertEquals("Account", uri.getRootResource()); //No I18N

		URI row = new URI("accounts", URI.combine('/', "Account", 1, "User", 2, "UserEmail", "a@b.c")); //No I18N
		assertEquals("UserEmail", row.getResourceType()); //No I18N
		assertEquals("a@b.c", row.getResourceInstance()); //No I18N
	}

	@Test
	public void queryStringSurvivesItsTextForm() throws Exception {
		URI uri = new URI("accounts", "Account/1/User/2/UserEmail"); //No I18N
		Criteria criteria = new Criteria(USEREMAIL.IS_PRIMARY, true)
				.and(USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, new Object[]{"a@b.c", "x&y(z)"}) //No I18N
				.or(new Criteria(USEREMAIL.ZUID, Criteria.Comparator.GREATER_THAN, 5L));
		uri.getQueryString().setCriteria(criteria).setLimit(10, 5).addSubResource("UserMobile").build(); //No I18N

		URI copy = URI.getInstance(uri.getRESTContext(), null, uri.toString());
		assertEquals(uri.getUniqueResourceName(), copy.getUniqueResourceName());
		assertEquals("accounts", copy.getServiceName()); //No I18N
		QueryString qs = copy.getQueryString();
		assertEquals(10, qs.getStartIndex());
		assertEquals(5, qs.getNoOfResults());
		assertEquals("UserMobile", qs.getSubResources().get(0)); //No I18N

		Criteria c = qs.getCriteria();
		assertEquals("useremail", c.getColumn().getTableName()); //No I18N
		assertEquals("IS_PRIMARY", c.getColumn().getColumnName()); //No I18N
		assertEquals(Boolean.TRUE, c.getValue());
		assertTrue(c.hasAND() && c.hasOR());
		assertEquals(Criteria.Comparator.IN, c.getANDs().get(0).getComparator());
		assertEquals("x&y(z)", c.getANDs().get(0).getValues().get(1)); //No I18N
		assertEquals(5L, c.getORs().get(0).getValue());
		assertEquals(criteria.toString(), c.toString());
	}
}
