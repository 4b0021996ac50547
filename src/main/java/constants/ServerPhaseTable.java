package constants;

/**
 * Step order of the recovery sequences (types 50 and 54) after the server answered 401 in
 * SettingsPushActivity. The device ID was discarded: a new one is fetched and registered, the
 * disaster and location settings that are on are sent again, and the sequence ends by telling the
 * user the settings kept on the server were lost.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum ServerPhaseTable {
    START(0, 2),
    CHECK_DEVICE_ID(2, 25, 4),
    GET_ADVERTISING_ID(25, 3),
    GET_DEVICE_ID(3, 4),
    CHECK_SYSTEM_TOKEN(4, 41, 39),
    CHECK_REGISTERED(41, 42, 39),
    UPDATE_DEVICE_ID(42, 39),
    CHECK_DISASTER(39, 30, 40),
    SEND_DISASTER(30, 40),
    CHECK_USE_LOCATION(40, 9, 53),
    GET_LOCATION(9, 31, 53),
    SEND_LOCATION(31, 53);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    ServerPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    ServerPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static ServerPhaseTable of(int actionCode) {
        for (ServerPhaseTable entry : values()) {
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
