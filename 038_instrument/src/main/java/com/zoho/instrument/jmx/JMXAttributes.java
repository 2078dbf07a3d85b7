/*
 * Holds a name, an ObjectName pattern built from the domain string and the names of the attributes
 * to read.
 */
package com.zoho.instrument.jmx;

import java.util.Arrays;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * A named set of MBean attributes to collect from every MBean the domain pattern matches.
 */
public class JMXAttributes {

	String name;
	private ObjectName domainName;
	private String[] attributes;

	public JMXAttributes(String name, String domain, String[] attributes) throws MalformedObjectNameException {
		this.name = name;
		// A string that is not a valid ObjectName makes the constructor throw
		// MalformedObjectNameException.
		this.domainName = new ObjectName(domain);
		this.attributes = attributes;
	}

	public ObjectName getDomainName() {
		return domainName;
	}

	public String[] getAttributes() {
		return attributes;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the name decides equality and hash, so two sets with the same name but different
		// domains or attributes are equal.
		return obj instanceof JMXAttributes && ((JMXAttributes) obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name + " " + domainName + " " + Arrays.toString(attributes);
	}
}
