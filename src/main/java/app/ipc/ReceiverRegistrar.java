package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

/**
 * Utility for registering broadcast receivers.
 *
 * <p>Where the platform supports receiver flags, receivers are registered with the
 * {@link Context#RECEIVER_EXPORTED} flag.
 */
public final class ReceiverRegistrar extends ContextCompat {
  @Deprecated
  @ResultIgnorabilityUnspecified
  public static Intent registerReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter) {
    // Older platforms take no flags argument, so the two-argument overload is used there. Newer
    // ones get RECEIVER_EXPORTED, so broadcasts from other apps also reach the receiver.
    if (PlatformVersion.isAtLeastT()) {
      return context.registerReceiver(
          receiver,
          filter,
          PlatformVersion.isAtLeastT() ? Context.RECEIVER_EXPORTED : 0);
    } else {
      return context.registerReceiver(receiver, filter);
    }
  }
}
