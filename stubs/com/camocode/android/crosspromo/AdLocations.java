// Stand-in for the cross-promotion library's ad placements.
package com.camocode.android.crosspromo;

/** Places where promoted apps are listed. */
public enum AdLocations {
    offerwall
}
