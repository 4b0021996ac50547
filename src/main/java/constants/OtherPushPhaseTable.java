package constants;

/**
 * Step order of SettingsPushActivity's other (announcement) push sequence (type 24). Turning on
 * checks Play services before the setting is stored; turning off stores it at once.
 */
public final class OtherPushPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 1, 5)
            .step(1, 5)
            .step(5, 8);

    private OtherPushPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
