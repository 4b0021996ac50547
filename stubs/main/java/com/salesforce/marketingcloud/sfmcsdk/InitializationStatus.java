package com.salesforce.marketingcloud.sfmcsdk;

/**
 * Stand-in for the push SDK, which no registry serves: the outcome of SFMCSdk.configure,
 * 1 when the push module started and -1 when it did not.
 */
public final class InitializationStatus {
    private final int status;

    InitializationStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
