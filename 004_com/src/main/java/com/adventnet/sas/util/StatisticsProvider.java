package com.adventnet.sas.util;

/**
 * The kinds of statistics that a server of the grid reports (parameter type of
 * StatisticsProviderServlet).
 */
public class StatisticsProvider {

	public static final String DBCONN = "db_conn"; //No I18N
	public static final String MEMORY = "memory"; //No I18N
	public static final String USERSESSIONS = "user_sessions"; //No I18N
	public static final String CLEAR = "clear"; //No I18N
	public static final String USERSCOUNT = "users_count"; //No I18N
	public static final String HTTP_ERROR_DETAILS = "http_error_details"; //No I18N
	public static final String GMODE = "gmode"; //No I18N
	public static final String GRID_DETAILS = "grid_details"; //No I18N
}
