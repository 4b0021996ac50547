package elveto.activity.controller;

import app.device.AddressInfo;

/**
 * Holds the listener through which LocationController reports a location fix.
 */
public interface ILocationController {

    interface LocationControllerListener {
        /** result: 0 fixed, 1 location settings need a resolution, -1 failed. */
        void onLocationResult(int result, AddressInfo address);
    }
}
