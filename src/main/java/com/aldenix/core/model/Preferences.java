/*
 * Holds process-wide switches for optional tooling, plus the app's version name and code, and one
 * static slot through which the rest of the program shares a single instance. Someone builds an
 * instance with the constructor and publishes it with setPreferences; getInstance and
 * getPreferences then both return that same object.
 */
package com.aldenix.core.model;

public class Preferences {
    /**
     * Shared slot read by getInstance and getPreferences; it stays null until setPreferences runs,
     * so readers called earlier get null.
     */
    private static Preferences preferences;

    private boolean fabric;
    private boolean debug;
    private boolean stetho;
    private boolean stethoForRealm;
    private boolean customIp;
    private String versionName;
    private int versionCode;

    /**
     * Only fills the fields; the new object is not published to the static slot, so getInstance
     * does not see it until it is passed to setPreferences.
     */
    public Preferences(boolean fabric, boolean debug, boolean stetho, boolean stethoForRealm,
                       boolean customIp, String versionName, int versionCode) {
        this.fabric = fabric;
        this.debug = debug;
        this.stetho = stetho;
        this.stethoForRealm = stethoForRealm;
        this.customIp = customIp;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public static Preferences getInstance() {
        return getPreferences();
    }

    public static Preferences getPreferences() {
        return preferences;
    }

    /**
     * Replaces the shared instance for all later readers; passing null empties the slot again.
     */
    public static void setPreferences(Preferences preferences) {
        Preferences.preferences = preferences;
    }

    public boolean isFabric() {
        return fabric;
    }

    public void setFabric(boolean fabric) {
        this.fabric = fabric;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isStetho() {
        return stetho;
    }

    public void setStetho(boolean stetho) {
        this.stetho = stetho;
    }

    public boolean isStethoForRealm() {
        return stethoForRealm;
    }

    public void setStethoForRealm(boolean stethoForRealm) {
        this.stethoForRealm = stethoForRealm;
    }

    public boolean isCustomIp() {
        return customIp;
    }

    public void setCustomIp(boolean customIp) {
        this.customIp = customIp;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
