// Stands in for the MSA OAID SDK's result listener. A plain stand-in for this app's host.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
