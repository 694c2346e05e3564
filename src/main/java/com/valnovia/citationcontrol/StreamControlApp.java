/*
 * Stores the user's consent and onboarding flags as booleans in one private SharedPreferences
 * file, always through the shared getFlag and setFlag pair. Each getter reads straight from
 * storage, so a value set in one screen is seen by the next read anywhere in the app. The
 * update-check flag is the exception: it lives in a field and starts false each time the process
 * starts. The update link comes from a string resource.
 */
package com.valnovia.citationcontrol;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Keeps the user's choices: the accepted licence and privacy statement, which info pages were
 * opened, and the test mode, in SharedPreferences. Each setter returns the result of commit().
 * Whether the update check is done is kept in memory only, so it runs once per run of the app.
 */
public class StreamControlApp extends Application {

    /**
     * Every flag lives in this one preferences file. Renaming the file or a key below makes stored
     * values unreadable, and they fall back to false.
     */
    private static final String PREFERENCES = "stream_control";
    private static final String LICENSE_AGREEMENT_ACCEPTED = "license_agreement_accepted";
    private static final String PRIVACY_STATEMENT_ACCEPTED = "privacy_statement_accepted";
    private static final String INFO_ACTIVITY_OPENED = "info_activity_opened";
    private static final String CREATE_GROUPS_OPENED = "create_groups_opened";
    private static final String XIAOWEI_SETUP_OPENED = "xiaowei_setup_opened";
    private static final String TEST_MODE = "test_mode";

    /**
     * Not persisted, so it is false again after every process restart.
     */
    private boolean mUpdateChecked = false;

    /**
     * Reads with a default of false, so on a first run every consent reads as not given and every
     * page as not opened.
     */
    private boolean getFlag(String key) {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns true only when the value
     * reached storage; the public setters pass that result on unchanged.
     */
    private boolean setFlag(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit();
        return editor.putBoolean(key, value).commit();
    }

    public boolean isLicenseAgreementAccepted() {
        return getFlag(LICENSE_AGREEMENT_ACCEPTED);
    }

    public boolean setLicenseAgreementAccepted(boolean accepted) {
        return setFlag(LICENSE_AGREEMENT_ACCEPTED, accepted);
    }

    public boolean isPrivacyStatementAccepted() {
        return getFlag(PRIVACY_STATEMENT_ACCEPTED);
    }

    public boolean setPrivacyStatementAccepted(boolean accepted) {
        return setFlag(PRIVACY_STATEMENT_ACCEPTED, accepted);
    }

    public boolean wasInfoActivityOpened() {
        return getFlag(INFO_ACTIVITY_OPENED);
    }

    public boolean setInfoActivityOpened(boolean opened) {
        return setFlag(INFO_ACTIVITY_OPENED, opened);
    }

    public boolean wasCreateGroupsOpened() {
        return getFlag(CREATE_GROUPS_OPENED);
    }

    public boolean setCreateGroupsOpened(boolean opened) {
        return setFlag(CREATE_GROUPS_OPENED, opened);
    }

    public boolean wasXiaoweiSetupOpened() {
        return getFlag(XIAOWEI_SETUP_OPENED);
    }

    public boolean setXiaoweiSetupOpened(boolean opened) {
        return setFlag(XIAOWEI_SETUP_OPENED, opened);
    }

    public boolean isTestMode() {
        return getFlag(TEST_MODE);
    }

    public boolean setTestMode(boolean testMode) {
        return setFlag(TEST_MODE, testMode);
    }

    /**
     * Reflects only calls to setUpdateChecked made since this process started.
     */
    public boolean getUpdateChecked() {
        return mUpdateChecked;
    }

    public void setUpdateChecked(boolean updateChecked) {
        mUpdateChecked = updateChecked;
    }

    /**
     * Read from resources on each call, so it follows the current locale's string.
     */
    public String getUpdateLink() {
        return getString(R.string.update_link);
    }
}
