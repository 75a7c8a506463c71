// Plain stand-in for the mobile ads AdSize: a banner size constant.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
