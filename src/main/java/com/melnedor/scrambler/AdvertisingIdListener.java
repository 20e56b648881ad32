/*
 * Callback through which AdvertisingIdClient info is handed to a listener.
 */
package com.melnedor.scrambler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingIdListener {
    void onAdvertisingIdLoaded(AdvertisingIdClient.Info advertisingIdInfo);
}
