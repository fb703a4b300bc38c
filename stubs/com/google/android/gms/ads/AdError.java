// Stand-in for Google Mobile Ads, which no registry here serves: the error an ad reports when it
// can't be shown.
package com.google.android.gms.ads;

public class AdError {
}
