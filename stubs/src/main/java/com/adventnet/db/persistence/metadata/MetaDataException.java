// Stand-in for the persistence framework's metadata failure (outside code that no registry
// serves): a table's definition could not be read.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {

	public MetaDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
