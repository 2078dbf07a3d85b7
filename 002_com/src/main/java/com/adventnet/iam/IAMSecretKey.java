package com.adventnet.iam;

import java.util.Map;

/**
 * A secret key that the accounts server keeps under a label, with the key it replaced (values
 * made before the change still decrypt with it), its algorithm and length. It is built from the
 * column map that ProtoToZliteUtil.toIAMSecretKeyMap fills (KEY_LABEL, SECRET_KEY,
 * PREVIOUS_SECRET_KEY, VALIDITY_PERIOD, KEY_ALGORITHM, KEY_LENGTH, EXPIRY_TIME, CREATED_TIME).
 */
public class IAMSecretKey extends VO {

	private static final long serialVersionUID = 1L;

	private String keyLabel = null;
	private byte[] secretKey = null;
	private byte[] previousSecretKey = null;
	private String keyAlgorithm = null;
	private int keyLength = -1;
	private long expiryTime = -1;

	public IAMSecretKey(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.keyLabel = getString(map.get("KEY_LABEL"));
		this.secretKey = (byte[]) map.get("SECRET_KEY");
		this.previousSecretKey = (byte[]) map.get("PREVIOUS_SECRET_KEY");
		this.keyAlgorithm = getString(map.get("KEY_ALGORITHM"));
		this.keyLength = getInteger(map, "KEY_LENGTH", -1);
		this.expiryTime = getLong(map, "EXPIRY_TIME", -1);
		super.initialize(map);
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public byte[] getSecretKey() {
		return secretKey;
	}

	public byte[] getPreviousSecretKey() {
		return previousSecretKey;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public long getExpiryTime() {
		return expiryTime;
	}
}
