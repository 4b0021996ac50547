package constants;

/**
 * Step order of the disaster push sequence (type 19) in SettingsPushActivity. Makes sure a device
 * ID exists and is registered with the current system token, then sends the disaster setting (on
 * or off). Turning off skips the Play services check.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum DisasterPhaseTable {
    START(0, 1, 2),
    CHECK_GMS(1, 2),
    CHECK_DEVICE_ID(2, 25, 4),
    GET_ADVERTISING_ID(25, 3),
    GET_DEVICE_ID(3, 4),
    CHECK_SYSTEM_TOKEN(4, 41, 30),
    CHECK_REGISTERED(41, 42, 30),
    UPDATE_DEVICE_ID(42, 30),
    SEND_DISASTER(30, 8);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    DisasterPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    DisasterPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static DisasterPhaseTable of(int actionCode) {
        for (DisasterPhaseTable entry : values()) {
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
