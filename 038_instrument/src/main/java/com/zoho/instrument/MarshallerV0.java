package com.zoho.instrument;

import org.msgpack.type.MapValue;

/**
 * Reads maps written without a VERSION entry. They share the envelope of version 1; the readers of
 * MarshallerV1 decode the fields that version 0 compressed (tracker data reads its own VERSION).
 */
class MarshallerV0 {

	static Object unmarshall(MapValue mapValue) throws Exception {
		return MarshallerV1.unmarshall(mapValue);
	}
}
