package constants;

/**
 * Step order of SettingsPushActivity's init sequence (type 21) run when the screen opens. Loads
 * the traffic-accident and other push settings, shows them, checks Play services and the device ID
 * (fetching one when missing), then loads the disaster and location settings. Without network the
 * device ID fetch is skipped.
 */
public final class InitPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 13)
            .step(13, 23)
            .step(23, 17)
            .step(17, 1)
            .step(1, 2)
            .step(2, 25, 14)
            .step(25, 3)
            .step(3, 8, 14)
            .step(14, 15)
            .step(15, 8);

    private InitPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
