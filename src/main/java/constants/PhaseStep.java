package constants;

/**
 * One entry of a SettingsPushActivity phase table: the step that follows a step, and the step
 * taken instead when a check step finds nothing to do (-1 where nothing is skipped).
 */
public final class PhaseStep {

    private final int nextPhase;
    private final int skipPhase;

    PhaseStep(int nextPhase, int skipPhase) {
        this.nextPhase = nextPhase;
        this.skipPhase = skipPhase;
    }

    public int nextPhase() {
        return nextPhase;
    }

    public int skipPhase() {
        return skipPhase;
    }
}
