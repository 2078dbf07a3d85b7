package com.zoho.instrument.transport;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransportPropUtil {

	/**
	 * The properties in the text form of Properties.store, read back with Properties.load.
	 */
	public static String getPropertyAsString(Properties prop, Logger logger) throws IOException {
		StringWriter writer = new StringWriter();
		try {
			prop.store(writer, null);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Exception while writing the properties", e); //No I18N
			throw e;
		}
		return writer.toString();
	}
}
