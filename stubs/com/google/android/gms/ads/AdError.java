// Stand-in for Google Mobile Ads' AdError: the type FullScreenContentCallback's failure names; the
// stand-in ads never fail.
package com.google.android.gms.ads;

public class AdError {
}
