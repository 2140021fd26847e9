// Stands in for the Umeng common SDK's OAID listener. A plain stand-in for this app's host.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
