package device;

/**
 * A background device job, as reported to BaseActivity's onJobComplete / onJobError hooks.
 * Nothing reads a job's content (the hooks pass null on), so it has no members.
 */
public class DeviceJob {
}
