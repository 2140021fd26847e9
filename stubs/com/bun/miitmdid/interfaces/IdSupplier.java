// Stands in for the MSA OAID SDK's id supplier. A plain stand-in for this app's host.
package com.bun.miitmdid.interfaces;

/**
 * Only getOAID here; the MSA SDK's IdSupplier also offers isSupported, getVAID and getAAID.
 */
public interface IdSupplier {
    String getOAID();
}
