/*
 * Per bean-attribute state for RateImpl: the first-sighting minute and the last scaled value.
 */
package com.zoho.instrument.jmx;

class TimeHolder {
    long firstTime;
    double previousValue;
    TimeHolder(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setPrevTime(double value) {
        previousValue = value;
    }
}
