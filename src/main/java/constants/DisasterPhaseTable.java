package constants;

/**
 * Step order of SettingsPushActivity's disaster push sequence (type 19). Makes sure a device ID
 * exists and is registered, then sends the disaster setting (on or off). Turning off skips the
 * Play services check.
 */
public final class DisasterPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 1, 2)
            .step(1, 2)
            .deviceIdSteps(30)
            .step(30, 8);

    private DisasterPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
