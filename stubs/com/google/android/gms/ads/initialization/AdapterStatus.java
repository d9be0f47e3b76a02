// Stand-in for the AdMob SDK's AdapterStatus: the state of one mediation adapter.
package com.google.android.gms.ads.initialization;

/**
 * Lacks getInitializationState and getLatency.
 */
public interface AdapterStatus {
    String getDescription();
}
