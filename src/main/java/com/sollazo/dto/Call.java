/*
 * Mutable record of one call: its ids, local and remote contact, state and state text, hold, mute
 * and speaker flags, and last status code. All setters are chainable. The two SIP-number getters
 * run the stored contact strings through one regex helper, which extracts the user part.
 */
package com.sollazo.dto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Call {
    private int id;
    private String callId;
    private String localContact;
    private String remoteContact;
    private String state;
    private String stateText;
    private boolean held;
    private boolean muted;
    private boolean speaker;

    /** Последний SIP-статус вызова. */
    private String lastStatusCode;

    public int getId() { return id; }
    public Call setId(int id) { this.id = id; return this; }

    public String getCallId() { return callId; }
    public Call setCallId(String callId) { this.callId = callId; return this; }

    public String getLocalContact() { return localContact; }
    public Call setLocalContact(String localContact) { this.localContact = localContact; return this; }

    public String getRemoteContact() { return remoteContact; }

    /**
     * Returns "" when the remote contact has no "<sip:" part.
     */
    public String getRemoteSipNumber() {
        return parseRemoteContact(getRemoteContact());
    }

    public String getLocalSipNumber() {
        return parseRemoteContact(getLocalContact());
    }

    /**
     * Group 1 takes everything after "<sip:" up to the first "@". For "\"Bob\"
     * <sip:1001@host:5060>" this gives "1001". "sip:1001@host", which has no "<", gives "".
     * "<sip:1001>", which has no "@", gives "1001>". The contact must not be null, because
     * Pattern.matcher rejects null input.
     */
    private String parseRemoteContact(String remoteContact) {
        // Паттерн для извлечения номера из <sip:номер@хост:порт>
        Pattern pattern = Pattern.compile("<sip:([^@]+)");
        // The pattern is compiled again on every call.
        Matcher matcher = pattern.matcher(remoteContact);

        if (matcher.find()) {
            String originalNumber = matcher.group(1);
            if (originalNumber != null) {
                return originalNumber;
            }
        }

        return "";
    }

    public Call setRemoteContact(String remoteContact) { this.remoteContact = remoteContact; return this; }

    public String getState() { return state; }
    public Call setState(String state) { this.state = state; return this; }

    public String getStateText() { return stateText; }
    public Call setStateText(String stateText) { this.stateText = stateText; return this; }

    public boolean isHeld() { return held; }
    public Call setHeld(boolean held) { this.held = held; return this; }

    public boolean isMuted() { return muted; }
    public Call setMuted(boolean muted) { this.muted = muted; return this; }

    public boolean isSpeaker() { return speaker; }
    public Call setSpeaker(boolean speaker) { this.speaker = speaker; return this; }

    public String getLastStatusCode() { return lastStatusCode; }
    public Call setLastStatusCode(String lastStatusCode) { this.lastStatusCode = lastStatusCode; return this; }
}
