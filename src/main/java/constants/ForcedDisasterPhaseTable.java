package constants;

/**
 * Step order of SettingsPushActivity's forced sequence (type 51) after a 401 while location was
 * being turned off. A new device ID is fetched and registered and the disaster setting is sent
 * again; location stays off. Ends with the settings-lost notice.
 */
public final class ForcedDisasterPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 2)
            .deviceIdSteps(39)
            .step(39, 30, 53)
            .step(30, 53);

    private ForcedDisasterPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
