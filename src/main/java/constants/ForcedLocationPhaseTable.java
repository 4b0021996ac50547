package constants;

/**
 * Step order of the forced sequence (type 52) after a 401 while disaster push was being turned off
 * in SettingsPushActivity. A new device ID is fetched and registered and the location setting is
 * sent again; disaster push stays off. Ends with the settings-lost notice.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum ForcedLocationPhaseTable {
    START(0, 2),
    CHECK_DEVICE_ID(2, 25, 4),
    GET_ADVERTISING_ID(25, 3),
    GET_DEVICE_ID(3, 4),
    CHECK_SYSTEM_TOKEN(4, 41, 40),
    CHECK_REGISTERED(41, 42, 40),
    UPDATE_DEVICE_ID(42, 40),
    CHECK_USE_LOCATION(40, 9, 53),
    GET_LOCATION(9, 31, 53),
    SEND_LOCATION(31, 53);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    ForcedLocationPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    ForcedLocationPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static ForcedLocationPhaseTable of(int actionCode) {
        for (ForcedLocationPhaseTable entry : values()) {
            if (entry.actionCode == actionCode) {
                return entry;
            }
        }
        throw new IllegalArgumentException("No step after " + actionCode);
    }

    public int nextPhase() {
        return nextPhase;
    }

    /**
     * @return the step that replaces the next one when it is skipped; -1 where none is skipped
     */
    public int skipPhase() {
        return skipPhase;
    }
}
