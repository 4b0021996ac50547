package constants;

/**
 * Step order of SettingsPushActivity's traffic-accident push sequence (type 18). Turning on checks
 * Play services and the login state before the setting is stored; turning off skips straight to
 * storing it.
 */
public final class TrafficAccidentPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 1, 5)
            .step(1, 10)
            .step(10, 11, 5)
            .step(11, 5)
            .step(5, 8);

    private TrafficAccidentPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
