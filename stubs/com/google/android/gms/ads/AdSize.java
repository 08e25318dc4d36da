// Stand-in for the ad service's banner size, which is not served here. Only the members that
// MainActivity uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
