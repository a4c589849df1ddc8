// Stand-in for Google's ads SDK, which no registry here serves: there is no ad service.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
