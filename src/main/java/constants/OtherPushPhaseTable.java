package constants;

/**
 * Step order of the other (announcement) push sequence (type 24) in SettingsPushActivity. Turning
 * on checks Play services before the setting is stored; turning off stores it at once.
 * Each entry maps the step just run to the step that follows it, and, for a check step, to the
 * step taken when the check finds nothing to do.
 */
public enum OtherPushPhaseTable {
    START(0, 1, 5),
    CHECK_GMS(1, 5),
    SEND_SETTINGS(5, 8);

    private final int actionCode;
    private final int nextPhase;
    private final int skipPhase;

    OtherPushPhaseTable(int actionCode, int nextPhase) {
        this(actionCode, nextPhase, -1);
    }

    OtherPushPhaseTable(int actionCode, int nextPhase, int skipPhase) {
        this.actionCode = actionCode;
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    /**
     * @param actionCode the step just run (0 for the start of the sequence)
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    public static OtherPushPhaseTable of(int actionCode) {
        for (OtherPushPhaseTable entry : values()) {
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
