// Stands in for the Meiqia customer-service SDK's init callback. A plain stand-in for this app's host.
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
