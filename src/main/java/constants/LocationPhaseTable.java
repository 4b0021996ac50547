package constants;

/**
 * Step order of SettingsPushActivity's current-location sequence (type 20). Makes sure a device ID
 * exists and is registered, then gets a location fix when turning on and sends the location
 * setting. Turning off skips the Play services check and the fix.
 */
public final class LocationPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 1, 2)
            .step(1, 2)
            .deviceIdSteps(40)
            .locationSteps(31, 8);

    private LocationPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
