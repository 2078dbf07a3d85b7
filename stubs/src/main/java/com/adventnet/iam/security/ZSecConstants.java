/*
 * Stand-in for the security filter library's constants (com.adventnet.iam.security), which no
 * registry serves: the features for which the filter asks the provider whether an origin is
 * trusted.
 */
package com.adventnet.iam.security;

public class ZSecConstants {

    public enum TRUSTED_FEATURES {
        IFRAME(1), CORS(2);

        public final int value;

        TRUSTED_FEATURES(int value) {
            this.value = value;
        }
    }
}
