/*
 * Callbacks shared by every ad type: error, show, close and click.
 */
package com.example.strategy.ad.callback;

public interface AdListener {
    void onError(int errCode, String message, String adNetworkErr);

    void onShow();

    void onClose();

    void onClick();
}
