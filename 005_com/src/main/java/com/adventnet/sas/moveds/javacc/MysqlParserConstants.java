package com.adventnet.sas.moveds.javacc;

/**
 * Token literal values and constants.
 */
public interface MysqlParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int COMMENT = 1;
  /** RegularExpression Id. */
  int OPEN_BRAC = 5;
  /** RegularExpression Id. */
  int CLOSE_BRAC = 6;
  /** RegularExpression Id. */
  int CREATE = 9;
  /** RegularExpression Id. */
  int DEFINER = 10;
  /** RegularExpression Id. */
  int TRIGGER = 11;
  /** RegularExpression Id. */
  int INSERT = 12;
  /** RegularExpression Id. */
  int IGNORE = 13;
  /** RegularExpression Id. */
  int INTO = 14;
  /** RegularExpression Id. */
  int FROM = 15;
  /** RegularExpression Id. */
  int LOW_PRIORITY = 16;
  /** RegularExpression Id. */
  int HIGH_PRIORITY = 17;
  /** RegularExpression Id. */
  int DELAYED = 18;
  /** RegularExpression Id. */
  int ALTER = 19;
  /** RegularExpression Id. */
  int DROP = 20;
  /** RegularExpression Id. */
  int TABLE = 21;
  /** RegularExpression Id. */
  int IF = 22;
  /** RegularExpression Id. */
  int NOT = 23;
  /** RegularExpression Id. */
  int EXISTS = 24;
  /** RegularExpression Id. */
  int INDEX = 25;
  /** RegularExpression Id. */
  int UNIQUE = 26;
  /** RegularExpression Id. */
  int FULLTEXT = 27;
  /** RegularExpression Id. */
  int SPATIAL = 28;
  /** RegularExpression Id. */
  int ON = 29;
  /** RegularExpression Id. */
  int DELETE = 30;
  /** RegularExpression Id. */
  int TRUNCATE = 31;
  /** RegularExpression Id. */
  int UPDATE = 32;
  /** RegularExpression Id. */
  int RENAME = 33;
  /** RegularExpression Id. */
  int TO = 34;
  /** RegularExpression Id. */
  int QUOTE = 35;
  /** RegularExpression Id. */
  int DOUBLE_QUOTE = 36;
  /** RegularExpression Id. */
  int BACK_QUOTE = 37;
  /** RegularExpression Id. */
  int QUOTED_LITRAL = 38;
  /** RegularExpression Id. */
  int DOUBLE_QUOTED_LITRAL = 39;
  /** RegularExpression Id. */
  int BACK_QUOTED_LITRAL = 40;
  /** RegularExpression Id. */
  int NUMBER = 41;
  /** RegularExpression Id. */
  int STRING = 42;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<COMMENT>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"(\"",
    "\")\"",
    "\",\"",
    "\"=\"",
    "\"create\"",
    "\"definer\"",
    "\"trigger\"",
    "\"insert\"",
    "\"ignore\"",
    "\"into\"",
    "\"from\"",
    "\"low_priority\"",
    "\"high_priority\"",
    "\"delayed\"",
    "\"alter\"",
    "\"drop\"",
    "\"table\"",
    "\"if\"",
    "\"not\"",
    "\"exists\"",
    "\"index\"",
    "\"unique\"",
    "\"fulltext\"",
    "\"spatial\"",
    "\"on\"",
    "\"delete\"",
    "\"truncate\"",
    "\"update\"",
    "\"rename\"",
    "\"to\"",
    "\"\\\'\"",
    "\"\\\"\"",
    "\"`\"",
    "<QUOTED_LITRAL>",
    "<DOUBLE_QUOTED_LITRAL>",
    "<BACK_QUOTED_LITRAL>",
    "<NUMBER>",
    "<STRING>",
    "\"-\"",
    "\"+\"",
    "\"*\"",
    "\"%\"",
    "\"@\"",
    "\"!\"",
    "\"#\"",
    "\"^\"",
    "\"&\"",
    "\"_\"",
    "\":\"",
    "\"~\"",
    "\"|\"",
    "\".\"",
    "\"?\"",
    "\"<\"",
    "\">\"",
    "\"[\"",
    "\"]\"",
    "\"{\"",
    "\"}\"",
    "<token of kind 64>",
    "\";\"",
  };

}
