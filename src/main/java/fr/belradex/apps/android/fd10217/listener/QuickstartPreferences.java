/*
 * Holds two public string constants, each equal to its camel-case name, for use as keys.
 */
package fr.belradex.apps.android.fd10217.listener;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
