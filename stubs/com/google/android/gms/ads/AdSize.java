// Stand-in for Google Mobile Ads SDK 19.x (play-services-ads): AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize("320x50_mb");

    private final String format;

    private AdSize(String format) {
        this.format = format;
    }

    @Override
    public String toString() {
        return format;
    }
}
