// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.core.api;

public class ATAdInfo {
    /** The network id every placeholder ad reports. */
    public static final int NETWORK_FIRM_ID = 8;

    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The value is fixed here, while the SDK's ATAdInfo gives the id of the network that filled.
     */
    public int getNetworkFirmId() {
        return NETWORK_FIRM_ID;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", networkFirmId=" + NETWORK_FIRM_ID + "}";
    }
}
