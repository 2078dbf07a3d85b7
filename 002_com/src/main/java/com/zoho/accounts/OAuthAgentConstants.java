package com.zoho.accounts;

/**
 * The constants that the OAuth agents and the server share.
 */
public class OAuthAgentConstants {

	private OAuthAgentConstants() {
	}

	/**
	 * The platform of a mobile device, stored by its ordinal.
	 */
	public enum MobileDevicesType {
		IOS(0), ANDROID(1), WINDOWS(2), LINUX(3), MAC(4), NONE(5);

		private final int deviceOrdinal;

		MobileDevicesType(int deviceOrdinal) {
			this.deviceOrdinal = deviceOrdinal;
		}

		public int getDeviceOrdinal() {
			return deviceOrdinal;
		}

		/** The type of that ordinal; NONE for an unknown one. */
		public static MobileDevicesType getDeviceType(int deviceType) {
			for(MobileDevicesType type : values()) {
				if(type.deviceOrdinal == deviceType) {
					return type;
				}
			}
			return NONE;
		}

		/** The type of that name, in any case; NONE for an unknown one. */
		public static MobileDevicesType getDeviceType(String deviceName) {
			if(deviceName != null) {
				for(MobileDevicesType type : values()) {
					if(type.name().equalsIgnoreCase(deviceName)) {
						return type;
					}
				}
			}
			return NONE;
		}
	}
}
