package constants;

/**
 * Step order of the init sequence (type 21) run when the screen opens in SettingsPushActivity.
 * Loads the traffic-accident and other push settings, shows them, checks Play services and the
 * device ID (fetching one when missing), then loads the disaster and location settings. Without
 * network the device ID fetch is skipped.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum InitPhaseTable {
    START(0, 13),
    LOAD_TRAFFIC_ACCIDENT(13, 23),
    LOAD_OTHER_PUSH(23, 17),
    INIT_VIEW(17, 1),
    CHECK_GMS(1, 2),
    CHECK_DEVICE_ID(2, 25, 14),
    GET_ADVERTISING_ID(25, 3),
    GET_DEVICE_ID(3, 8, 14),
    LOAD_DISASTER(14, 15),
    LOAD_LOCATION(15, 8);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    InitPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    InitPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static InitPhaseTable of(int actionCode) {
        for (InitPhaseTable entry : values()) {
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
