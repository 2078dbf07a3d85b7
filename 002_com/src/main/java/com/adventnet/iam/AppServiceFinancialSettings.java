package com.adventnet.iam;

import java.util.Map;

/**
 * The financial settings of an app service (service org or app account): its fiscal year, tax
 * basis and currency. A number is -1 while it is not set. It is built from the settings' column
 * map.
 */
public class AppServiceFinancialSettings extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private int fiscalYearStartDate;
	private int fiscalYearStartMonth;
	private int fiscalYearDisplayFormat;
	private boolean taxOnCashBasis;
	private String currencyCode;
	private String currencySymbol;
	private String currencyFormat;
	private long createdTime;
	private long modifiedTime;

	public AppServiceFinancialSettings(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.fiscalYearStartDate = getInteger(map, "FISCAL_YEAR_START_DATE", -1);
		this.fiscalYearStartMonth = getInteger(map, "FISCAL_YEAR_START_MONTH", -1);
		this.fiscalYearDisplayFormat = getInteger(map, "FISCAL_YEAR_DISPLAY_FORMAT", -1);
		this.taxOnCashBasis = getBooleanValue(map, "TAX_BASIS", false);
		this.currencyCode = getString(map.get("CURRENCY_CODE"));
		this.currencySymbol = getString(map.get("CURRENCY_SYMBOL"));
		this.currencyFormat = getString(map.get("CURRENCY_FORMAT"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public int getFiscalYearStartDate() {
		return fiscalYearStartDate;
	}

	public int getFiscalYearStartMonth() {
		return fiscalYearStartMonth;
	}

	public int getFiscalYearDisplayFormat() {
		return fiscalYearDisplayFormat;
	}

	/**
	 * 1 when tax is on cash basis, 0 when not, -1 when it is not set.
	 */
	public int getTaxOnCashBasis() {
		return data == null || data.get("TAX_BASIS") == null ? -1 : (taxOnCashBasis ? 1 : 0); //No I18N
	}

	public boolean isTaxOnCashBasis() {
		return taxOnCashBasis;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getCurrencyFormat() {
		return currencyFormat;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
