// Stand-in for the persistence framework's sequence generator contract (outside code that no
// registry serves): a named sequence of values that the program's generators implement.
package com.adventnet.db.persistence;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.PersistenceException;

public interface SequenceGenerator {

	void init(String name) throws PersistenceException;

	Object nextValue();

	Object currentValue();

	/**
	 * Moves the sequence on to the given value.
	 */
	Object setValue(Object value) throws DataAccessException;

	void cleanup() throws PersistenceException;

	void remove() throws PersistenceException;

	void renameTo(String newName) throws PersistenceException;
}
