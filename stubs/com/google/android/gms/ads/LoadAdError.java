// Stand-in for Google Mobile Ads' LoadAdError: the type the load callbacks' failure names; the
// stand-in loads never fail.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
