package com.zoho.accounts.internal.util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;

/**
 * Fields declared in an interface are implicitly public, static and final, so every constant here
 * is shared and cannot be reassigned.
 */
public interface AccountsInternalConst{

    /**
     * Inside OrgTypeDetail, the bare name CODE resolves to the enum constant OrgTypeDetail.CODE,
     * not to this String. Code inside the enum must write AccountsInternalConst.CODE to reach the
     * string.
     */
    public static final String CODE = "code";

    /**
     * Pairs each OrgType with either a key string of its own or another OrgType whose entry it
     * reuses. Some entries take extra flags or an OrgType array. ordinal() and values() follow
     * declaration order, so inserting a constant in the middle shifts every later ordinal. Add new
     * entries just above the closing semicolon.
     */
    public static enum OrgTypeDetail {

		/**
		 * Entries down to PAM360CLOUD always pass at least one boolean after the key string, or
		 * name another OrgType instead. The entries after the blank lines pass no booleans at all.
		 */
		BCOrgType(OrgType.BCOrgType, "BCtypeZaid", false),
		DEFAULT(OrgType.DEFAULT, "defaultorgzaid", false),
		ACCOUNTS(OrgType.ACCOUNTS, "accountsorgzaid", false),
		/**
		 * The extra booleans appear only on some entries. Match the argument count of an existing
		 * entry when adding one, since each count selects a different constructor.
		 */
		DIRECTORY(OrgType.DIRECTORY, "directoryorgzaid", true, true),
		ONE(OrgType.ONE, "oneorgzaid", true, true),
		INTERNAL(OrgType.INTERNAL, "internalorgzaid", false),

		MAIL(OrgType.MAIL, "mailorgzaid", true, false, true),
		DOCS(OrgType.DOCS, "docsaporgzaid", false),
		SDP(OrgType.SDP, "sdporgzaid", true, true),

		CHAT(OrgType.CHAT, "chatorgzaid", true, true, true),

		PULSE(OrgType.PULSE, "pulseorgzaid", true, true),
		LOGS(OrgType.LOGS, "logsorgzaid", false),
		EAR(OrgType.EAR, "earorgzaid", false),
		LOGS360(OrgType.LOGS360, "logs360orgzaid", false),
		MDM(OrgType.MDM, "mdmorgzaid", false),

		SITE24X7(OrgType.SITE24X7, "site24x7orgzaid", false),
		TRANSMAIL(OrgType.TRANSMAIL, "transmailorgzaid", false),

		VAULT(OrgType.VAULT, "vaultorgzaid", false),
		FORMS(OrgType.FORMS, "formsorgzaid", false),
		PATCHMANAGER(OrgType.PATCHMANAGER, "patchmanagerorgzaid", false),
		ALARMSONE(OrgType.ALARMSONE, "alarmsoneorgzaid", false),
		MAILAPPS(OrgType.MAILAPPS, "mailappsorgzaid", false),
		IDMPOD(OrgType.IDMPOD, "idmpodorgzaid", false),
		ZBSM(OrgType.ZBSM, "ZBSMorgzaid", true, true),
		UEM(OrgType.UEM, "uemorgzaid", false),
		DCCLOUD(OrgType.DCCLOUD, "dccloudorgzaid", false),
		APPSENSE(OrgType.APPSENSE, "appsenseorgzaid", false),
		/**
		 * The second argument here is an OrgType, not a key string. CLOUDSPEND is mapped to
		 * SITE24X7 and has no key of its own. Every OrgType named this way in the list has its own
		 * entry with a key string, so no reference points at another referencing entry.
		 */
		CLOUDSPEND(OrgType.CLOUDSPEND, OrgType.SITE24X7),
		TOOLSCLOUD(OrgType.TOOLSCLOUD, "toolscloudorgzaid", false),
		STATUSPAGES(OrgType.STATUSPAGES, OrgType.SITE24X7),
		ZPEOPLEAPPACCOUNT(OrgType.ZPEOPLEAPPACCOUNT, "zpeopleapporgzaid", false),
		MAILWATCH(OrgType.MAILWATCH, OrgType.INTERNAL),
		HACKSAW(OrgType.HACKSAW, OrgType.INTERNAL),
		COMPLY(OrgType.COMPLY, OrgType.INTERNAL),
		CHARM(OrgType.CHARM, "charmorgzaid", true, true),
		ZMVAULT(OrgType.ZMVAULT, "zmvaultsorgzaid", false),
		O365MANAGEROD(OrgType.O365MANAGEROD, "o365odsorgzaid", false),
		O365SECURITYOD(OrgType.O365SECURITYOD, "o365securityodsorgzaid", false),
		REMOTELY(OrgType.REMOTELY, "remotelyorgzaid", true, true),
		/**
		 * OrgType.ONE belongs to the separate OrgType enum, not to this one. Referring to it
		 * before or after ONE is declared here makes no difference to initialisation.
		 */
		DESK360(OrgType.DESK360, OrgType.ONE),
		CLOUDSECURITYPLUS(OrgType.CLOUDSECURITYPLUS, "cloudsecurityplusorgzaid", false),
		QUEUE(OrgType.QUEUE, OrgType.INTERNAL),
		ADMPOD(OrgType.ADMPOD, "admpodorgzaid", false),
		PEOPLEPLUS(OrgType.PEOPLEPLUS, OrgType.ZBSM),
		NETWORKONE(OrgType.NETWORKONE, OrgType.INTERNAL),
		SITE24X7EEM(OrgType.SITE24X7EEM, OrgType.SITE24X7),
		ASSETS(OrgType.ASSETS, "assetsorgzaid", false),
		EPROTECT(OrgType.EPROTECT, "eprotectorgzaid", false),
		SITESCAN(OrgType.SITESCAN, OrgType.SITE24X7),
		CALENDAR(OrgType.CALENDAR, "calendarorgzaid", false),
		WORKIST(OrgType.WORKIST, OrgType.INTERNAL),
		WEBXP(OrgType.WEBXP, OrgType.SITE24X7),
		GOVERNANCE(OrgType.GOVERNANCE, OrgType.SITE24X7),
		CLOUDWAF(OrgType.CLOUDWAF, "cloudwaforgzaid", false),
		MTS(OrgType.MTS, "mtsorgzaid", false),
		KEYMANAGERPLUS(OrgType.KEYMANAGERPLUS, "keymanagerplusorgzaid", false),
		PAM360CLOUD(OrgType.PAM360CLOUD, "pam360cloudorgzaid", false),
		
		
		RECRUIT(OrgType.RECRUIT, "peoplesorgzaid"),
		DISCUSSIONS(OrgType.DISCUSSIONS, "discusssorgzaid"),
		SITES(OrgType.SITES, "sitessorgzaid"),
		MEETING(OrgType.MEETING, "meetingsorgzaid"),

		/**
		 * The array holds OrgType values, so naming SUPPORT before the SUPPORT entry is declared
		 * is legal. SUPPORT lists CRM back, but CAMPAIGN and MAIL_SOID_GROUP carry no array.
		 * Nothing here makes these lists symmetric.
		 */
		CRM(OrgType.CRM, "crmsorgzaid", new OrgType[] { OrgType.SUPPORT, OrgType.MAIL_SOID_GROUP, OrgType.CAMPAIGN }),
		SUPPORT(OrgType.SUPPORT, "supportsorgzaid", new OrgType[] { OrgType.CRM }),
		CAMPAIGN(OrgType.CAMPAIGN, "campaignsorgzaid"),
		LIVESUPPORT(OrgType.LIVESUPPORT, "livesupportsorgzaid"),
		BOOKS(OrgType.BOOKS, "bookssorgzaid"),
		WIKI(OrgType.WIKI, "wikisorgzaid"),
		MAIL_SOID_GROUP(OrgType.MAIL_SOID_GROUP, "mailaddonsorgzaid"),
		CONTACTMANAGER(OrgType.CONTACTMANAGER, "contactmanagersorgzaid"),
		ZSM(OrgType.ZSM, "zsmsorgzaid"),
		CONNECT(OrgType.CONNECT, "connectsorgzaid"),
		PROJECTS(OrgType.PROJECTS, "projectssorgzaid"),
		SURVEY(OrgType.SURVEY, "surveysorgzaid"),
		MOTIVATOR(OrgType.MOTIVATOR, "motivatororgzaid"),
		REPORTS(OrgType.REPORTS, "reportssorgzaid"),
		SPOTLIGHT(OrgType.SPOTLIGHT, "spotlightsorgzaid"),
		SOCIAL(OrgType.SOCIAL, "socialsorgzaid"),
		CRMPLUS(OrgType.CRMPLUS, "crmplussorgzaid"),
		/**
		 * Key strings are distinct across entries even where names are close. ZBSMSORG uses
		 * directorysorgzaid while DIRECTORY uses directoryorgzaid, and the same holds for CHAT and
		 * CHATSORG, TRANSMAIL and TRANSMAILSORG, and EAR and EARSORG. Copying a neighbour's key
		 * when adding an entry would give two types the same key.
		 */
		ZBSMSORG(OrgType.ZBSMSORG, "directorysorgzaid"),
		SHOWTIME(OrgType.SHOWTIME, "showtimesorgzaid"),
		BACKSTAGE(OrgType.BACKSTAGE, "eventzsorgzaid"),
		ZPEOPLE(OrgType.ZPEOPLE, "zpeoplesorgzaid"),
		TEAMDRIVE(OrgType.TEAMDRIVE, "teamdrivesorgzaid"),
		SPRINTS(OrgType.SPRINTS, "agilesorgzaid"),
		FLOW(OrgType.FLOW, "flowsorgzaid"),
		CODE(OrgType.CODE, "cidesorgzaid"),
		SIGN(OrgType.SIGN, "signsorgzaid"), 
		CREATOR(OrgType.CREATOR, "creatorsorgzaid"), 
		SITES_ONE(OrgType.SITES_ONE, "sitesonesorgzaid"),
		TAX(OrgType.TAX, "gspsorgzaid"),
		PAGESENSE(OrgType.PAGESENSE, "abtestsorgzaid"), 
		ASP(OrgType.ASP, "aspsorgzaid"),
		NAMESERVER(OrgType.NAMESERVER, "nameserversorgzaid"), 
		INK(OrgType.INK, "inksorgzaid"),
		STARTWITH(OrgType.STARTWITH, "startwithsorgzaid"),
		WORKFLOW(OrgType.WORKFLOW, "workflowsorgzaid"),
		ASSIST(OrgType.ASSIST, "assistsorgzaid"),
		PAY(OrgType.PAY, "paysorgzaid"),
		PARSER(OrgType.PARSER, "parsersorgzaid"),
		ORCHESTLY(OrgType.ORCHESTLY, "blueprintplussorgzaid"),
		NOTEBOOK(OrgType.NOTEBOOK, "notebookorgzaid"),
		WEBINAR(OrgType.WEBINAR, OrgType.MEETING),
		CLOUDWATCH(OrgType.CLOUDWATCH, "cloudwatchsorgzaid"),
		WORKERLY(OrgType.WORKERLY, "backofficesorgzaid"),
		PHONEBRIDGE(OrgType.PHONEBRIDGE, "phonebridgesorgzaid"),
		OFFICEAPI(OrgType.OFFICEAPI, "officeapisorgzaid"),
		LANDINGPAGE(OrgType.LANDINGPAGE, "landingpagesorgzaid"),
		ZIA(OrgType.ZIA, "ziaplatformsorgzaid"),
		DATAPREP(OrgType.DATAPREP, "streamlinesorgzaid"),
		EMAIL_VALIDATOR(OrgType.EMAIL_VALIDATOR, "emailvalidatorsorgzaid"),
		TRENDS(OrgType.TRENDS, "trendssorgzaid"),
		DOMAINS(OrgType.DOMAINS, "domainssorgzaid"), 
		CIRRUS(OrgType.CIRRUS, "bdaassorgzaid"),
		TEAMINBOX(OrgType.TEAMINBOX, "teaminboxsorgzaid"),

		MARKETPLACE(OrgType.MARKETPLACE, "marketplacesorgzaid"),
		STRATUS(OrgType.STRATUS, "zossorgzaid"),
		SHOW(OrgType.SHOW, "showsorgzaid"),
		CATALYST(OrgType.CATALYST, "catalystsorgzaid"),
		SEARCH(OrgType.SEARCH, "searchsorgzaid"),
		OFFICE(OrgType.OFFICE, "zohoofficesorgzaid"),
		ZANALYTICS(OrgType.ZANALYTICS, "zanalyticssorgzaid"),
		IOT(OrgType.IOT, "iotsorgzaid"),
		BOOKINGS(OrgType.BOOKINGS, "bookingssorgzaid"),
		CLOUD(OrgType.CLOUD, "cloudsorgzaid"),
		WRITERAUTOMATION(OrgType.WRITERAUTOMATION, "writerautomationsorgzaid"),
		VIDEOPLATFORM(OrgType.VIDEOPLATFORM, "videoplatformsorgzaid"),
		JEEVES(OrgType.JEEVES, "jeevessorgzaid"),
		MTACENTRAL(OrgType.MTACENTRAL, "mtacentralsorgzaid"),
		GSP(OrgType.GSP, "gspnsorgzaid"),
		CONTRACTS(OrgType.CONTRACTS, "contractssorgzaid"),
		MARKETINGHUB(OrgType.MARKETINGHUB, OrgType.CAMPAIGN),
		ZAPPS(OrgType.ZAPPS, "zappssorgzaid"),
		THRIVE(OrgType.THRIVE, "growthiqsorgzaid"),
		PILOT(OrgType.PILOT, "pilotsorgzaid"),
		CIRCUIT(OrgType.CIRCUIT, OrgType.ORCHESTLY),
		CREATORPLUS(OrgType.CREATORPLUS, "creatorplussorgzaid"),
		PUBLISH(OrgType.PUBLISH, "publishsorgzaid"),
		TABLES(OrgType.TABLES, "tablessorgzaid"),
		SHORTENURL(OrgType.SHORTENURL, "shortenurlsorgzaid"),
		LENS(OrgType.LENS, OrgType.ASSIST),
		ZVOICE(OrgType.ZVOICE, "zvoicesorgzaid"),
		MURPHY(OrgType.MURPHY, "murphysorgzaid"),
		BIGIN(OrgType.BIGIN, OrgType.CRM),
		MAPS(OrgType.MAPS, "mapssorgzaid"),
		ZOHOIM(OrgType.ZOHOIM, "zohoimsorgzaid"), 
		SOLUTION(OrgType.SOLUTION, OrgType.CRM),
		REMOTEBOARD(OrgType.REMOTEBOARD, "slatesorgzaid"), 
		REPOSITORY(OrgType.REPOSITORY, "repositorysorgzaid"), 
		SHIFT(OrgType.SHIFT, "shiftsorgzaid"),
		ZMSPAMGATEWAY(OrgType.ZMSPAMGATEWAY, "zmspamgatewaysorgzaid"),
		SCREENPLAY(OrgType.SCREENPLAY, "screenplaysorgzaid"),
		LABEL(OrgType.LABEL, "labelsorgzaid"),
		ROUTEIQ(OrgType.ROUTEIQ, "routeiqsorgzaid"),
		ZOHOGC(OrgType.ZOHOGC, "zohogcsorgzaid"),
		ZIAPIPELINES(OrgType.ZIAPIPELINES, "ziapipelinessorgzaid"),
		ZOHOPOS(OrgType.ZOHOPOS, "zohopossorgzaid"),
		DOCUFILLER(OrgType.DOCUFILLER, "docufillersorgzaid"),
		AISTRAUS(OrgType.AISTRATUS, "aistratussorgzaid"),
		/**
		 * CHATSORG uses the same five-argument form and flag values as CHAT and MAIL.
		 */
		CHATSORG(OrgType.CHATSORG, "chatsorgzaid", true, false, true),
		SOLOPRENEUR(OrgType.SOLOPRENEUR,"solopreneursorgzaid"),
		INSIGHTS(OrgType.INSIGHTS,"insightssorgzaid"),
		CODEMINE(OrgType.CODEMINE,"codeminesorgzaid"),
		FEEDBACKCENTER(OrgType.FEEDBACKCENTER,"suppliermanagementsorgzaid"),
		COMMANDCENTER(OrgType.COMMANDCENTER,"commandcentersorgzaid"),
		SIGNALS(OrgType.SIGNALS,"signalssorgzaid"),
		APIGATEWAY(OrgType.APIGATEWAY,"apigatewaysorgzaid"),
		BLUEPENCIL(OrgType.BLUEPENCIL,"bluepencilsorgzaid"),
		TRAINERCENTRAL(OrgType.TRAINERCENTRAL, OrgType.SHOWTIME),
		MEETINGBRIDGE(OrgType.MEETINGBRIDGE,"meetingbridgesorgzaid"),
		AEGIS(OrgType.AEGIS,"zohoaegissorgzaid"), 
		ZBAAS(OrgType.ZBAAS,"zbaassorgzaid"),
		QUARTZ(OrgType.QUARTZ,"quartzsorgzaid"),
		PALIIDE(OrgType.PALIIDE,"paliidesorgzaid"), 
		TRANSMAILSORG(OrgType.TRANSMAILSORG,"transmailsorgzaid"),
		NIMBUS(OrgType.NIMBUS,"nimbussorgzaid"),
		WHITEBOARD(OrgType.WHITEBOARD,"whiteboardsorgzaid"),
		PRIMEUMWEB(OrgType.PRIMEUMWEB,"primeumwebsorgzaid"),
		ZIAHUB(OrgType.ZIAHUB,"ziahubsorgzaid"),
		HACKSAWSORG(OrgType.HACKSAWSORG,"hacksawsorgzaid"),
		ZOHORPA(OrgType.ZOHORPA,"zohorpasorgzaid"),
		ZEST(OrgType.ZEST,"zohozestsorgzaid"),
		ZOHOCOMMERCE(OrgType.ZOHOCOMMERCE, OrgType.SITES),
		ZOHOFSM(OrgType.ZOHOFSM,"zohofsmsorgzaid"),
		SCANNER(OrgType.SCANNER,"scannersorgzaid"),
		PROPOSAL(OrgType.PROPOSAL,"proposalsorgzaid"),
		RTCPLATFORM(OrgType.RTCPLATFORM,"rtcplatformsorgzaid"),
		KALVI(OrgType.KALVI,"kalvisorgzaid"),
		EARSORG(OrgType.EARSORG,"earsorgzaid"),
		SREAPP(OrgType.SREAPP,"sreappsorgzaid"),
		/**
		 * Many finance entries point to OrgType.BOOKS, including ERP, BOOKSNEW, EXPENSE,
		 * INVENTORY, CHECKOUT, SUBSCRIPTIONS, PAYROLL, INVOICE, ACCOUNTANT, BILLING, STOREAPI and
		 * POSAPI. Any change to the BOOKS entry reaches all of them.
		 */
		ERP(OrgType.ERP, OrgType.BOOKS),
		ACCIO(OrgType.ACCIO,"acciosorgzaid"),
		FINANCEPLUS(OrgType.FINANCEPLUS, OrgType.ZBSM),
		MARKETINGPLUS(OrgType.MARKETINGPLUS, OrgType.CRMPLUS),
		NEWCRM(OrgType.NEWCRM, OrgType.CRMPLUS),
		BOOKSNEW(OrgType.BOOKSNEW, OrgType.BOOKS),
		EXPENSE(OrgType.EXPENSE, OrgType.BOOKS),
		INVENTORY(OrgType.INVENTORY, OrgType.BOOKS),
		CHECKOUT(OrgType.CHECKOUT, OrgType.BOOKS),
		SUBSCRIPTIONS(OrgType.SUBSCRIPTIONS, OrgType.BOOKS),
		PAYROLL(OrgType.PAYROLL, OrgType.BOOKS),
		INVOICE(OrgType.INVOICE, OrgType.BOOKS),
		CODEMINETESTER(OrgType.CODEMINETESTER,"codeminetestersorgzaid"),
		ZILLIUM(OrgType.ZILLIUM, OrgType.MAIL),
		ZOHOBUGTRACKER(OrgType.ZOHOBUGTRACKER, OrgType.PROJECTS),
		ZECURE(OrgType.ZECURE,"zecuresorgzaid"),
		QNTRLMARKETPLACE(OrgType.QNTRLMARKETPLACE, OrgType.MARKETPLACE),
		MEMARKETPLACE(OrgType.MEMARKETPLACE, OrgType.MARKETPLACE),
		ZOHOPRM(OrgType.ZOHOPRM,"zohoprmsorgzaid"), 
		CONNECTCOMMUNITY(OrgType.CONNECTCOMMUNITY,"connectcommunitysorgzaid"),
		ACCOUNTANT(OrgType.ACCOUNTANT, OrgType.BOOKS),
		MECOMMUNITY(OrgType.MECOMMUNITY, "mecommunitysorgzaid"),
		MEAPlus(OrgType.MEAPLUS, "meaplussorgzaid"),
		MARKETINGAUTOMATION(OrgType.MARKETINGAUTOMATION, "marketingautomationsorgzaid"),
		ROOMWISE(OrgType.ROOMWISE, "roomwisesorgzaid"),
		INTERNALSORG(OrgType.INTERNALSORG, "internalsorgzaid"),
		ZOHOALM(OrgType.ZOHOALM, OrgType.INTERNALSORG),
		LEARN(OrgType.LEARN, OrgType.WIKI),
		ZOHOSTART(OrgType.ZOHOSTART, "zohostartsorgzaid"), 
		WEBPAGEANALYZER(OrgType.WEBPAGEANALYZER, "webpageanalyzersorgzaid"), 
		BIGINMARKETPLACE(OrgType.BIGINMARKETPLACE, OrgType.MARKETPLACE),
		COMPLYSORG(OrgType.COMPLYSORG,"complysorgzaid"),
		BFSI(OrgType.BFSI,"bfsisorgzaid"),
		SOCIALTOOLKIT(OrgType.SOCIALTOOLKIT,OrgType.SOCIAL),
		PAYOUT(OrgType.PAYOUT,"payoutsorgzaid"),
		BILLING(OrgType.BILLING, OrgType.BOOKS),
		DELTA(OrgType.DELTA, OrgType.INTERNALSORG),
		SAASLICENSE(OrgType.SAASLICENSE,"saaslicensesorgzaid"),
		ARAN(OrgType.ARAN,"aransorgzaid"),
		RIQLIVETRACKER(OrgType.RIQLIVETRACKER,"riqlivetrackersorgzaid"),
		/**
		 * LOADMETRICS points to WEBPAGEANALYZER, which holds a key string of its own. A target
		 * does not need to be declared earlier in this list, because the reference is to the
		 * OrgType enum.
		 */
		LOADMETRICS(OrgType.LOADMETRICS, OrgType.WEBPAGEANALYZER),
		KEPTO(OrgType.KEPTO,"keptosorgzaid"),
		DELIVCENTRAL(OrgType.DELIVCENTRAL,"delivcentralsorgzaid"),
		PROJECTSPLUS(OrgType.PROJECTSPLUS,"projectsplussorgzaid"),
		STOREAPI(OrgType.STOREAPI,OrgType.BOOKS),
		POSAPI(OrgType.POSAPI,OrgType.BOOKS),
		SOCIALLEADCHAIN(OrgType.SOCIALLEADCHAIN,OrgType.SOCIAL),
		ZOHOCLOUDBUILD(OrgType.ZOHOCLOUDBUILD, OrgType.INTERNALSORG),
		PLATFORMAI(OrgType.PLATFORMAI, "platformaisorgzaid"),
		QUALITYCONSOLE(OrgType.QUALITYCONSOLE, OrgType.INTERNALSORG),
		AALAM(OrgType.AALAM, OrgType.INTERNALSORG),
		SERVICEPLUS(OrgType.SERVICEPLUS,OrgType.CRMPLUS),
		ZBDAAS(OrgType.ZBDAAS,"zbdaassorgzaid"),
		/**
		 * The semicolon ends the constant list. The comma on the last entry is legal in Java, so a
		 * new constant can be appended above this line without editing the previous one.
		 */
		;

    }
}
