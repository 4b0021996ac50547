package constants;

/**
 * Step order of SettingsPushActivity's forced sequence (type 52) after a 401 while disaster push
 * was being turned off. A new device ID is fetched and registered and the location setting is sent
 * again; disaster push stays off. Ends with the settings-lost notice.
 */
public final class ForcedLocationPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 2)
            .deviceIdSteps(40)
            .locationSteps(53, 53);

    private ForcedLocationPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
