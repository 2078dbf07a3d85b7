package com.adventnet.iam;

/**
 * A listener that a service registers for the events of the accounts server: its id and the
 * statement pattern (resource types and operations) of the events it receives.
 */
public class Listener extends VO {

	private static final long serialVersionUID = 1L;

	private final String listenerID;
	private final String statementPattern;

	public Listener(String listenerID, String statementPattern) {
		this.listenerID = listenerID;
		this.statementPattern = statementPattern;
	}

	public String getListenerID() {
		return listenerID;
	}

	public String getStatementPattern() {
		return statementPattern;
	}
}
