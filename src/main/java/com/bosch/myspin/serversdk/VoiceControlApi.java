package com.bosch.myspin.serversdk;

/**
 * This class represents the voice control API of the mySPIN server.
 */
public abstract class VoiceControlApi {

    /**
     *  Registers a voice control listener with the API.
     *  @param listener the new listener to register
     */
    public abstract void addListener(MySpinServerSDK.VoiceControlListener listener);

    /**
     *  Un-Registers a voice control listener from the API.
     *  @param listener the listener to un-register
     */
    public abstract void removeListener(MySpinServerSDK.VoiceControlListener listener);

    /**
     *  This method is used to indicate whether a voice control session is active or not.
     *  @return true if a voice control session is currently active
     */
    public abstract boolean isActive();

    /**
     * Sets the voice control support status.
     * @param supportStatus the current voice control support status
     */
    public abstract void setSupportStatus(int supportStatus);

    /**
     * Sets the voice control status.
     * @param status the new voice control status
     */
    public abstract void setStatus(int status);

    /**
     * Ensures correct translation of the voice control status values to strings.
     * @param status the voice control status value
     * @return string representation of the voice control status
     */
    static String statusName(int status) {
        // Unmapped values fall through to the default branch, which appends the raw number so a
        // value of 7 reads "[UNKNOWN CONSTRAINT] 7".
        String statusName;
        switch (status) {
            // The numbers 0 to 4 are the wire values of the voice control status; a new status
            // needs a case here or it is logged as unknown.
            case 0: statusName = "[VOICECONTROL_STATUS_UNAVAILABLE]"; break;
            case 1: statusName = "[VOICECONTROL_STATUS_IDLE]"; break;
            case 2: statusName = "[VOICECONTROL_STATUS_START_REQUESTED]"; break;
            case 3: statusName = "[VOICECONTROL_STATUS_START_RECORDING]"; break;
            case 4: statusName = "[VOICECONTROL_STATUS_END_REQUESTED]"; break;
            default: statusName = "[UNKNOWN CONSTRAINT] "+status; break;
        }
        return statusName;
    }

    /**
     * Ensures correct translation of the voice control session constraint values to strings.
     * @param constraint the session constraint value
     * @return string representation of the session constraint
     */
    static String sessionConstraintName(int constraint) {
        // Cases are listed out of numeric order; each value from 0 to 3 still maps to exactly one
        // name, and anything else gets the raw number appended.
        String constraintName;
        switch (constraint) {
            case 0: constraintName = "[VOICECONTROL_SESSION_CONSTRAINT_NONE]"; break;
            case 3: constraintName = "[VOICECONTROL_SESSION_CONSTRAINT_SCOTIMEOUT]"; break;
            case 2: constraintName = "[VOICECONTROL_SESSION_CONSTRAINT_ALREADYACTIVE]"; break;
            case 1: constraintName = "[VOICECONTROL_SESSION_CONSTRAINT_NOHFP]"; break;
            default: constraintName = "[UNKNOWN CONSTRAINT] "+constraint; break;
        }
        return constraintName;
    }

    /**
     * Ensures correct translation of the voice control support status values to strings.
     * @param supportStatus the support status value
     * @return string representation of the support status
     */
    static String supportStatusName(int supportStatus) {
        // The support status values run 0 to 2; without a case a value is only shown with the raw
        // number, such as "[UNKNOWN STATE] 5".
        String supportName;
        switch (supportStatus) {
            case 2: supportName = "[VOICECONTROL_SUPPORT_STATUS_FULLSCO]"; break;
            case 0: supportName = "[VOICECONTROL_SUPPORT_STATUS_NOTSUPPORTED]"; break;
            case 1: supportName = "[VOICECONTROL_SUPPORT_STATUS_VIRTUALCALLONLY]"; break;
            // This is the last branch, so leaving out the break does not fall through into another
            // case.
            default: supportName = "[UNKNOWN STATE] "+supportStatus;
        }
        return supportName;
    }

    /**
     * Ensures correct translation of the voice control support constraint values to strings.
     * @param constraint the support constraint value
     * @return string representation of the support constraint
     */
    static String supportConstraintName(int constraint) {
        // Only 0 and 1 are known support constraints; other values keep their number in the
        // returned text.
        String constraintName;
        switch (constraint) {
            case 0: constraintName = "[VOICECONTROL_SUPPORT_CONSTRAINT_NONE]"; break;
            case 1: constraintName = "[VOICECONTROL_SUPPORT_CONSTRAINT_MICANDSPEAKER]"; break;
            default: constraintName = "[UNKNOWN CONSTRAINT] "+constraint; break;
        }
        return constraintName;
    }

    /**
     * The states are only declared here; their order carries no meaning in the shown code.
     */
    enum VoiceControlState {
        STATE_INITIALIZED,
        STATE_DEINITIALIZED,
        STATE_SERVICE_CONNECTED,
        STATE_UNAVAILABLE,
        STATE_IDLE,
        STATE_REQUESTING,
        STATE_REQUESTED,
        STATE_REQUEST_GRANTED,
        STATE_SCO,
        STATE_ACTIVE,
        STATE_RESIGNING
    }
}
