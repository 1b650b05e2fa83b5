// Stand-in for the vivo ad SDK's location (see VivoAdManager).
package com.vivo.mobilead.model;

public class VLocation {
    public final double lng;
    public final double lat;

    public VLocation(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }
}
