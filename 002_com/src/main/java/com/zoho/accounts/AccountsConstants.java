package com.zoho.accounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants.SmartGroupFormulaComparators.ComparatorType;
import com.zoho.resource.Criteria;

/**
 * The accounts server's constants: the reserved spaces and names, and the kinds that its stored data
 * holds as numbers or names (account, org, group, token, digest, audit, sign-in and MFA modes).
 */
public class AccountsConstants {

	/**
	 * The space that holds every user's personal groups.
	 */
	public static final String PERSONAL_GROUP_SPACE = "personalgroup"; //No I18N

	/**
	 * The space that holds the users of closed accounts.
	 */
	public static final String CLOSED_ACCOUNT = "closedaccount"; //No I18N

	public static final String DEFAULT_AUTH_DOMAIN_NAME = "default"; //No I18N

	/**
	 * The type number of SMS templates among an app account's templates.
	 */
	static final int SMS_TEMPLATE_TYPE = 3;

	public enum AccountType {
		PERSONAL(false), ORG(true), CLIENT(false), PARTNER(true), CENTRALORG(true), RESELLER(true), ED(true);

		private final boolean org;

		AccountType(boolean org) {
			this.org = org;
		}

		public boolean isOrg() {
			return org;
		}

		/**
		 * Whether the account is an organisation or a client portal's account.
		 */
		public boolean isOrgOrClient() {
			return org || this == CLIENT;
		}

		/**
		 * The account type stored under the given name, in any case; null for any other name.
		 */
		public static AccountType getAccountType(String accountType) {
			for (AccountType type : values()) {
				if (type.name().equalsIgnoreCase(accountType)) {
					return type;
				}
			}
			return null;
		}

		/**
		 * The stored names of the account types that are organisations.
		 */
		public static List<String> getOrgAccountTypes() {
			List<String> types = new ArrayList<String>();
			for (AccountType type : values()) {
				if (type.org) {
					types.add(type.name());
				}
			}
			return types;
		}
	}

	public enum Environment {
		PRODUCTION(0), DEVELOPERACCOUNT(1);

		private final int value;

		Environment(int value) {
			this.value = value;
		}

		public int getasInt() {
			return value;
		}

		/**
		 * The environment itself when it is one of these, else production.
		 */
		public static int getValidEnvironment(int environment) {
			return getValidEnvironmentName(environment) != null ? environment : PRODUCTION.value;
		}

		public static String getValidEnvironmentName(int environment) {
			for (Environment env : values()) {
				if (env.value == environment) {
					return env.name();
				}
			}
			return null;
		}
	}

	public enum OrgExposedTypes {
		NORMAL_ORG(0, false), EXPOSED_ORG(1, true);

		private final int type;
		private final boolean exposed;

		OrgExposedTypes(int type, boolean exposed) {
			this.type = type;
			this.exposed = exposed;
		}

		public int getType() {
			return type;
		}

		public boolean getIsExposed() {
			return exposed;
		}

		public static OrgExposedTypes getOrgExposedTypes(int type) {
			for (OrgExposedTypes t : values()) {
				if (t.type == type) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of org that services keep their users in. Each type is stored as its number and
	 * belongs to one service; an app-account type keeps its orgs as app accounts under an account,
	 * any other type as service orgs. A service that has both kinds has one type of each under the
	 * same service name (CHAT and CHATSORG, ZPEOPLEAPPACCOUNT and ZPEOPLE, ...). 0 and -1 name no
	 * type, and 34 is kept for the account itself, so no type takes them.
	 */
	public enum OrgType {
		BCOrgType(1, "BCOrgType", true),
		DEFAULT(2, "DEFAULT", true),
		ACCOUNTS(3, "AaaServer", true),
		DIRECTORY(4, "ZohoDirectory", true),
		ONE(5, "ZohoOne", true),
		INTERNAL(6, "INTERNAL", true),
		MAIL(7, "VirtualOffice", true),
		DOCS(8, "DOCS", true),
		SDP(9, "SDPOnDemand", true),
		CHAT(10, "CHAT", true),
		PULSE(11, "PULSE", true),
		LOGS(12, "LOGS", true),
		EAR(13, "EAR", true),
		LOGS360(14, "Logs360Cloud", true),
		MDM(15, "MDMOnDemand", true),
		SITE24X7(16, "Site24x7", true),
		TRANSMAIL(17, "Transmail", true),
		VAULT(18, "VAULT", true),
		FORMS(19, "FORMS", true),
		PATCHMANAGER(20, "PatchManagerPlusCloud", true),
		ALARMSONE(21, "AlarmsOne", true),
		MAILAPPS(22, "MAILAPPS", true),
		IDMPOD(23, "idmpod", true),
		ZBSM(24, "ZBSM", true),
		UEM(25, "UEM", true),
		DCCLOUD(26, "DesktopCentralCloud", true),
		APPSENSE(27, "AppSense", true),
		CLOUDSPEND(28, "CloudSpend", true),
		TOOLSCLOUD(29, "TOOLSCLOUD", true),
		STATUSPAGES(30, "StatusPages", true),
		ZPEOPLEAPPACCOUNT(31, "ZPEOPLE", true),
		MAILWATCH(32, "ZohoMailWatch", true),
		HACKSAW(33, "HACKSAW", true),
		COMPLY(35, "Comply", true),
		CHARM(36, "CHARM", true),
		ZMVAULT(37, "ZMVault", true),
		O365MANAGEROD(38, "O365ManagerOD", true),
		O365SECURITYOD(39, "O365SecurityOD", true),
		REMOTELY(40, "REMOTELY", true),
		DESK360(41, "Desk360", true),
		CLOUDSECURITYPLUS(42, "CloudSecurityPlus", true),
		QUEUE(43, "QUEUE", true),
		ADMPOD(44, "ADMPOD", true),
		PEOPLEPLUS(45, "PEOPLEPLUS", true),
		NETWORKONE(46, "NetworkOne", true),
		SITE24X7EEM(47, "Site24x7EEM", true),
		ASSETS(48, "ZohoAssets", true),
		EPROTECT(49, "EProtect", true),
		SITESCAN(50, "SiteScan", true),
		CALENDAR(51, "CALENDAR", true),
		WORKIST(52, "Workist", true),
		WEBXP(53, "WebXP", true),
		GOVERNANCE(54, "Governance", true),
		CLOUDWAF(55, "cloudwaf", true),
		MTS(56, "ZohoMTS", true),
		KEYMANAGERPLUS(57, "KeyManagerPlus", true),
		PAM360CLOUD(58, "PAM360Cloud", true),
		PASSWORDMANAGERPRO(59, "PasswordManagerPro", true),
		MSPCENTRAL(60, "MSPCentral", true),
		VTITAN(61, "VTITAN", true),
		SASE(62, "SASE", true),
		WORKPLACE(63, "WORKPLACE", true),
		RECRUIT(64, "RECRUIT", false),
		DISCUSSIONS(65, "DISCUSSIONS", false),
		SITES(66, "SITES", false),
		MEETING(67, "MEETING", false),
		CRM(68, "CRM", false),
		SUPPORT(69, "SUPPORT", false),
		CAMPAIGN(70, "CAMPAIGN", false),
		LIVESUPPORT(71, "LIVESUPPORT", false),
		BOOKS(72, "BOOKS", false),
		WIKI(73, "WIKI", false),
		MAIL_SOID_GROUP(74, "VirtualOffice", false),
		CONTACTMANAGER(75, "CONTACTMANAGER", false),
		ZSM(76, "ZSM", false),
		CONNECT(77, "CONNECT", false),
		PROJECTS(78, "ZohoProjects", false),
		SURVEY(79, "SURVEY", false),
		MOTIVATOR(80, "MOTIVATOR", false),
		REPORTS(81, "REPORTS", false),
		SPOTLIGHT(82, "SPOTLIGHT", false),
		SOCIAL(83, "SOCIAL", false),
		CRMPLUS(84, "CRMPLUS", false),
		ZBSMSORG(85, "ZBSM", false),
		SHOWTIME(86, "SHOWTIME", false),
		BACKSTAGE(87, "BACKSTAGE", false),
		ZPEOPLE(88, "ZPEOPLE", false),
		TEAMDRIVE(89, "TEAMDRIVE", false),
		SPRINTS(90, "SPRINTS", false),
		FLOW(91, "FLOW", false),
		CODE(92, "CODE", false),
		SIGN(93, "SIGN", false),
		CREATOR(94, "CREATOR", false),
		SITES_ONE(95, "SITES_ONE", false),
		TAX(96, "TAX", false),
		PAGESENSE(97, "PAGESENSE", false),
		ASP(98, "ASP", false),
		NAMESERVER(99, "NAMESERVER", false),
		INK(100, "INK", false),
		STARTWITH(101, "STARTWITH", false),
		WORKFLOW(102, "WORKFLOW", false),
		ASSIST(103, "ASSIST", false),
		PAY(104, "PAY", false),
		PARSER(105, "PARSER", false),
		ORCHESTLY(106, "ORCHESTLY", false),
		NOTEBOOK(107, "NOTEBOOK", false),
		WEBINAR(108, "WEBINAR", false),
		CLOUDWATCH(109, "CLOUDWATCH", false),
		WORKERLY(110, "WORKERLY", false),
		PHONEBRIDGE(111, "PHONEBRIDGE", false),
		OFFICEAPI(112, "OFFICEAPI", false),
		LANDINGPAGE(113, "LANDINGPAGE", false),
		ZIA(114, "ZIA", false),
		DATAPREP(115, "DATAPREP", false),
		EMAIL_VALIDATOR(116, "EMAIL_VALIDATOR", false),
		TRENDS(117, "TRENDS", false),
		DOMAINS(118, "DOMAINS", false),
		CIRRUS(119, "CIRRUS", false),
		TEAMINBOX(120, "TEAMINBOX", false),
		MARKETPLACE(121, "MARKETPLACE", false),
		STRATUS(122, "STRATUS", false),
		SHOW(123, "SHOW", false),
		CATALYST(124, "CATALYST", false),
		SEARCH(125, "SEARCH", false),
		OFFICE(126, "OFFICE", false),
		ZANALYTICS(127, "ZANALYTICS", false),
		IOT(128, "IOT", false),
		BOOKINGS(129, "BOOKINGS", false),
		CLOUD(130, "CLOUD", false),
		WRITERAUTOMATION(131, "WRITERAUTOMATION", false),
		VIDEOPLATFORM(132, "VIDEOPLATFORM", false),
		JEEVES(133, "JEEVES", false),
		MTACENTRAL(134, "MTACENTRAL", false),
		GSP(135, "GSP", false),
		CONTRACTS(136, "CONTRACTS", false),
		MARKETINGHUB(137, "MARKETINGHUB", false),
		ZAPPS(138, "ZAPPS", false),
		THRIVE(139, "THRIVE", false),
		PILOT(140, "PILOT", false),
		CIRCUIT(141, "CIRCUIT", false),
		CREATORPLUS(142, "CREATORPLUS", false),
		PUBLISH(143, "PUBLISH", false),
		TABLES(144, "TABLES", false),
		SHORTENURL(145, "SHORTENURL", false),
		LENS(146, "LENS", false),
		ZVOICE(147, "ZVOICE", false),
		MURPHY(148, "MURPHY", false),
		BIGIN(149, "BIGIN", false),
		MAPS(150, "MAPS", false),
		ZOHOIM(151, "ZOHOIM", false),
		SOLUTION(152, "SOLUTION", false),
		REMOTEBOARD(153, "REMOTEBOARD", false),
		REPOSITORY(154, "REPOSITORY", false),
		SHIFT(155, "SHIFT", false),
		ZMSPAMGATEWAY(156, "ZMSPAMGATEWAY", false),
		SCREENPLAY(157, "SCREENPLAY", false),
		LABEL(158, "LABEL", false),
		ROUTEIQ(159, "ROUTEIQ", false),
		ZOHOGC(160, "ZOHOGC", false),
		ZIAPIPELINES(161, "ZIAPIPELINES", false),
		ZOHOPOS(162, "ZOHOPOS", false),
		DOCUFILLER(163, "DOCUFILLER", false),
		AISTRATUS(164, "AISTRATUS", false),
		CHATSORG(165, "CHAT", false),
		SOLOPRENEUR(166, "SOLOPRENEUR", false),
		INSIGHTS(167, "INSIGHTS", false),
		CODEMINE(168, "CODEMINE", false),
		FEEDBACKCENTER(169, "FEEDBACKCENTER", false),
		COMMANDCENTER(170, "COMMANDCENTER", false),
		SIGNALS(171, "SIGNALS", false),
		APIGATEWAY(172, "APIGATEWAY", false),
		BLUEPENCIL(173, "BLUEPENCIL", false),
		TRAINERCENTRAL(174, "TRAINERCENTRAL", false),
		MEETINGBRIDGE(175, "MEETINGBRIDGE", false),
		AEGIS(176, "AEGIS", false),
		ZBAAS(177, "ZBAAS", false),
		QUARTZ(178, "QUARTZ", false),
		PALIIDE(179, "PALIIDE", false),
		TRANSMAILSORG(180, "Transmail", false),
		NIMBUS(181, "NIMBUS", false),
		WHITEBOARD(182, "WHITEBOARD", false),
		PRIMEUMWEB(183, "PRIMEUMWEB", false),
		ZIAHUB(184, "ZIAHUB", false),
		HACKSAWSORG(185, "HACKSAW", false),
		ZOHORPA(186, "ZOHORPA", false),
		ZEST(187, "ZEST", false),
		ZOHOCOMMERCE(188, "ZOHOCOMMERCE", false),
		ZOHOFSM(189, "ZOHOFSM", false),
		SCANNER(190, "SCANNER", false),
		PROPOSAL(191, "PROPOSAL", false),
		RTCPLATFORM(192, "RTCPLATFORM", false),
		KALVI(193, "KALVI", false),
		EARSORG(194, "EAR", false),
		SREAPP(195, "SREAPP", false),
		ERP(196, "ERP", false),
		ACCIO(197, "ACCIO", false),
		FINANCEPLUS(198, "FINANCEPLUS", false),
		MARKETINGPLUS(199, "MARKETINGPLUS", false),
		NEWCRM(200, "NEWCRM", false),
		BOOKSNEW(201, "BOOKSNEW", false),
		EXPENSE(202, "EXPENSE", false),
		INVENTORY(203, "INVENTORY", false),
		CHECKOUT(204, "CHECKOUT", false),
		SUBSCRIPTIONS(205, "SUBSCRIPTIONS", false),
		PAYROLL(206, "PAYROLL", false),
		INVOICE(207, "INVOICE", false),
		CODEMINETESTER(208, "CODEMINETESTER", false),
		ZILLIUM(209, "Zillum", true),
		ZOHOBUGTRACKER(210, "ZOHOBUGTRACKER", false),
		ZECURE(211, "ZECURE", false),
		QNTRLMARKETPLACE(212, "QNTRLMARKETPLACE", false),
		MEMARKETPLACE(213, "MEMARKETPLACE", false),
		ZOHOPRM(214, "ZOHOPRM", false),
		CONNECTCOMMUNITY(215, "CONNECTCOMMUNITY", false),
		ACCOUNTANT(216, "ACCOUNTANT", false),
		MECOMMUNITY(217, "MECOMMUNITY", false),
		MEAPLUS(218, "MEAPLUS", false),
		MARKETINGAUTOMATION(219, "MARKETINGAUTOMATION", false),
		ROOMWISE(220, "ROOMWISE", false),
		INTERNALSORG(221, "INTERNAL", false),
		ZOHOALM(222, "ZOHOALM", false),
		LEARN(223, "LEARN", false),
		ZOHOSTART(224, "ZOHOSTART", false),
		WEBPAGEANALYZER(225, "WEBPAGEANALYZER", false),
		BIGINMARKETPLACE(226, "BIGINMARKETPLACE", false),
		COMPLYSORG(227, "Comply", false),
		BFSI(228, "BFSI", false),
		SOCIALTOOLKIT(229, "SOCIALTOOLKIT", false),
		PAYOUT(230, "PAYOUT", false),
		REVACC(231, "REVACC", false),
		DELTA(232, "DELTA", false),
		SAASLICENSE(233, "SAASLICENSE", false),
		ARAN(234, "ARAN", false),
		RIQLIVETRACKER(235, "RIQLIVETRACKER", false),
		LOADMETRICS(236, "LOADMETRICS", false),
		KEPTO(237, "KEPTO", false),
		DELIVCENTRAL(238, "DELIVCENTRAL", false),
		PROJECTSPLUS(239, "PROJECTSPLUS", false),
		STOREAPI(240, "STOREAPI", false),
		POSAPI(241, "POSAPI", false),
		SOCIALLEADCHAIN(242, "SOCIALLEADCHAIN", false),
		ZOHOCLOUDBUILD(243, "ZOHOCLOUDBUILD", false),
		PLATFORMAI(244, "PLATFORMAI", false),
		QUALITYCONSOLE(245, "QUALITYCONSOLE", false),
		AALAM(246, "AALAM", false),
		SERVICEPLUS(247, "SERVICEPLUS", false),
		ZBDAAS(248, "ZBDAAS", false),
		FINANCEINTEGRATIONSERVICE(249, "FINANCEINTEGRATIONSERVICE", false),
		DEPLOY(250, "DEPLOY", false),
		ZOHOONDC(251, "ZOHOONDC", false),
		ZOHOISSUING(252, "ZOHOISSUING", false),
		ZVIDEO(253, "ZVIDEO", false),
		CHAOS(254, "CHAOS", false),
		SOCIALBIO(255, "SOCIALBIO", false),
		LOANS(256, "LOANS", false),
		ZOHOLMS(257, "ZOHOLMS", false),
		LOANRISK(258, "LOANRISK", false),
		CAAS(259, "CAAS", false),
		TRANSLATE(260, "TRANSLATE", false),
		ZOHOPAYTOKENIZATION(261, "ZOHOPAYTOKENIZATION", false),
		LOGSSORG(262, "LOGS", false),
		THEFUSEAPP(263, "THEFUSEAPP", false),
		ZOHOVIDEO(264, "ZOHOVIDEO", false),
		ZOHOHEALTHAPP(265, "ZOHOHEALTHAPP", false),
		ARTIFACTORY(266, "ARTIFACTORY", false),
		ZOHOBILLS(267, "ZOHOBILLS", false),
		ZOHOSPEND(268, "ZOHOSPEND", false),
		SOCIALCOMMERCE(269, "SOCIALCOMMERCE", false),
		CHEMSTUDIO(270, "CHEMSTUDIO", false),
		TOUCHPOINT(271, "TOUCHPOINT", false),
		RTCPCLOUD(272, "RTCPCLOUD", false),
		ZOHOTAXAPI(273, "ZOHOTAXAPI", false),
		ZOHOMLSTUDIO(274, "ZOHOMLSTUDIO", false),
		ZOHOHOMECARE(275, "ZOHOHOMECARE", false),
		EMAILPREVIEW(276, "EMAILPREVIEW", false),
		ZOHOGADGETS(277, "ZOHOGADGETS", false),
		RESUMEPARSER(278, "RESUMEPARSER", false),
		PDFEDITOR(279, "PDFEDITOR", false),
		CONTEXTIQ(280, "CONTEXTIQ", false),
		DIGITALADOPTIONPLATFORM(281, "DIGITALADOPTIONPLATFORM", false),
		LPM(282, "LPM", false),
		ZILLUM(283, "Zillum", false),
		PAGIR(284, "PAGIR", false),
		ZIAAGENTS(285, "ZIAAGENTS", false),
		SERVICEDELIVERY(286, "SERVICEDELIVERY", false),
		ZOHOPAYSANDBOX(287, "ZOHOPAYSANDBOX", false),
		AIHUB(288, "AIHUB", false),
		BILLING(289, "BILLING", false);

		private final int type;
		private final String serviceName;
		private final boolean appAccountType;

		OrgType(int type, String serviceName, boolean appAccountType) {
			this.type = type;
			this.serviceName = serviceName;
			this.appAccountType = appAccountType;
		}

		public int getType() {
			return type;
		}

		public String getServiceName() {
			return serviceName;
		}

		/**
		 * The service name as the CRM pushes read it, which is the type's own service name.
		 */
		public String getServiceName(boolean forCRMPush) {
			return serviceName;
		}

		public boolean isAppAccountType() {
			return appAccountType;
		}

		public boolean isServiceOrg() {
			return !appAccountType;
		}

		/**
		 * Whether the number names an app-account type; false for any other number.
		 */
		public static boolean isAppAccountType(int type) {
			OrgType orgType = valueOf(type, true, true, false);
			return orgType != null;
		}

		/**
		 * The type of the given number among the app-account types (isAppAccount) or the
		 * service-org types. When nothing matches, null if nullIfInvalid, else
		 * IllegalArgumentException, as Enum.valueOf does for an unknown name.
		 */
		public static OrgType valueOf(int type, boolean nullIfInvalid, boolean isAppAccount) {
			return valueOf(type, nullIfInvalid, isAppAccount, !isAppAccount);
		}

		/**
		 * The type of the given number among the app-account types, the service-org types or both.
		 */
		public static OrgType valueOf(int type, boolean nullIfInvalid, boolean appAccountTypes, boolean serviceOrgTypes) {
			for (OrgType orgType : values()) {
				if (orgType.type == type && (orgType.appAccountType ? appAccountTypes : serviceOrgTypes)) {
					return orgType;
				}
			}
			if (nullIfInvalid) {
				return null;
			}
			throw new IllegalArgumentException("No OrgType for " + type); //No I18N
		}

		/**
		 * The service-org type of the service with the given name, in any case; null when it has none.
		 */
		public static OrgType getServiceOrgType(String serviceName) {
			return getOrgType(serviceName, false);
		}

		/**
		 * The app-account type of the service with the given name, in any case; null when it has none.
		 */
		public static OrgType getAppAccountOrgType(String serviceName) {
			return getOrgType(serviceName, true);
		}

		private static OrgType getOrgType(String serviceName, boolean appAccountType) {
			if (serviceName != null) {
				for (OrgType orgType : values()) {
					if (orgType.appAccountType == appAccountType && orgType.serviceName.equalsIgnoreCase(serviceName)) {
						return orgType;
					}
				}
			}
			return null;
		}
	}

	public enum GroupType {
		IAM(0), DEPARTMENT(1), EXTERNAL(2), ADHOC(3);

		private final int type;

		GroupType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		/**
		 * The group type of that number; an unknown number gives the IAM type.
		 */
		public static GroupType valueOf(int type) {
			return valueOf(type, false);
		}

		/**
		 * The group type of that number; an unknown number gives null when silent, else IAM.
		 */
		public static GroupType valueOf(int type, boolean silent) {
			for (GroupType t : values()) {
				if (t.type == type) {
					return t;
				}
			}
			return silent ? null : IAM;
		}

		public static boolean isValidGroupType(int type) {
			return valueOf(type, true) != null;
		}
	}

	public enum GroupExposure {
		PRIVATE(0), PUBLIC(1);

		private final int code;

		GroupExposure(int code) {
			this.code = code;
		}

		public int getExposureCode() {
			return code;
		}
	}

	public enum ConfigLevels {
		IGNORE("ignore"), LOG("log"), SERVER_LOG("server_log"), AGENT_LOG("agent_log"), THROW("throw"); //No I18N

		private final String level;

		ConfigLevels(String level) {
			this.level = level;
		}

		public String getLevelAsString() {
			return level;
		}
	}

	/**
	 * The operation a sign-in mode string ("operation-primaryMode[-mfaMode]") starts with.
	 */
	public enum UserOperation {
		SIGNIN(1), SIGNUP(2), RECOVERY(3), REAUTH(4);

		private final int value;

		UserOperation(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name().toLowerCase();
		}

		public static UserOperation getUserOperation(int value) {
			for (UserOperation op : values()) {
				if (op.value == value) {
					return op;
				}
			}
			return null;
		}
	}

	public enum CRMDataPushType {
		PUSH_SIGNUP_DATA(1), UPDATE_ORG_INFO(2), UPDATE_CUSTOM_INFO(3), UPDATE_USER_STATUS(4), PUSH_SERVICE_CREATION_DATA_TO_CRM(5),
		PUSH_SERVICE_CLOSE_DATA_TO_CRM(6), UPDATE_SERVICE_MIGRATION_DATA_TO_CRM(7), UPDATE_APP_SERVICE_OWNER(8);

		private final int type;

		CRMDataPushType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * The kinds of token, stored by name.
	 */
	public enum TokenType {
		actrefToken,
		authtoken,
		cors_ott,
		customauth,
		extension,
		fp,
		fs,
		fs_native,
		invite,
		mfaauth,
		mobileLogin,
		mobile_uncomfirmed,
		mobilesso,
		mreauth,
		ms,
		none,
		oauth,
		pa,
		passexp,
		passexp_or_adpp_mismatch,
		primary,
		qrsignin,
		reauth,
		reauthtemp,
		remotelogin,
		scopeenhancement,
		signup,
		smartsignin,
		tfaticket,
		tmpticket;

		public String dbValue() {
			return name();
		}

		public static TokenType getTokenType(String tokenType) {
			for (TokenType type : values()) {
				if (type.name().equalsIgnoreCase(tokenType)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of digest, stored by name; each digest string starts with the prefix of its kind.
	 */
	public enum DigestType {
		ACCOUNT_CONFIRMATION("ac-"), //No I18N
		ACCOUNT_INVITATION("ai-"), //No I18N
		ADD_TRUSTED_DEVICES("atd-"), //No I18N
		AMFA_DOMAIN_VERIFICATION("adv-"), //No I18N
		CROSS_ORG_OAUTH_INVITATION("cooi-"), //No I18N
		CROSS_USER_OAUTH_INVITATION("cuoi-"), //No I18N
		DOMAIN_VERIFICATION("dv-"), //No I18N
		DOMAIN_VERIFICATION_RESET_IP("dvri-"), //No I18N
		EMAIL_DETACH_DIGEST("edd-"), //No I18N
		GROUP_INVITATION("gi-"), //No I18N
		MAGIC_LINK("ml-"), //No I18N
		OPENID("o-"), //No I18N
		ORG_INVITATION("oi-"), //No I18N
		PASSWORDRESET_OPTION("po-"), //No I18N
		RESET_IP("ri-"), //No I18N
		RESET_PASSWORD("rp-"), //No I18N
		UNIFIED_GROUP_INVITATION("ugi-"), //No I18N
		UNVERIFIED_INVITATION("ui-"), //No I18N
		USER_CONSENT_APPROVAL("uca-"); //No I18N

		private final String prefix;

		DigestType(String prefix) {
			this.prefix = prefix;
		}

		public String dbValue() {
			return name();
		}

		public String getDigestPrefix() {
			return prefix;
		}
	}

	/**
	 * The keys of the data a digest carries.
	 */
	public enum DigestParams {
		ACCEPT_CALLBACK_URL("accept_callback_url"), //No I18N
		ACCOUNT_NAME("account_name"), //No I18N
		ADDRESS("address"), //No I18N
		ADD_TO_ORG("add_to_org"), //No I18N
		APPACCONT_INV_ID("appaccont_inv_id"), //No I18N
		APP_NAME("app_name"), //No I18N
		COUNTRY_CODE("country_code"), //No I18N
		DEPARTMENT("department"), //No I18N
		DISPLAY_NAME("display_name"), //No I18N
		EMAIL_ID("email_id"), //No I18N
		FIRST_NAME("first_name"), //No I18N
		FULL_NAME("full_name"), //No I18N
		GROUPS("groups"), //No I18N
		IP_ADDRESS("ip_address"), //No I18N
		IS_ACCOUNT_MEMBER("is_account_member"), //No I18N
		IS_ORG_MERGE("is_org_merge"), //No I18N
		LANGUAGE("language"), //No I18N
		LAST_NAME("last_name"), //No I18N
		LOCATION("location"), //No I18N
		OAUTH_CLIENT_ZID("oauth_client_zid"), //No I18N
		ORG_TYPE("org_type"), //No I18N
		REFERRER("referrer"), //No I18N
		REJECT_CALLBACK_URL("reject_callback_url"), //No I18N
		ROLE("role"), //No I18N
		SERVICE_LOGO_NAME("service_logo_name"), //No I18N
		TEMPLATE_PARAM("template_param"), //No I18N
		TIMEZONE("timezone"), //No I18N
		USER_AGENT("user_agent"), //No I18N
		USER_EXTENDED_INFO("user_extended_info"), //No I18N
		USER_INFO("user_info"), //No I18N
		USER_LOCATION("user_location"), //No I18N
		USE_APPSERVICE_LOGO("use_appservice_logo"), //No I18N
		ZAAID("zaaid"), //No I18N
		ZAID("zaid"), //No I18N
		ZA_USER_ROLE("za_user_role"), //No I18N
		ZGID("ZGID"), //No I18N
		ZOID("zoid"), //No I18N
		ZSOID("zsoid"), //No I18N
		ZUID("zuid"); //No I18N

		private final String key;

		DigestParams(String key) {
			this.key = key;
		}

		public String dbValue() {
			return key;
		}
	}

	/**
	 * The operations of the account audit, stored by their id; a sign-out type names its constant.
	 */
	public enum AuditOperation {
		SIGN_IN(1),
		SIGN_OUT(2),
		SIGN_UP(3),
		CLOSE(4),
		VALIDATE(5),
		ISC_VALIDATE(6),
		ISC_CREATE(7),
		ISC_DELETE(8),
		CLIENTPORTAL_VALIDATE(9),
		APP_SERVICE_VALIDATE(10),
		RTO(11),
		SIGN_OUT_SCHEDULER(12),
		SIGN_OUT_IDLE_TIMEOUT(13),
		SIGN_OUT_MOB(14),
		SIGN_OUT_SAML(15),
		SIGN_OUT_ONEAUTH_DENY(16),
		SIGN_IN_MOB(17),
		MOB_SIGNUP_SUC(18),
		MOB_SIGNUP_SUB(19),
		CAMPAIGNS_CRM_SYSNC_ISSUE_AUDIT(20),
		ADP_SIGN_IN(21),
		ADP_SIGN_IN_MOB(22),
		ADP_SIGN_UP(23),
		APPLE_SIGN_IN(24),
		APPLE_SIGN_IN_MOB(25),
		APPLE_SIGN_UP(26),
		AZR_SIGN_IN(27),
		AZR_SIGN_IN_MOB(28),
		AZR_SIGN_UP(29),
		BAIDU_SIGN_IN(30),
		BAIDU_SIGN_IN_MOB(31),
		BAIDU_SIGN_UP(32),
		CSIGN_IN(33),
		CSIGN_IN_MOB(34),
		CSIGN_UP(35),
		DBN_SIGN_IN(36),
		DBN_SIGN_IN_MOB(37),
		DBN_SIGN_UP(38),
		FB_SIGN_IN(39),
		FB_SIGN_IN_MOB(40),
		FB_SIGN_UP(41),
		FEISHU_SIGN_IN(42),
		FEISHU_SIGN_IN_MOB(43),
		FEISHU_SIGN_UP(44),
		GITHUB_SIGN_IN(45),
		GITHUB_SIGN_IN_MOB(46),
		GITHUB_SIGN_UP(47),
		GSIGN_IN(48),
		GSIGN_IN_MOB(49),
		GSIGN_UP(50),
		ICLD_SIGN_IN(51),
		ICLD_SIGN_IN_MOB(52),
		ICLD_SIGN_UP(53),
		INTUIT_SIGN_IN(54),
		INTUIT_SIGN_IN_MOB(55),
		INTUIT_SIGN_UP(56),
		JWT_SIGN_IN(57),
		JWT_SIGN_IN_MOB(58),
		LDAP_SIGN_IN(59),
		LNK_SIGN_IN(60),
		LNK_SIGN_IN_MOB(61),
		LNK_SIGN_UP(62),
		MULTIDC_SIGN_IN(63),
		MULTIDC_SIGN_IN_MOB(64),
		MULTIDC_SIGN_OUT(65),
		MULTIDC_SIGN_OUT_MOB(66),
		OIDC_SIGN_IN(67),
		OIDC_SIGN_IN_MOB(68),
		QQ_SIGN_IN(69),
		QQ_SIGN_IN_MOB(70),
		QQ_SIGN_UP(71),
		SAML_SIGN_IN(72),
		SAML_SIGN_IN_MOB(73),
		SAML_SIGN_UP(74),
		SLACK_SIGN_IN(75),
		SLACK_SIGN_IN_MOB(76),
		SLACK_SIGN_UP(77),
		TWT_SIGN_IN(78),
		TWT_SIGN_IN_MOB(79),
		TWT_SIGN_UP(80),
		WECHAT_SIGN_IN(81),
		WECHAT_SIGN_IN_MOB(82),
		WECHAT_SIGN_UP(83),
		WEIBO_SIGN_IN(84),
		WEIBO_SIGN_IN_MOB(85),
		WEIBO_SIGN_UP(86),
		YSIGN_IN(87),
		YSIGN_IN_MOB(88),
		YSIGN_UP(89);

		private final int operationId;

		AuditOperation(int operationId) {
			this.operationId = operationId;
		}

		public int operationId() {
			return operationId;
		}

		public String dbValue() {
			return name();
		}

		public static int getOperationId(String operation) {
			AuditOperation op = getAuditOperation(operation);
			return op != null ? op.operationId : -1;
		}

		public static String getOperationName(int operationId) {
			for (AuditOperation op : values()) {
				if (op.operationId == operationId) {
					return op.name();
				}
			}
			return null;
		}

		public static AuditOperation getAuditOperation(String operation) {
			for (AuditOperation op : values()) {
				if (op.name().equalsIgnoreCase(operation)) {
					return op;
				}
			}
			return null;
		}
	}

	/**
	 * The modes of authentication, in the order they are offered.
	 */
	public enum AuthModes {
		password, email, otp, totp, oadevice, mzadevice, passkey, yubikey, exo, passphrase, recoverycode, federated, saml, jwt, oidc, ldap, domain, lookup_id, multidc, mobileapp;

		public int getOrderPref() {
			return ordinal();
		}
	}

	/**
	 * The ways to sign in; a mode's number is its bit in a set of allowed modes and the second part
	 * of a sign-in mode string.
	 */
	public enum SignInPrimaryModes {
		PASSWORD(0, AuthModes.password),
		DEVICE(1, AuthModes.oadevice),
		QR_CODE(2, AuthModes.oadevice),
		EMAIL_OTP(3, AuthModes.email),
		MOBILE_OTP(4, AuthModes.otp),
		TOTP(5, AuthModes.totp),
		PASSKEY(6, AuthModes.passkey),
		SAML(7, AuthModes.saml),
		JWT(8, AuthModes.jwt),
		OIDC(9, AuthModes.oidc),
		LDAP(10, AuthModes.ldap),
		MAGIC_LINK(11, AuthModes.email),
		ACCESSTOKEN(12, AuthModes.mobileapp),
		MULTIDC(13, AuthModes.multidc),
		OTP(14, AuthModes.otp),
		ARATTAI_OTP(15, AuthModes.otp),
		CERTIFICATE(16, AuthModes.domain),
		GOOGLE(17, AuthModes.federated),
		YAHOO(18, AuthModes.federated),
		FACEBOOK(19, AuthModes.federated),
		TWITTER(20, AuthModes.federated),
		LINKEDIN(21, AuthModes.federated),
		AZURE(22, AuthModes.federated),
		BAIDU(23, AuthModes.federated),
		QQ(24, AuthModes.federated),
		WEIBO(25, AuthModes.federated),
		DOUBAN(26, AuthModes.federated),
		INTUIT(27, AuthModes.federated),
		WECHAT(28, AuthModes.federated),
		SLACK(29, AuthModes.federated),
		APPLE(30, AuthModes.federated),
		ADP(31, AuthModes.federated),
		FEISHU(32, AuthModes.federated),
		GITHUB(33, AuthModes.federated),
		ZOHO_FS(34, AuthModes.federated);

		private final int primaryMode;
		private final AuthModes authMode;

		SignInPrimaryModes(int primaryMode, AuthModes authMode) {
			this.primaryMode = primaryMode;
			this.authMode = authMode;
		}

		public int getPrimaryMode() {
			return primaryMode;
		}

		public AuthModes getAuthMode() {
			return authMode;
		}

		/**
		 * The identity provider one signs in through with this mode: the provider of the same name
		 * for a federated mode, SAML, JWT, OIDC and LDAP for theirs, and the server itself for the
		 * rest.
		 */
		public IdentityProvider getIDP() {
			if (authMode == AuthModes.federated || this == SAML || this == JWT || this == OIDC || this == LDAP) {
				IdentityProvider idp = IdentityProvider.valueOfString(name());
				if (idp != null) {
					return idp;
				}
			}
			return this == MULTIDC ? IdentityProvider.ZOHO_MULTIDC : IdentityProvider.ZOHO;
		}

		public IdentityProvider.SignInType getSigninType() {
			return getIDP().getSigninType();
		}

		public boolean isIDPZoho() {
			return getIDP() == IdentityProvider.ZOHO;
		}

		/**
		 * Whether the mode is offered: an on-premise server offers no federated sign-in.
		 */
		public boolean isAllowed(boolean isOnPremise) {
			return !isOnPremise || getSigninType() != IdentityProvider.SignInType.FEDERATED_SIGNIN;
		}

		public static SignInPrimaryModes valueOfInt(int primaryMode) {
			for (SignInPrimaryModes mode : values()) {
				if (mode.primaryMode == primaryMode) {
					return mode;
				}
			}
			return null;
		}

		public static List<SignInPrimaryModes> getAllPrimaryModes() {
			return new ArrayList<SignInPrimaryModes>(Arrays.asList(values()));
		}

		/**
		 * The federated modes, one for each identity provider that one signs in with.
		 */
		public static List<SignInPrimaryModes> getSystemAllowedSigninModes() {
			List<SignInPrimaryModes> modes = new ArrayList<SignInPrimaryModes>();
			for (SignInPrimaryModes mode : values()) {
				if (mode.authMode == AuthModes.federated) {
					modes.add(mode);
				}
			}
			return modes;
		}

		/**
		 * The mode of signing in with the identity provider: password for the server's own users.
		 */
		public static SignInPrimaryModes getSignInPrimaryModes(IdentityProvider idp) {
			if (idp == null || idp == IdentityProvider.ZOHO) {
				return PASSWORD;
			}
			for (SignInPrimaryModes mode : values()) {
				if (mode.name().equals(idp.name())) {
					return mode;
				}
			}
			return null;
		}

		/**
		 * The modes whose bits are set in a base64url encoded bit set.
		 */
		public static List<SignInPrimaryModes> toPrimaryModes(String encodedBits) {
			List<SignInPrimaryModes> modes = new ArrayList<SignInPrimaryModes>();
			if (encodedBits == null || encodedBits.isEmpty()) {
				return modes;
			}
			BitSet bits = BitSet.valueOf(Base64.getUrlDecoder().decode(encodedBits));
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				SignInPrimaryModes mode = valueOfInt(i);
				if (mode != null) {
					modes.add(mode);
				}
			}
			return modes;
		}
	}

	/**
	 * Where a user's identity comes from, stored by number.
	 */
	public enum IdentityProvider {
		ZOHO(0, "zoho", SignInType.ZOHO), //No I18N
		GOOGLE(1, "google", SignInType.FEDERATED_SIGNIN), //No I18N
		YAHOO(2, "yahoo", SignInType.FEDERATED_SIGNIN), //No I18N
		FACEBOOK(3, "facebook", SignInType.FEDERATED_SIGNIN), //No I18N
		TWITTER(4, "twitter", SignInType.FEDERATED_SIGNIN), //No I18N
		LINKEDIN(5, "linkedin", SignInType.FEDERATED_SIGNIN), //No I18N
		GAPPS(6, "gapps", SignInType.FEDERATED_SIGNIN), //No I18N
		SAML(7, "saml", SignInType.SAML), //No I18N
		AZURE(8, "azure", SignInType.FEDERATED_SIGNIN), //No I18N
		BAIDU(9, "baidu", SignInType.FEDERATED_SIGNIN), //No I18N
		QQ(10, "qq", SignInType.FEDERATED_SIGNIN), //No I18N
		WEIBO(11, "weibo", SignInType.FEDERATED_SIGNIN), //No I18N
		DOUBAN(12, "douban", SignInType.FEDERATED_SIGNIN), //No I18N
		ICLOUD(13, "icloud", SignInType.FEDERATED_SIGNIN), //No I18N
		WECHAT(14, "wechat", SignInType.FEDERATED_SIGNIN), //No I18N
		INTUIT(15, "intuit", SignInType.FEDERATED_SIGNIN), //No I18N
		SLACK(16, "slack", SignInType.FEDERATED_SIGNIN), //No I18N
		APPLE(17, "apple", SignInType.FEDERATED_SIGNIN), //No I18N
		ADP(18, "adp", SignInType.FEDERATED_SIGNIN), //No I18N
		FEISHU(19, "feishu", SignInType.FEDERATED_SIGNIN), //No I18N
		GITHUB(20, "github", SignInType.FEDERATED_SIGNIN), //No I18N
		TQ(21, "tq", SignInType.FEDERATED_SIGNIN), //No I18N
		JWT(22, "jwt", SignInType.JWT), //No I18N
		LDAP(23, "ldap", SignInType.LDAP), //No I18N
		OIDC(24, "oidc", SignInType.FEDERATED_SIGNIN), //No I18N
		ZOHO_FS(25, "zohofs", SignInType.FEDERATED_SIGNIN), //No I18N
		ZOHO_MULTIDC(26, "zohomultidc", SignInType.ZOHO); //No I18N

		/**
		 * The kinds of sign-in; the value is the bit of the kind in an allowed-types mask.
		 */
		public enum SignInType {
			ZOHO(0), FEDERATED_SIGNIN(1), SAML(2), JWT(3), LDAP(4);

			private final int value;

			SignInType(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}
		}

		private final int value;
		private final String domain;
		private final SignInType signInType;

		IdentityProvider(int value, String domain, SignInType signInType) {
			this.value = value;
			this.domain = domain;
			this.signInType = signInType;
		}

		public int dbValue() {
			return value;
		}

		public String getDomain() {
			return domain;
		}

		public String getCookieValue() {
			return domain;
		}

		public static SignInType getSignInType(IdentityProvider idp) {
			return idp.signInType;
		}

		public SignInType getSigninType() {
			return signInType;
		}

		/**
		 * Whether the provider is the server itself, in this or another data centre.
		 */
		public boolean isZohoIdp() {
			return signInType == SignInType.ZOHO;
		}

		public static IdentityProvider valueOfInt(int value) {
			for (IdentityProvider idp : values()) {
				if (idp.value == value) {
					return idp;
				}
			}
			return null;
		}

		public static IdentityProvider valueOfString(String name) {
			for (IdentityProvider idp : values()) {
				if (idp.name().equalsIgnoreCase(name)) {
					return idp;
				}
			}
			return null;
		}

		public static IdentityProvider valueOfDomain(String domain) {
			for (IdentityProvider idp : values()) {
				if (idp.domain.equalsIgnoreCase(domain)) {
					return idp;
				}
			}
			return null;
		}
	}

	/**
	 * The second factors, stored by number; a fallback option is no mode of its own.
	 */
	public enum MFAPreference {
		SMS(0, "SMS", AuthModes.otp, false), //No I18N
		TOTP(1, "Authenticator App", AuthModes.totp, false), //No I18N
		MYZOHO_APP(2, "OneAuth", AuthModes.oadevice, false), //No I18N
		MYZOHO_BIOMETRIC(3, "OneAuth Biometric", AuthModes.oadevice, false), //No I18N
		HARDWARE_KEY(4, "Security Key", AuthModes.yubikey, false), //No I18N
		ONEAUTH_TOTP(5, "OneAuth TOTP", AuthModes.oadevice, false), //No I18N
		ONEAUTH_PUSH_NOTIF(6, "OneAuth Push Notification", AuthModes.oadevice, false), //No I18N
		ONEAUTH_SCAN_QR(7, "OneAuth QR", AuthModes.oadevice, false), //No I18N
		ONEAUTH_TOUCH_ID(8, "OneAuth Touch ID", AuthModes.oadevice, false), //No I18N
		ONEAUTH_FACE_ID(9, "OneAuth Face ID", AuthModes.oadevice, false), //No I18N
		EXO_STAR(10, "Exo Star", AuthModes.exo, false), //No I18N
		RECOVERY_CODE(11, "Backup Verification Code", AuthModes.recoverycode, true), //No I18N
		PASS_PHRASE(12, "Passphrase", AuthModes.passphrase, true), //No I18N
		PASSKEY(13, "Passkey", AuthModes.passkey, false), //No I18N
		ONEAUTH_OFFLINE_CODE(14, "OneAuth Offline Code", AuthModes.oadevice, true), //No I18N
		EMAIL(15, "Email", AuthModes.email, false), //No I18N
		WHATSAPP_OTP(16, "WhatsApp", AuthModes.otp, false), //No I18N
		DOMAIN_VERIFICATION(17, "Domain Verification", AuthModes.domain, false); //No I18N

		private final int value;
		private final String displayName;
		private final AuthModes authMode;
		private final boolean fallBackOption;

		MFAPreference(int value, String displayName, AuthModes authMode, boolean fallBackOption) {
			this.value = value;
			this.displayName = displayName;
			this.authMode = authMode;
			this.fallBackOption = fallBackOption;
		}

		public int dbValue() {
			return value;
		}

		public String dbValueAsString() {
			return String.valueOf(value);
		}

		public String getDisplayName() {
			return displayName;
		}

		public AuthModes getAuthMode() {
			return authMode;
		}

		public boolean isFallBackOption() {
			return fallBackOption;
		}

		/**
		 * Whether the server offers this mode: it is not listed in mfa.disabled.modes.
		 */
		public boolean isEnabled() {
			return !AccountsConfiguration.checkCommaSeparatedList("mfa.disabled.modes", name(), true); //No I18N
		}

		/**
		 * Whether this mode is offered to a user registered at the given time: the mode may be
		 * withdrawn for users registered from mfa.&lt;mode&gt;.disabled.from (millis) on.
		 */
		public boolean isEnabledAtTime(long registeredTime) {
			long disabledFrom = AccountsConfiguration.getConfigurationTyped("mfa." + name().toLowerCase() + ".disabled.from", -1L); //No I18N
			return disabledFrom < 0 || registeredTime < disabledFrom;
		}

		public static MFAPreference valueOfInt(int value) {
			for (MFAPreference pref : values()) {
				if (pref.value == value) {
					return pref;
				}
			}
			return null;
		}

		public static boolean isMyzohoAppMode(int value) {
			return value == MYZOHO_APP.value || value == MYZOHO_BIOMETRIC.value;
		}

		public static boolean isOneAuthAppMode(int value) {
			MFAPreference pref = valueOfInt(value);
			return pref != null && pref.authMode == AuthModes.oadevice;
		}

		public static List<MFAPreference> getAllMFAModes() {
			return new ArrayList<MFAPreference>(Arrays.asList(values()));
		}

		public static List<MFAPreference> getAllEnabledMFAModesList() {
			List<MFAPreference> modes = new ArrayList<MFAPreference>();
			for (MFAPreference pref : values()) {
				if (!pref.fallBackOption && pref.isEnabled()) {
					modes.add(pref);
				}
			}
			return modes;
		}

		public static List<String> getAllEnabledMFAModesStrList() {
			List<String> modes = new ArrayList<String>();
			for (MFAPreference pref : getAllEnabledMFAModesList()) {
				modes.add(pref.dbValueAsString());
			}
			return modes;
		}
	}

	/**
	 * The categories of OAuth client types.
	 */
	public enum OAuthClientCategory {
		INTERNAL(false, true, true, 4, 5, 7, 15, 19, 26, 32, 33, 34),
		EXTERNAL(true, false, false, 1, 6, 8, 9, 10, 13, 14, 16, 18, 20, 21, 29, 30),
		MOBILE_APP(false, true, true, 2, 3),
		EXTERNAL_JS(true, false, false, 11, 12, 17),
		EXTERNAL_INSTALLABLE(true, false, true, 22, 23, 27, 28, 31, 36),
		EXTERNAL_JS_DYNAMIC_URI(true, false, false, 24, 25),
		INTERNAL_SCHEDULER(false, true, true),
		INTERNAL_DIRECTORY_AUTH(false, true, true, 35);

		private final boolean ipCheckRequired;
		private final boolean atCheckNeeded;
		private final boolean rtCheckNeeded;
		private final int[] clientTypes;

		/**
		 * The client types are the numbers of the OAuth client types of the category.
		 */
		OAuthClientCategory(boolean ipCheckRequired, boolean atCheckNeeded, boolean rtCheckNeeded, int... clientTypes) {
			this.ipCheckRequired = ipCheckRequired;
			this.atCheckNeeded = atCheckNeeded;
			this.rtCheckNeeded = rtCheckNeeded;
			this.clientTypes = clientTypes;
		}

		/**
		 * The category of the client type; EXTERNAL for a number no client type has, as the
		 * client type lookup falls back to an external user's client.
		 */
		public static OAuthClientCategory getOAuthClientCategory(int clientType) {
			for (OAuthClientCategory category : values()) {
				for (int type : category.clientTypes) {
					if (type == clientType) {
						return category;
					}
				}
			}
			return EXTERNAL;
		}

		/**
		 * Whether the user's IP and device are checked before a token is issued to the client.
		 */
		public boolean isIPCheckRequired() {
			return ipCheckRequired;
		}

		/**
		 * Whether the access token limit is checked when a token is added, instead of the
		 * throttler trimming the tokens later.
		 */
		public boolean isATcheckneeded() {
			return atCheckNeeded;
		}

		/**
		 * Whether the refresh token limit is checked when a token is added, instead of the
		 * throttler trimming the tokens later.
		 */
		public boolean isRTcheckneeded() {
			return rtCheckNeeded;
		}

		public boolean isJSBased() {
			return this == EXTERNAL_JS;
		}

		public boolean isJSDynamicUriBased() {
			return this == EXTERNAL_JS_DYNAMIC_URI;
		}
	}

	/**
	 * The steps of an account recovery, as audited.
	 */
	public enum RecoveryRequestTypes {
		NONE(0),
		LOOKUP(1),
		PRIMARYAUTH(2),
		SECONDARYAUTH(3),
		PRIMARYIPAUTH(4),
		SECONDARYIPAUTH(5),
		RESET(6),
		RESETIP(7),
		ADDIP(8),
		RECOVERY_SIGNIN(9);

		private final int value;

		RecoveryRequestTypes(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}
	}

	/**
	 * The modes of an account recovery, as audited: the mode a code is sent by and the mode it is
	 * verified by.
	 */
	public enum RecoveryAuditData {
		NONE(0, 1),
		LOOKUP_LOGINID(2, 3),
		LOOKUP_CAPTCHA(4, 5),
		LOOKUP_DIGEST(6, 7),
		IP_RESET_DIGEST(8, 9),
		DOMAIN_DIGEST(10, 11),
		DOMAIN_IP_DIGEST(12, 13),
		OLD_PWD_AUTH(14, 15),
		RECOVERY_SIGNIN(16, 17),
		PASSWORD_RESET(18, 19),
		IP_RESET(20, 21),
		ORG_IP_RESET(22, 23),
		IP_ADDITION(24, 25),
		TERMINATE_SESSION(26, 27),
		MOBILE(28, 29),
		EMAIL(30, 31),
		TOTP(32, 33),
		DEVICE(34, 35),
		MOBILE_APP(36, 37),
		YUBIKEY(38, 39),
		PASSKEY(40, 41),
		RECOVERY_CODE(42, 43),
		DOMAIN(44, 45);

		private final int mode;
		private final int verifiedMode;

		RecoveryAuditData(int mode, int verifiedMode) {
			this.mode = mode;
			this.verifiedMode = verifiedMode;
		}

		public int getMode() {
			return mode;
		}

		public int getVerifiedMode() {
			return verifiedMode;
		}
	}

	/**
	 * The kinds of user that are no person, stored by name.
	 */
	public enum UserType {
		USER("user"), //No I18N
		GROUP("group"), //No I18N
		AGENTUSER("agentuser"), //No I18N
		DEVICE("device"); //No I18N

		private final String value;

		UserType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Character encodings by their charset name.
	 */
	public enum CharacterEncoding {
		UTF_8("UTF-8"), //No I18N
		ISO_2022_JP("ISO-2022-JP"); //No I18N

		private final String value;

		CharacterEncoding(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * The screens that are rendered from templates, by template name.
	 */
	public enum Screen {
		SIGNIN("signin"), //No I18N
		SIGNINNEW("signinnew"), //No I18N
		SIGNIN_MOBILE("signin_mobile"), //No I18N
		SIGNUP("signup"), //No I18N
		SIGNUPNEW("signupnew"), //No I18N
		SIGNUPNEW_RO("signupnew_ro"), //No I18N
		SIGNUPSTATIC("signupstatic"), //No I18N
		SIGNUP_MOBILE("signup_mobile"), //No I18N
		SIGNUP_MOBILE_NEW("signup_mobile_new"), //No I18N
		CLIENTSIGNUP("clientsignup"), //No I18N
		TFAVERIFY("tfaverify"), //No I18N
		ACCOUNT_CONFIRMATION("account_confirmation"), //No I18N
		CLIENT_ACCOUNT_CONFIRMATION("client_account_confirmation"), //No I18N
		ADD_PASSWORD("add_password"), //No I18N
		INVITATION_SIGNUP("invitation_signup"), //No I18N
		FORGOT_PASSWORD("forgot_password"), //No I18N
		ACCEPT_ACCOUNT_INVITATION("accept_account_invitation"), //No I18N
		ACCEPT_ACCOUNT_INVITATION_EXISTING("accept_account_invitation_existing"), //No I18N
		ACCEPT_ACCOUNT_MERGE_INVITATION("accept_account_merge_invitation"), //No I18N
		SORG_SIGNUP_INVITATION("sorg_signup_invitation"), //No I18N
		RESETIP("resetip"), //No I18N
		RECOVERYNEW("recoverynew"); //No I18N

		private final String value;

		Screen(String value) {
			this.value = value;
		}

		public String getScreenName() {
			return value;
		}
	}

	/**
	 * The policies of an auth domain, stored by key.
	 */
	public enum AuthDomainPolicy {
		ENABLE_MAIL_CLIENT_IP_RESTRICTION("enable_mail_client_ip_restriction", "true|false"), //No I18N
		IP_RESTRICTION_FOR_MAIL_CLIENT_ALONE("ip_restriction_for_mail_client_alone", "true|false"), //No I18N
		TICKET_IDLE_TIME_IN_MIN("ticket_idle_time_in_min", "-?\\d+"), //No I18N
		SESSION_VALIDITY_IN_DAYS("session_validity_in_days", "-?\\d+"), //No I18N
		SESSION_VALIDITY_IN_HOURS("session_validity_in_hours", "-?\\d+"), //No I18N
		TRUSTED_DEVICE_ACCESS("trusted_device_access", "-?\\d+"), //No I18N
		ENFORCE_IP_RESTRICTION("enforce_ip_restriction", "-?\\d+"), //No I18N
		IDLE_DAYS_ALLOWED("idle_days_allowed", "-?\\d+"), //No I18N
		ALLOWED_PRIMARY_SIGNIN_MODES("allowed_primary_signin_modes", ".+"), //No I18N
		MAX_SESSION_ALLOWED("max_session_allowed", "-?\\d+"), //No I18N
		ADD_RECOVERY_MOBILENUMBER("add_recovery_mobilenumber", "true|false"), //No I18N
		SUSPICIOUS_ALERT_TO_ORG_ADMIN("suspicious_alert_to_org_admin", "true|false"), //No I18N
		TP_OAUTHAPP_ACCESS("tp_oauthapp_access", ".+"), //No I18N
		TRUSTED_OAUTHAPP_ACCESS("trusted_oauthapp_access", ".+"), //No I18N
		RESTRICT_OAUTH_APPS("restrict_oauth_apps", "\\d+"), //No I18N
		ADD_MOBILE_SCREENNAME("add_mobile_screenname", "true|false"), //No I18N
		DISPLAY_CUSTOM_TOS("display_custom_tos", "true|false"); //No I18N

		private final String value;
		private final Pattern valuePattern;

		AuthDomainPolicy(String value, String valuePattern) {
			this.value = value;
			this.valuePattern = Pattern.compile(valuePattern);
		}

		public String getPolicyName() {
			return value;
		}

		/**
		 * Whether the value is one the policy takes: true or false, a number, or any text.
		 */
		public boolean matches(String policyValue) {
			return policyValue != null && valuePattern.matcher(policyValue).matches();
		}

		public static AuthDomainPolicy getAuthDomainPolicy(String value) {
			for (AuthDomainPolicy t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The types of an org's domains; ALL and DEFAULT name the types a listing takes.
	 */
	public enum OrgDomainType {
		DEFAULT(0, 0), ACCESS_DOMAIN(1, 1), USER_PROVISIONING(2, 2), ALL(-1, 0, 1, 2);

		private final int type;
		private final int[] allowedTypes;

		OrgDomainType(int type, int... allowedTypes) {
			this.type = type;
			this.allowedTypes = allowedTypes;
		}

		public int getType() {
			return type;
		}

		public List<Integer> getAllowedTypes() {
			return Arrays.stream(allowedTypes).boxed().toList();
		}

		/**
		 * Whether a listing of this type takes the default domains.
		 */
		public boolean hasDefaultDomains() {
			for (int allowedType : allowedTypes) {
				if (allowedType == DEFAULT.type) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Whether one domain name of this type may stand in several orgs, so that it is cached
		 * under its org.
		 */
		public boolean isSharedDomain() {
			return this == ACCESS_DOMAIN;
		}

		/**
		 * Whether users whose email is at a domain of this type may be added to the org: a default
		 * or user provisioning domain, not an access domain.
		 */
		public boolean canAllowUserProvisioning() {
			return this == DEFAULT || this == USER_PROVISIONING;
		}
	}

	/**
	 * The kinds of address, stored by number.
	 */
	public enum AddressType {
		HOME(1),
		WORK(2),
		KYC(3),
		GEOFENCING(4);

		private final int value;

		AddressType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static boolean isValidType(int type) {
			for (AddressType t : values()) {
				if (t.value == type) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The kinds of app the server is the identity provider for.
	 */
	public enum IDPAppType {
		SAML(0),
		OIDC(1);

		private final int value;

		IDPAppType(int value) {
			this.value = value;
		}

		public int getAppType() {
			return value;
		}

		public static IDPAppType getIDPAppType(int value) {
			for (IDPAppType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The relations between two zids.
	 */
	public enum ZIDRelationType {
		D2C(1),
		D2D(2),
		P2C(3),
		B2A(4),
		BD2A(5);

		private final int value;

		ZIDRelationType(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}

		public static ZIDRelationType getRelationType(int value) {
			for (ZIDRelationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of member a zid names.
	 */
	public enum ZidTypes {
		USER(1),
		GROUP(2);

		private final int value;

		ZidTypes(int value) {
			this.value = value;
		}

		public int getType() {
			return value;
		}

		public int getValue() {
			return value;
		}

		public static ZidTypes getZidType(int value) {
			for (ZidTypes t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whether a user allows an OAuth client.
	 */
	public enum ClientWhiteListedType {
		NONE(0),
		WHITELISTED(1),
		TEMPORARY_RESTRICTED(2),
		PERMANENTLY_RESTRICTED(3);

		private final int value;

		ClientWhiteListedType(int value) {
			this.value = value;
		}

		public static ClientWhiteListedType getWLType(int value) {
			for (ClientWhiteListedType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		public int getType() {
			return value;
		}
	}

	/**
	 * The kinds of unified group.
	 */
	public enum UnifiedGroupType {
		IAMGROUP(1),
		DEPARTMENT(2),
		REGULATED_IAMGROUP(3),
		ANNOUNCEMENT_ONLY(4);

		private final int value;

		UnifiedGroupType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The roles of a unified group member.
	 */
	public enum UnifiedGroupMemberRole {
		SUPERADMIN(1),
		ADMIN(2),
		MODERATOR(3),
		MEMBER(4),
		VIEWER(5);

		private final int value;

		UnifiedGroupMemberRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static UnifiedGroupMemberRole getGroupMemberRoleEnum(int value) {
			for (UnifiedGroupMemberRole t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		/**
		 * The role of that name (as a smart formula's role names it); null for any other name.
		 */
		public static UnifiedGroupMemberRole getGroupMemberRoleEnum(String name) {
			for (UnifiedGroupMemberRole t : values()) {
				if (t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			return null;
		}

		public static List<Integer> getAllRoleIntegers() {
			List<Integer> roles = new ArrayList<Integer>();
			for (UnifiedGroupMemberRole role : values()) {
				roles.add(role.value);
			}
			return roles;
		}
	}

	/**
	 * The states of a unified group member.
	 */
	public enum UnifiedGroupMemberStatus {
		ACTIVE(1),
		INACTIVE(2),
		UNVERIFIED(3),
		MARKED_FOR_REMOVAL(4),
		USER_INACTIVE(5),
		USER_CLOSED(6);

		private final int value;

		UnifiedGroupMemberStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The states of a unified group.
	 */
	public enum UnifiedGroupStatus {
		ACTIVE(1),
		INACTIVE(2),
		LOCKED(3),
		MARKED_FOR_REMOVAL(4);

		private final int value;

		UnifiedGroupStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The kinds of unified group member.
	 */
	public enum UnifiedGroupMemberType {
		MEMBER(1),
		SUB_GROUP(2);

		private final int value;

		UnifiedGroupMemberType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The exposure of a unified group.
	 */
	public enum UnifiedGroupExposure {
		PRIVATE(0),
		PUBLIC(1);

		private final int value;

		UnifiedGroupExposure(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The states of a group member.
	 */
	public enum GroupMemberStatus {
		ACTIVE(1),
		INACTIVE(2),
		UNVERIFIED(3),
		CLOSED(4);

		private final int value;

		GroupMemberStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The roles of a group member.
	 */
	public enum GroupMemberRole {
		NONE(0),
		OWNER(1),
		MODERATOR(2),
		FOLLOWER(3),
		EXTERNAL_MEMBER(4);

		private final int value;

		GroupMemberRole(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The hash functions of imported password hashes, stored as "_CH_-&lt;hash int&gt;-&lt;digest&gt;".
	 */
	public enum PasswordHashFunctions {
		MD5(1), SHA1(2), SHA256(3), SHA512(4), LDAPSSHA1(5);

		private static final String PREFIX = "_CH_"; //No I18N

		private final int hashInt;

		PasswordHashFunctions(int hashInt) {
			this.hashInt = hashInt;
		}

		public int getHashInt() {
			return hashInt;
		}

		public String getHashFunction() {
			return name();
		}

		public static String getPrefix() {
			return PREFIX;
		}

		public static PasswordHashFunctions getInstanceByInt(int hashInt) {
			for (PasswordHashFunctions f : values()) {
				if (f.hashInt == hashInt) {
					return f;
				}
			}
			return null;
		}

		public static PasswordHashFunctions getInstanceByName(String name) {
			for (PasswordHashFunctions f : values()) {
				if (f.name().equalsIgnoreCase(name)) {
					return f;
				}
			}
			return null;
		}
	}

	/**
	 * The ways a request is authenticated; each value is a bit of an allowed set.
	 */
	public enum AuthMode {
		SIGNIN(0), OAUTH(1), TPCLIENT(2), ALL_OTHER(3);

		private final int value;

		AuthMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * How far an OAuth scope is exposed.
	 */
	public enum ScopeExposedType {
		EXTERNAL(0),
		INTERNAL(1),
		RESTRICTED(2),
		SENSITIVE(3),
		REAUTH_INSENSITIVE(4),
		MOBILEAPP(5),
		PSEUDO_INTERNAL(6);

		private final int value;

		ScopeExposedType(int value) {
			this.value = value;
		}

		public int getScopeExposedType() {
			return value;
		}

		public static ScopeExposedType getScopeExposedType(int value) {
			for (ScopeExposedType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The SMS templates of a client portal.
	 */
	public enum ClientPortalTemplate {
		SIGNUP_OTP_SMS(1),
		SIGNIN_OTP_SMS(2),
		FORGOT_PASSWORD_OTP_SMS(3),
		INVITE_USER_SMS(4),
		UPDATE_USER_MOBILE_SMS(5),
		ADD_LOGIN_MOBILE_SMS(6),
		RELOGIN_SMS(7);

		private final int value;

		ClientPortalTemplate(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public int getTemplateValue() {
			return value;
		}

		/**
		 * The kind of template, as the app account's templates store it: these are SMS templates.
		 */
		public int getTemplateType() {
			return SMS_TEMPLATE_TYPE;
		}

		/**
		 * The name the template is stored under.
		 */
		public String getDbName() {
			return name().toLowerCase();
		}

		public static ClientPortalTemplate valueOfInt(int value) {
			for (ClientPortalTemplate t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * How the device of an OAuth token was verified.
	 */
	public enum DeviceVerificationMode {
		NO_RESTRICTION(0, null, false),
		AUTHORIZEDDEVICE(1, null, false),
		UNAUTHORIZEDDEVICE(2, IAMException.IAMErrorCode.MDM002, false),
		IP_ADDRESS(3, null, true),
		CLIENT_WHITELISTED(4, null, false),
		USER_IP_ADDRESS_MISMATCH(5, IAMException.IAMErrorCode.T102, true),
		USER_GEO_LOCATION_MIS_MATCH(6, IAMException.IAMErrorCode.GEO100, true),
		ORG_IP_ADDRESS(7, null, true),
		ORG_IP_AUTHORIZEDDEVICE(8, null, false),
		ORG_GEO_LOCATION(9, null, true),
		ONLYDEVICEACCESS(10, IAMException.IAMErrorCode.MDM001, false),
		UNTRUSTEDDEVICE(11, IAMException.IAMErrorCode.MDM003, false),
		DEVICEBLOCKED(12, IAMException.IAMErrorCode.MDM004, false),
		DEVICE_TEMP_BLOCKED(13, IAMException.IAMErrorCode.MDM005, false),
		LOCATION_BLOCKED(14, IAMException.IAMErrorCode.CAP100, true);

		private final int value;
		private final IAMException.IAMErrorCode errorCode;
		private final boolean nonDeviceMode;

		/**
		 * errorCode is the error that refuses the access, null for a mode that allows it;
		 * nonDeviceMode tells that the mode rests on the user's IP or location, not on a device.
		 */
		DeviceVerificationMode(int value, IAMException.IAMErrorCode errorCode, boolean nonDeviceMode) {
			this.value = value;
			this.errorCode = errorCode;
			this.nonDeviceMode = nonDeviceMode;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The number of the mode as the audit stores it.
		 */
		public int getvModeOrdinal() {
			return value;
		}

		public IAMException.IAMErrorCode getIAMErrorCode() {
			return errorCode;
		}

		public boolean isNonDeviceMode() {
			return nonDeviceMode;
		}

		/**
		 * Whether the mode refuses the access because of the device used.
		 */
		public boolean isDeviceBasedError() {
			return errorCode != null && !nonDeviceMode;
		}

		public static DeviceVerificationMode getMode(int value) {
			for (DeviceVerificationMode t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		/**
		 * The mode of the given name, as validateRequestForAccess returns it; null for any other.
		 */
		public static DeviceVerificationMode getMode(String name) {
			for (DeviceVerificationMode t : values()) {
				if (t.name().equals(name)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The auth domains an org has for each role of its users, and its default one.
	 */
	public enum AuthDomain {
		DEFAULT(-1), MEMBER(0), ADMIN(1), MODERATOR(2);

		private final int userRole;

		AuthDomain(int userRole) {
			this.userRole = userRole;
		}

		public int getUserRole() {
			return userRole;
		}

		@Override
		public String toString() {
			return name().toLowerCase();
		}

		/**
		 * The auth domain of users of that role; the default one for any other role.
		 */
		public static AuthDomain get(int userRole) {
			for (AuthDomain ad : values()) {
				if (ad.userRole == userRole) {
					return ad;
				}
			}
			return DEFAULT;
		}

		public static String[] names() {
			String[] names = new String[values().length];
			for (AuthDomain ad : values()) {
				names[ad.ordinal()] = ad.toString();
			}
			return names;
		}

		public static boolean isOrgAuthDomain(String domainName) {
			for (AuthDomain ad : values()) {
				if (ad.name().equalsIgnoreCase(domainName)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The role of the users of the org auth domain of that name; the default one's (-1) for
		 * any other name.
		 */
		public static int getUserRole(String domainName) {
			for (AuthDomain ad : values()) {
				if (ad.name().equalsIgnoreCase(domainName)) {
					return ad.userRole;
				}
			}
			return DEFAULT.userRole;
		}
	}

	/**
	 * The MFA preference numbers by the option that enables them.
	 */
	public static final class TFAPrefOption {
		public static final int ENABLE_TFA_SMS = 0;
		public static final int ENABLE_TFA_TOTP = 1;
		public static final int ENABLE_TFA_SMART_PHONE = 2;
		public static final int ENABLE_TFA_YUBIKEY = 4;
		public static final int ENABLE_TFA_PUSH = 6;
		public static final int ENABLE_TFA_QR = 7;
		public static final int ENABLE_TFA_TOUCH_ID = 8;
		public static final int ENABLE_TFA_FACEID = 9;
		public static final int ENABLE_TFA_EXO = 10;

		private TFAPrefOption() {
		}
	}

	/**
	 * The operations an app role grants, stored by name.
	 */
	public enum AppRoleOperation {
		DEFAULT_MANAGEMENT("default_management"), //No I18N
		USER_INVITATION("user_invitation"), //No I18N
		USER_PROVISION("user_provision"), //No I18N
		USER_MANAGEMENT("user_management"), //No I18N
		GROUP_MANAGEMENT("group_management"), //No I18N
		UNIFIED_GROUP_MANAGEMENT("unified_group_management"), //No I18N
		ORG_MANAGEMENT("org_management"), //No I18N
		DOMAIN_MANAGEMENT("domain_management"), //No I18N
		AUTHENTICATION_MANAGEMENT("authentication_management"), //No I18N
		APPACCOUNT_MANAGEMENT("appaccount_management"), //No I18N
		SUPPORT_USER_MANAGEMENT("support_user_management"); //No I18N

		private final String value;

		AppRoleOperation(String value) {
			this.value = value;
		}

		public String getDbValue() {
			return value;
		}

		/**
		 * Whether the API access check of the current request passed through this operation of the
		 * caller's app role, which marks the request with the operation's attribute.
		 */
		public boolean isValidatedForCurrentRequest() {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			return request != null && Boolean.TRUE.equals(request.getAttribute(value + ".aro.db.value")); //No I18N
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * The mail integrations of a client portal.
	 */
	public enum ClientPortalIntegrations {
		ZEPTOMAIL("zeptomail"), //No I18N
		CUSTOM_SMTP_VIA_ZEPTOMAIL("custom_smtp_via_zeptomail"), //No I18N
		CUSTOM_SMTP_VIA_MAIL360("custom_smtp_via_mail360"); //No I18N

		private final String value;

		ClientPortalIntegrations(String value) {
			this.value = value;
		}

		public String getIntegrationName() {
			return value;
		}

		public static ClientPortalIntegrations getClientPortalIntegration(String value) {
			for (ClientPortalIntegrations t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}

		public int getIntegrationType() {
			return ordinal() + 1;
		}
	}

	/**
	 * The properties a department group keeps.
	 */
	public enum GroupPropertiesName {
		DEPT_ID("dept_id"), //No I18N
		NO_OF_DEPT_LEVELS("no_of_dept_levels"); //No I18N

		private final String value;

		GroupPropertiesName(String value) {
			this.value = value;
		}

		public String getPropName() {
			return value;
		}
	}

	/**
	 * What adding a user from the directory did.
	 */
	public enum UserDirectoryStatus {
		NO_ACTION(0),
		ANOTHER_ORG_USER(1),
		USER_UNCONFIRMED(2),
		ADDED_TO_APP_ACCOUNT(3),
		INVITED_TO_APP_ACCOUNT(4);

		private final int value;

		UserDirectoryStatus(int value) {
			this.value = value;
		}

		public int getStatus() {
			return value;
		}
	}

	/**
	 * The attributes of a licence, stored by name.
	 */
	public enum LicenseAttributes {
		NO_OF_USERS("no_of_users"); //No I18N

		private final String value;

		LicenseAttributes(String value) {
			this.value = value;
		}

		public String dbValue() {
			return value;
		}
	}

	/**
	 * The kinds of push token of a device.
	 */
	public enum PushDeviceType {
		PUSH("push"), //No I18N
		VOIP("voip"); //No I18N

		private final String value;

		PushDeviceType(String value) {
			this.value = value;
		}

		public String getKeyName() {
			return value;
		}

		public static PushDeviceType getPushDeviceType(String value) {
			for (PushDeviceType t : values()) {
				if (t.value.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whether a unified group is a smart group.
	 */
	public enum UnifiedSmartGroup {
		DISABLED(0),
		SMART_IAM_GROUP(1);

		private final int value;

		UnifiedSmartGroup(int value) {
			this.value = value;
		}

		public int getSmartGroupStatus() {
			return value;
		}
	}

	/**
	 * The actions an OAuth agent asks the server for.
	 */
	public enum OAuthAgentHandlerAction {
		access_token, id_token, token_status, session_id_status, cross_org, custom_scopes, device_id_validation;

		public int getActionOrdinal() {
			return ordinal();
		}
	}

	/**
	 * The kinds of validation an OAuth agent audits.
	 */
	public enum OAuthAgentAuditType {
		normal_validate, child_parent_validate, child_parent_api_key_validate, custom_oauth_validate, JWT_Normal;
	}

	/**
	 * The families of audit operations: sign-ins, sign-outs and sign-ups.
	 */
	public enum AuditOperationConstants {
		AUDIT_SIGN_IN("SIGN_IN"), AUDIT_SIGN_OUT("SIGN_OUT"), AUDIT_SIGN_UP("SIGN_UP", "SIGNUP"); //No I18N

		private final String[] marks;

		AuditOperationConstants(String... marks) {
			this.marks = marks;
		}

		/**
		 * Whether the operation belongs to this family: its name holds the family's mark.
		 */
		public boolean contains(AuditOperation operation) {
			if (operation == null) {
				return false;
			}
			for (String mark : marks) {
				if (operation.name().contains(mark)) {
					return true;
				}
			}
			return false;
		}

		public static List<Integer> getAuditOperationIDs(AuditOperationConstants family) {
			List<Integer> ids = new ArrayList<Integer>();
			for (AuditOperation operation : AuditOperation.values()) {
				if (family.contains(operation)) {
					ids.add(operation.operationId());
				}
			}
			return ids;
		}
	}

	/**
	 * The kinds of IP range of a user, stored by number.
	 */
	public enum IPType {
		ALLOW(1);

		private final int value;

		IPType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static IPType getIPType(int value) {
			for (IPType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The kinds of geo location of a policy, stored by number.
	 */
	public enum LocationType {
		GEOFENCING_ALLOW(1);

		private final int value;

		LocationType(int value) {
			this.value = value;
		}

		public int getIntType() {
			return value;
		}

		public static LocationType getType(int value) {
			for (LocationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * Whose address an address is.
	 */
	public enum AddressKind {
		USERADDRESS(1),
		SERVICEORG(2),
		APPACCOUNT(3);

		private final int value;

		AddressKind(int value) {
			this.value = value;
		}

		public int getIntKind() {
			return value;
		}
	}

	/**
	 * The kinds of entity a user trusts.
	 */
	public enum TrustedEntityType {
		DEVICE(1),
		APP(2);

		private final int value;

		TrustedEntityType(int value) {
			this.value = value;
		}

		public int getEntityType() {
			return value;
		}
	}

	/**
	 * The models a service's orgs follow.
	 */
	public enum ServiceType {
		APPACCOUNT(1),
		SERVICEORG(2);

		private final int value;

		ServiceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The kinds of password, told apart by ordinal.
	 */
	public enum PasswordType {
		USER_PASSORD, APP_PASSORD;
	}

	/**
	 * The ways a resource is written.
	 */
	public enum RestProtoMethods {
		POST, PUT, POSTonPUT;
	}

	/**
	 * The attributes of an org's SAML set-up, by their key.
	 */
	public enum SAMLAttributes {
		ENABLE_SIGNATURE("enable_signature"), //No I18N
		IS_SAML_LOGOUT_ENABLED("is_saml_logout_enabled"), //No I18N
		GENERATE_SP_CERTIFICATE("generate_sp_certificate"); //No I18N

		private final String value;

		SAMLAttributes(String value) {
			this.value = value;
		}

		public String getAttributeName() {
			return value;
		}
	}

	/**
	 * Whether a realm of a unified group is enabled.
	 */
	public enum UnifiedGroupRealmStatus {
		INACTIVE(false),
		ACTIVE(true);

		private final boolean value;

		UnifiedGroupRealmStatus(boolean value) {
			this.value = value;
		}

		/**
		 * The realm's stored enabled flag.
		 */
		public boolean getValue() {
			return value;
		}
	}

	/**
	 * The modules of the sales account data pushed to the CRM.
	 */
	public enum CRMASalesAccountModule {
		POTENTIALS(1),
		ACCOUNTS(2),
		POTENTIAL_NOTES(3),
		CONTACTS(4);

		private final int value;

		CRMASalesAccountModule(int value) {
			this.value = value;
		}

		public int dbValue() {
			return value;
		}

		public static CRMASalesAccountModule valueOfInt(int value) {
			for (CRMASalesAccountModule t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * How a member of a child account stands when the account joins a parent account: pending an
	 * invitation of the parent (CAN_BE_CONFIRMED...), or to be added there, as a member or as an
	 * external user, active or not. The type is the key the members are listed under.
	 */
	public enum BundleConflictType {
		CAN_BE_CONFIRMED(false, false, false),
		CAN_BE_CONFIRMED_EXTERNAL(false, true, false),
		NEW_CONFIRMED_ACTIVE(true, false, true),
		NEW_CONFIRMED_INACTIVE(false, false, true),
		NEW_EXTERNAL_ACTIVE(true, true, true),
		NEW_EXTERNAL_INACTIVE(false, true, true);

		private final boolean active;
		private final boolean external;
		private final boolean processByIAM;

		BundleConflictType(boolean active, boolean external, boolean processByIAM) {
			this.active = active;
			this.external = external;
			this.processByIAM = processByIAM;
		}

		public String getType() {
			return name();
		}

		public boolean isActive() {
			return active;
		}

		public boolean isExternal() {
			return external;
		}

		/**
		 * Whether the member is added to the parent here; a pending member waits for the invitation.
		 */
		public boolean shouldProcessByIAM() {
			return processByIAM;
		}

		public static BundleConflictType conflictOf(String type) {
			for (BundleConflictType t : values()) {
				if (t.getType().equals(type)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The actions that a client portal's service handles at its /internal/cphandler/handleaction.
	 */
	public enum ClientHandlerOperation {
		AUTO_APPROVE("auto_approve"), //No I18N
		JOB_NOTIFICATION("job_notification"); //No I18N

		private final String operation;

		ClientHandlerOperation(String operation) {
			this.operation = operation;
		}

		public String getOperation() {
			return operation;
		}
	}

	/**
	 * The MFA modes a client portal offers, each one of the MFA preferences.
	 */
	public enum ClientPortalMFAPreference {
		SMS(MFAPreference.SMS),
		TOTP(MFAPreference.TOTP);

		private final MFAPreference preference;

		ClientPortalMFAPreference(MFAPreference preference) {
			this.preference = preference;
		}

		/**
		 * The stored number of the MFA preference.
		 */
		public int getMFAPreference() {
			return preference.dbValue();
		}
	}

	/**
	 * Which third-party OAuth clients an auth domain lets its users allow (RESTRICT_OAUTH_APPS):
	 * all, the allowed few, all but the restricted few, or none. NONE is a domain that sets none.
	 */
	public enum ClientWhiteListPolicy {
		NONE(0),
		ALLOW_ALL(1),
		ALLOW_FEW(2),
		RESTRICT_FEW(3),
		RESTRICT_ALL(4);

		private final int value;

		ClientWhiteListPolicy(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * The policy of the stored number; NONE for a number that names none.
		 */
		public static ClientWhiteListPolicy getWLPolicy(int value) {
			for (ClientWhiteListPolicy p : values()) {
				if (p.value == value) {
					return p;
				}
			}
			return NONE;
		}
	}

	/**
	 * What a scope of an OAuth client version names: an OAuth scope, or the hash of an IAM2 method;
	 * the numbers are those of the default scope types.
	 */
	public enum OAuthVersionScopeType {
		NORMAL(1),
		IAM2_METHOD(6);

		private final int scopeType;

		OAuthVersionScopeType(int scopeType) {
			this.scopeType = scopeType;
		}

		public int getScopeType() {
			return scopeType;
		}

		public static OAuthVersionScopeType getScopeType(int scopeType) {
			for (OAuthVersionScopeType t : values()) {
				if (t.scopeType == scopeType) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The roles an org gives its users on the accounts server's own app account of the org; the
	 * value is the role's name.
	 */
	public enum OrgCustomRole {
		CONTACT_ADMIN("ContactAdmin"); //No I18N

		private final String val;

		OrgCustomRole(String val) {
			this.val = val;
		}

		public String getVal() {
			return val;
		}

		/**
		 * The roles among the given values, each matched by its value or its name, ignoring case;
		 * values that name no role are left out.
		 */
		public static java.util.List<OrgCustomRole> getOrgCustomRoles(java.util.List<String> values) {
			java.util.List<OrgCustomRole> roles = new java.util.ArrayList<OrgCustomRole>();
			if (values != null) {
				for (String value : values) {
					for (OrgCustomRole role : values()) {
						if (!roles.contains(role) && (role.val.equalsIgnoreCase(value) || role.name().equalsIgnoreCase(value))) {
							roles.add(role);
						}
					}
				}
			}
			return roles;
		}
	}

	/**
	 * The keys of the data that merging one client portal into another reads and writes.
	 */
	public enum PortalMergeConstants {
		APPACCOUNT, ATTRIBUTES, CLEANUP_STATUS, CONFLICT_DATA, DESTINATION_USERS, DOMAIN, DOMAIN_COUNT,
		DOMAIN_THRESHOLD, DOMAIN_THRESHOLD_EXCEED, DUPLICATE_USERS, EMAIL_ID, ERROR, GROUP, IS_ACTIVE,
		IS_PRIMARY, IS_VERIFIED, MIGRATED_DATA, MOBILE_SCREEN_NAME, NEW_USERS, NOT_MEMBERS, PORTAL_LEVEL,
		SAML, SCREEN_NAME, SERVICE_LEVEL, SOURCE_ORG_TYPE, SOURCE_PORTAL_ID, USER_COUNT, USER_STATUS,
		USER_THRESHOLD, USER_THRESHOLD_EXCEED;

		public String getKey() {
			return name().toLowerCase();
		}
	}

	/**
	 * The changes a request makes to the formulae of a smart group.
	 */
	public enum SmartGroupFormulaChangeType {
		POST, PUT, DELETE;

		/**
		 * The change of the given name; null for any other name.
		 */
		public static SmartGroupFormulaChangeType getChangeTypeEnum(String name) {
			for (SmartGroupFormulaChangeType t : values()) {
				if (t.name().equals(name)) {
					return t;
				}
			}
			return null;
		}
	}

	/**
	 * The comparisons a smart group formula makes of a user's field, with the criteria comparator
	 * that makes each; a reverse comparator keeps the users that do not match.
	 */
	public enum SmartGroupFormulaComparators {
		EQUALS(ComparatorType.EXACT_VALUE_COMPARATOR, Criteria.Comparator.EQUALS, false),
		NOT_EQUALS(ComparatorType.EXACT_VALUE_COMPARATOR, Criteria.Comparator.NOT_EQUALS, true),
		STARTS_WITH(ComparatorType.PATTERN_COMPARATOR, Criteria.Comparator.STARTS_WITH, false),
		ENDS_WITH(ComparatorType.PATTERN_COMPARATOR, Criteria.Comparator.ENDS_WITH, false),
		CONTAINS(ComparatorType.PATTERN_COMPARATOR, Criteria.Comparator.CONTAINS, false),
		NOT_CONTAINS(ComparatorType.PATTERN_COMPARATOR, Criteria.Comparator.NOT_CONTAINS, true),
		GREATER_THAN(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.GREATER_THAN, false),
		LESS_THAN(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.LESS_THAN, false),
		GREATER_EQUALS(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.GREATER_EQUALS, false),
		LESS_EQUALS(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.LESS_EQUALS, false),
		NOT_IN(ComparatorType.EXACT_VALUE_COMPARATOR, Criteria.Comparator.NOT_IN, true),
		IN(ComparatorType.EXACT_VALUE_COMPARATOR, Criteria.Comparator.IN, false),
		BETWEEN(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.BETWEEN, false),
		NOT_BETWEEN(ComparatorType.RANGE_COMPARATOR, Criteria.Comparator.BETWEEN, true);

		/**
		 * Comparisons with given values, with a pattern, or with a range.
		 */
		public enum ComparatorType {
			EXACT_VALUE_COMPARATOR, PATTERN_COMPARATOR, RANGE_COMPARATOR;
		}

		private final ComparatorType comparatorType;
		private final Criteria.Comparator criteriaComparator;
		private final boolean reverseComparator;

		SmartGroupFormulaComparators(ComparatorType comparatorType, Criteria.Comparator criteriaComparator, boolean reverseComparator) {
			this.comparatorType = comparatorType;
			this.criteriaComparator = criteriaComparator;
			this.reverseComparator = reverseComparator;
		}

		public ComparatorType getComparatorType() {
			return comparatorType;
		}

		public Criteria.Comparator getCriteriaComparator() {
			return criteriaComparator;
		}

		public boolean isReverseComparator() {
			return reverseComparator;
		}

		/**
		 * The comparator of the given name; null for any other name.
		 */
		public static SmartGroupFormulaComparators getSmartGroupFormulaComparator(String name) {
			for (SmartGroupFormulaComparators c : values()) {
				if (c.name().equals(name)) {
					return c;
				}
			}
			return null;
		}
	}

	/**
	 * How a smart group formula joins its parts; IAM_VALIDATION_OPERATOR stands for none.
	 */
	public enum SmartGroupFormulaOperations {
		IAM_VALIDATION_OPERATOR, AND, OR;
	}

	/**
	 * The kinds of unified group API, by how the access check finds the group's account.
	 */
	public enum UnifiedGroupACLValidationAPIType {
		GROUP_CREATION_API, SUB_GROUP_CREATION_API, UPDATE_OR_SUBRESOURCE_API, GET_API;
	}

	/**
	 * The user fields that a smart group formula compares: the column each is read from, the class
	 * of its values and the kinds of comparison it takes. A name field is matched through the
	 * records it names and read from their id's column.
	 */
	public enum UnifiedIAMSmartGroupSupportedFields {
		COUNTRY_CODE(Accounts.RESOURCE.USER.COUNTRY_CODE, String.class, false, ComparatorType.EXACT_VALUE_COMPARATOR),
		LANGUAGE_CODE(Accounts.RESOURCE.USER.LANGUAGE_CODE, String.class, false, ComparatorType.EXACT_VALUE_COMPARATOR),
		TIMEZONE(Accounts.RESOURCE.USER.TIMEZONE, String.class, false, ComparatorType.EXACT_VALUE_COMPARATOR),
		CREATED_TIME(Accounts.RESOURCE.USER.CREATED_TIME, Long.class, false, ComparatorType.EXACT_VALUE_COMPARATOR, ComparatorType.RANGE_COMPARATOR),
		LOCATION_NAME_APL(Accounts.RESOURCE.USERLOCATION.LOCATION_NAME_APL, String.class, false, ComparatorType.EXACT_VALUE_COMPARATOR, ComparatorType.PATTERN_COMPARATOR),
		DESIGNATION_ID(Accounts.RESOURCE.USEREXTENDEDINFO.DESIGNATION_ID, Long.class, false, ComparatorType.EXACT_VALUE_COMPARATOR),
		DESIGNATION_NAME(Accounts.RESOURCE.USEREXTENDEDINFO.DESIGNATION_ID, String.class, true, ComparatorType.EXACT_VALUE_COMPARATOR, ComparatorType.PATTERN_COMPARATOR),
		DEPT_ID(Accounts.RESOURCE.USEREXTENDEDINFO.DEPT_ID, Long.class, false, ComparatorType.EXACT_VALUE_COMPARATOR),
		DEPT_NAME(Accounts.RESOURCE.USEREXTENDEDINFO.DEPT_ID, String.class, true, ComparatorType.EXACT_VALUE_COMPARATOR, ComparatorType.PATTERN_COMPARATOR);

		private final Enum<?> dbField;
		private final Class<?> javaClassOfTheField;
		private final boolean alternativeField;
		private final List<ComparatorType> allowedComparatorTypes;

		UnifiedIAMSmartGroupSupportedFields(Enum<?> dbField, Class<?> javaClassOfTheField, boolean alternativeField, ComparatorType... allowedComparatorTypes) {
			this.dbField = dbField;
			this.javaClassOfTheField = javaClassOfTheField;
			this.alternativeField = alternativeField;
			this.allowedComparatorTypes = Collections.unmodifiableList(Arrays.asList(allowedComparatorTypes));
		}

		public Enum<?> getDBFieldToQuery() {
			return dbField;
		}

		/**
		 * The name the field is written under in a formula.
		 */
		public String getSmartFieldName() {
			return name();
		}

		public Class<?> getJavaClassOfTheField() {
			return javaClassOfTheField;
		}

		public List<ComparatorType> getAllowedComparatorTypes() {
			return allowedComparatorTypes;
		}

		/**
		 * Whether the field is matched through other records (names) rather than read directly.
		 */
		public boolean queryFromAlternativeField() {
			return alternativeField;
		}

		/**
		 * The field of the given name; null for any other name.
		 */
		public static UnifiedIAMSmartGroupSupportedFields getIAMSmartGroupFieldEnum(String name) {
			for (UnifiedIAMSmartGroupSupportedFields f : values()) {
				if (f.name().equals(name)) {
					return f;
				}
			}
			return null;
		}
	}

	/**
	 * A user's stored status, as far as signing in asks of it.
	 */
	public enum UserStatus {
		INACTIVE(0),
		ACTIVE(1);

		private final int value;

		UserStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static boolean isActive(int status) {
			return status == ACTIVE.value;
		}
	}

	/**
	 * The configurations an account stores by name.
	 */
	public enum AccountConfiguration {
		ALLOW_SIGNUP("allow.signup"); //No I18N

		private final String configName;

		AccountConfiguration(String configName) {
			this.configName = configName;
		}

		public String getConfigName() {
			return configName;
		}
	}

	/**
	 * The labels of the keys that the accounts server's agents encrypt their secrets with.
	 */
	public enum AccountsAgentEARLabel {
		CUSTOM_DOMAIN_ACCOUNTS_SCERET_LABEL("custom_domain_accounts_secret"), //No I18N
		OAUTH_TOKEN_SECRET_LABEL("oauth_token_secret"), //No I18N
		RADIUS_EAR_SECRET_KEY_LABEL("radius_secret_key"); //No I18N

		private final String label;

		AccountsAgentEARLabel(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * The kinds of super account an app service can be; any other account type (-1) is a plain one.
	 */
	public enum AppServiceAccountType {
		PARTNER(1),
		DISTRIBUTOR(2),
		RESELLER(3);

		private final int value;

		AppServiceAccountType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static boolean isValidAccountType(int accountType) {
			for (AppServiceAccountType t : values()) {
				if (t.value == accountType) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The orders an app service writes the day, month and year of a date in.
	 */
	public enum DateFormat {
		DD_MM_YYYY, MM_DD_YYYY, YYYY_MM_DD;

		public static boolean isValidFormat(String format) {
			for (DateFormat f : values()) {
				if (f.name().equalsIgnoreCase(format)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The characters an app service separates the parts of a date with.
	 */
	public enum DateFormatSeparator {
		SLASH(1, "/"), //No I18N
		HYPHEN(2, "-"), //No I18N
		DOT(3, "."), //No I18N
		SPACE(4, " "); //No I18N

		private final int value;
		private final String separator;

		DateFormatSeparator(int value, String separator) {
			this.value = value;
			this.separator = separator;
		}

		public int getValue() {
			return value;
		}

		public String getSeparator() {
			return separator;
		}

		public static boolean isValidDateSeperator(int value) {
			for (DateFormatSeparator s : values()) {
				if (s.value == value) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The regular-expression match operator of each database the server runs on, by the name the
	 * persistence configuration gives it (DBName).
	 */
	public enum DbOperator {
		MYSQL("RLIKE"), //No I18N
		POSTGRES("~"); //No I18N

		private final String regexOperator;

		DbOperator(String regexOperator) {
			this.regexOperator = regexOperator;
		}

		public String getRegexOperator() {
			return regexOperator;
		}
	}

	/**
	 * How an app service shows its fiscal year: by the year it starts in, ends in, or both.
	 */
	public enum FiscalYearDisplayFormat {
		START_YEAR(1),
		END_YEAR(2),
		START_AND_END_YEAR(3);

		private final int value;

		FiscalYearDisplayFormat(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static boolean isValidFiscalYear(int value) {
			for (FiscalYearDisplayFormat f : values()) {
				if (f.value == value) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The parameters the server adds to a service's URL for the service's agent.
	 */
	public enum IAMAgentParams {
		IAM_JIT_LAUNCH_PARAM("iam_jit_launch"); //No I18N

		private final String paramName;

		IAMAgentParams(String paramName) {
			this.paramName = paramName;
		}

		public String getParamName() {
			return paramName;
		}
	}

	/**
	 * The labels a client portal's mails show beside the recipient's address, made of the subject
	 * parameters of the mail.
	 */
	public enum MailToLabelFormat {
		FIRST_NAME("FIRST_NAME"), //No I18N
		FIRST_NAME_LAST_NAME("FIRST_NAME", "LAST_NAME"), //No I18N
		LAST_NAME_FIRST_NAME("LAST_NAME", "FIRST_NAME"), //No I18N
		ACCOUNT_NAME("ACCOUNT_NAME"), //No I18N
		APPACCOUNT_NAME("APPACCOUNT_NAME"); //No I18N

		private final String[] keys;

		MailToLabelFormat(String... keys) {
			this.keys = keys;
		}

		/**
		 * The parameters' values joined by spaces; null when the mail has none of them.
		 */
		public String getLabel(org.json.JSONObject subjectParams) {
			StringBuilder label = new StringBuilder();
			for (String key : keys) {
				String value = subjectParams.optString(key, null);
				if (value != null && !value.trim().isEmpty()) {
					if (label.length() > 0) {
						label.append(' ');
					}
					label.append(value.trim());
				}
			}
			return label.length() > 0 ? label.toString() : null;
		}
	}

	/**
	 * The orders an app service writes a person's names in.
	 */
	public enum NameFormat {
		FIRST_NAME_LAST_NAME(1),
		LAST_NAME_FIRST_NAME(2);

		private final int value;

		NameFormat(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static boolean isValidFormat(int value) {
			for (NameFormat f : values()) {
				if (f.value == value) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The operations posted to a service for it to carry out.
	 */
	public enum Operation {
		CONFIRM_REQUESTED_USER("confirm_requested_user"); //No I18N

		private final String operation;

		Operation(String operation) {
			this.operation = operation;
		}

		public String getOperation() {
			return operation;
		}
	}

	/**
	 * The domains a service's URL is given for.
	 */
	public enum ServerDomainType {
		EXTERNAL_DOMAIN;
	}

	/**
	 * The states of an invitation to a private unified group.
	 */
	public enum UnifiedGroupInvitationStatus {
		PENDING(0),
		ACCEPTED(1),
		REJECTED(2);

		private final int value;

		UnifiedGroupInvitationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The policies a unified group's realm holds: the name each is stored under and the class of
	 * its value. DEFAULT_POLICY stands for any name that is no such policy.
	 */
	public enum UnifiedGroupRealmPolicies {
		DEFAULT_POLICY("default_policy", String.class); //No I18N

		private final String policyName;
		private final Class<?> javaClassOfPolicyValue;

		UnifiedGroupRealmPolicies(String policyName, Class<?> javaClassOfPolicyValue) {
			this.policyName = policyName;
			this.javaClassOfPolicyValue = javaClassOfPolicyValue;
		}

		public String getPolicyName() {
			return policyName;
		}

		public Class<?> getJavaClassOfPolicyValue() {
			return javaClassOfPolicyValue;
		}

		public static UnifiedGroupRealmPolicies getGroupRealmPolicyEnum(String policyName) {
			for (UnifiedGroupRealmPolicies p : values()) {
				if (p.policyName.equalsIgnoreCase(policyName)) {
					return p;
				}
			}
			return DEFAULT_POLICY;
		}
	}

	/**
	 * Whether a unified group is synced with a service's resource.
	 */
	public enum UnifiedGroupSyncStatus {
		DISABLED(0),
		ENABLED(1);

		private final int value;

		UnifiedGroupSyncStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * The uses of a user's certificate, by their bit in the certificate's type.
	 */
	public enum UserCertificateType {
		RADIUS(0);

		private final int certType;

		UserCertificateType(int certType) {
			this.certType = certType;
		}

		public int getCertType() {
			return certType;
		}
	}

	/**
	 * The days an app service's week can start on.
	 */
	public enum WeekStartsOn {
		SUNDAY(1),
		MONDAY(2),
		TUESDAY(3),
		WEDNESDAY(4),
		THURSDAY(5),
		FRIDAY(6),
		SATURDAY(7);

		private final int value;

		WeekStartsOn(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static boolean isValidWeekStartsOn(int value) {
			for (WeekStartsOn d : values()) {
				if (d.value == value) {
					return true;
				}
			}
			return false;
		}
	}
}
