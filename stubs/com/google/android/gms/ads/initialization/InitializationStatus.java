// Stand-in for Google Mobile Ads' InitializationStatus: the type of the completion callback's
// argument; AndroidLauncher reads none of it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
