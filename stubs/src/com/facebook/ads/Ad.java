// Stand-in for Facebook Audience Network (com.facebook.ads): an ad unit. No ad ever fills.
package com.facebook.ads;

/**
 * Empty here; the library's Ad declares loadAd, destroy and getPlacementId.
 */
public interface Ad {
}
