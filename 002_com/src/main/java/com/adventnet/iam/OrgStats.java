/*
 * Holds per-account counts read from one stats row: a ZAID string, password and passwordless
 * totals, and counters whose columns are prefixed FIRST_ and SECOND_ for several sign-in methods.
 * The map constructor hands the row to VO and then to initialize. initialize runs VO's initialize
 * first, then copies each column through the one-argument getInteger into its int field. Every
 * count otherwise has only a plain getter and setter.
 */
package com.adventnet.iam;

import java.util.Map;

public class OrgStats extends VO {
    
    /**
     * Cast straight from the ZAID column, so a value there that is not a String throws
     * ClassCastException.
     */
    private String zaid;
    /**
     * Thirteen counters, each mapped one-to-one to an upper-case column: passwordCount to
     * PASSWORD_COUNT, first_ScanQr to FIRST_SCANQR, second_GAuth to SECOND_GAUTH, and so on.
     */
    private int passwordCount, passwordlessCount, first_Push, first_TOTP, first_ScanQr, first_Bio, second_Push, second_TOTP, second_ScanQr, second_Bio, second_SMS, second_Yub, second_GAuth;
    
    /**
     * Leaves every counter at Java's int default of 0 and zaid at null until the setters are
     * called.
     */
    public OrgStats() {
    }
    
    public OrgStats(Map<String, Object> dataMap) {
        super(dataMap);
        initialize(dataMap);
    }

    @Override
    public void initialize(Map<String, Object> dataMap) {
        // VO's initialize runs before the fields are read, the reverse of the order
        // OrgDomain.initialize uses.
        super.initialize(dataMap);
        this.zaid = (String) dataMap.get("ZAID");
        // Uses the one-argument getInteger on the raw column value, so no explicit fallback is
        // passed, unlike the three-argument calls in OrgDomain.
        this.passwordCount = getInteger(dataMap.get("PASSWORD_COUNT"));
        this.passwordlessCount = getInteger(dataMap.get("PASSWORDLESS_COUNT"));
        this.first_Push = getInteger(dataMap.get("FIRST_PUSH"));
        this.first_TOTP = getInteger(dataMap.get("FIRST_TOTP"));
        this.first_ScanQr = getInteger(dataMap.get("FIRST_SCANQR"));
        this.first_Bio = getInteger(dataMap.get("FIRST_BIO"));
        this.second_Push = getInteger(dataMap.get("SECOND_PUSH"));
        this.second_TOTP = getInteger(dataMap.get("SECOND_TOTP"));
        this.second_ScanQr = getInteger(dataMap.get("SECOND_SCANQR"));
        this.second_Bio = getInteger(dataMap.get("SECOND_BIO"));
        this.second_SMS = getInteger(dataMap.get("SECOND_SMS"));
        this.second_Yub = getInteger(dataMap.get("SECOND_YUB"));
        this.second_GAuth = getInteger(dataMap.get("SECOND_GAUTH"));
    }

    public String getZaid() {
        return zaid;
    }

    public void setZaid(String zaid) {
        this.zaid = zaid;
    }

    public int getPasswordCount() {
        return passwordCount;
    }

    public void setPasswordCount(int passwordCount) {
        this.passwordCount = passwordCount;
    }

    public int getPasswordlessCount() {
      return passwordlessCount;
    }

    public void setPasswordlessCount(int passwordlessCount) {
        this.passwordlessCount = passwordlessCount;
    }

    public int getFirst_Push() {
        return first_Push;
    }

    public void setFirst_Push(int first_Push) {
        this.first_Push = first_Push;
    }

    public int getFirst_TOTP() {
        return first_TOTP;
    }

    public void setFirst_TOTP(int first_TOTP) {
        this.first_TOTP = first_TOTP;
    }

    public int getFirst_ScanQr() {
        return first_ScanQr;
    }

    public void setFirst_ScanQr(int first_ScanQr) {
        this.first_ScanQr = first_ScanQr;
    }

    public int getFirst_Bio() {
        return first_Bio;
    }

    public void setFirst_Bio(int first_Bio) {
        this.first_Bio = first_Bio;
    }

    public int getSecond_Push() {
        return second_Push;
    }

    public void setSecond_Push(int second_Push) {
        this.second_Push = second_Push;
    }

    public int getSecond_TOTP() {
        return second_TOTP;
    }

    public void setSecond_TOTP(int second_TOTP) {
        this.second_TOTP = second_TOTP;
    }

    public int getSecond_ScanQr() {
        return second_ScanQr;
    }

    public void setSecond_ScanQr(int second_ScanQr) {
        this.second_ScanQr = second_ScanQr;
    }

    public int getSecond_Bio() {
        return second_Bio;
    }

    public void setSecond_Bio(int second_Bio) {
        this.second_Bio = second_Bio;
    }

    public int getSecond_SMS() {
        return second_SMS;
    }

    public void setSecond_SMS(int second_SMS) {
        this.second_SMS = second_SMS;
    }

    public int getSecond_Yub() {
        return second_Yub;
    }

    public void setSecond_Yub(int second_Yub) {
        this.second_Yub = second_Yub;
    }

    public int getSecond_GAuth() {
        return second_GAuth;
    }

    public void setSecond_GAuth(int second_GAuth) {
        this.second_GAuth = second_GAuth;
    }
}
