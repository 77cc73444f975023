/*
 * Stand-in for the carrier one-click sign-in SDK (com.g.gysdk, aar only, not served): the result of
 * pre-login (masked number of this phone's SIM and the carrier's service terms).
 */
package com.g.gysdk;

public class GyPreloginResult {
    final String number;
    final String maskedNumber;
    final String operatorName;
    private final String privacyName;
    private final String privacyUrl;

    GyPreloginResult(String number, String maskedNumber, String operatorName, String privacyName, String privacyUrl) {
        this.number = number;
        this.maskedNumber = maskedNumber;
        this.operatorName = operatorName;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
