package constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Step order of one SettingsPushActivity sequence, shared by the *PhaseTable classes: maps the
 * step just run (0 for the start of the sequence) to its {@link PhaseStep}.
 */
final class PhaseTable {

    private final Map<Integer, PhaseStep> steps = new HashMap<>();

    PhaseTable step(int actionCode, int nextPhase) {
        return step(actionCode, nextPhase, -1);
    }

    PhaseTable step(int actionCode, int nextPhase, int skipPhase) {
        steps.put(actionCode, new PhaseStep(nextPhase, skipPhase));
        return this;
    }

    /**
     * Steps 2, 25, 3, 4, 41 and 42: with no device ID, the advertising ID is read and a device ID
     * fetched; a stored system token is then registered with it (update) unless already
     * registered. Goes on to {@code then}.
     */
    PhaseTable deviceIdSteps(int then) {
        return step(2, 25, 4).step(25, 3).step(3, 4).step(4, 41, then).step(41, 42, then).step(42, then);
    }

    /**
     * Steps 40, 9 and 31: a location fix is taken only when location is on ({@code whenOff}
     * follows 40 otherwise, and {@code then} follows 9 when offline), then the setting is sent.
     * Goes on to {@code then}.
     */
    PhaseTable locationSteps(int whenOff, int then) {
        return step(40, 9, whenOff).step(9, 31, then).step(31, then);
    }

    /**
     * @throws IllegalArgumentException if the step is not part of this sequence
     */
    PhaseStep of(int actionCode) {
        PhaseStep step = steps.get(actionCode);
        if (step == null) {
            throw new IllegalArgumentException("No step after " + actionCode);
        }
        return step;
    }
}
