// Stand-in for the Play Install Referrer client's answer (see InstallReferrerClient): none is given on this machine.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;
    private final long clickSeconds, installSeconds;

    ReferrerDetails(String referrer, long clickSeconds, long installSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installSeconds = installSeconds;
    }

    public String getInstallReferrer() {
        return referrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installSeconds;
    }
}
