package constants;

/**
 * Step order of the current-location sequence (type 20) in SettingsPushActivity. Makes sure a
 * device ID exists and is registered, then gets a location fix when turning on and sends the
 * location setting. Turning off skips the Play services check and the fix.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum LocationPhaseTable {
    START(0, 1, 2),
    CHECK_GMS(1, 2),
    CHECK_DEVICE_ID(2, 25, 4),
    GET_ADVERTISING_ID(25, 3),
    GET_DEVICE_ID(3, 4),
    CHECK_SYSTEM_TOKEN(4, 41, 40),
    CHECK_REGISTERED(41, 42, 40),
    UPDATE_DEVICE_ID(42, 40),
    CHECK_USE_LOCATION(40, 9, 31),
    GET_LOCATION(9, 31),
    SEND_LOCATION(31, 8);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    LocationPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    LocationPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static LocationPhaseTable of(int actionCode) {
        for (LocationPhaseTable entry : values()) {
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
