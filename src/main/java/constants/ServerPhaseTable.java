package constants;

/**
 * Step order of SettingsPushActivity's recovery sequences (types 50 and 54) after the server
 * answered 401. The device ID was discarded: a new one is fetched and registered, the disaster and
 * location settings that are on are sent again, and the sequence ends by telling the user the
 * settings kept on the server were lost.
 */
public final class ServerPhaseTable {

    private static final PhaseTable TABLE = new PhaseTable()
            .step(0, 2)
            .deviceIdSteps(39)
            .step(39, 30, 40)
            .step(30, 40)
            .locationSteps(53, 53);

    private ServerPhaseTable() {
    }

    public static PhaseStep of(int actionCode) {
        return TABLE.of(actionCode);
    }
}
