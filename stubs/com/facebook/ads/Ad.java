// Stand-in for the ad service's SDK: no ad network is reached here. See README.
package com.facebook.ads;

public interface Ad {
}
