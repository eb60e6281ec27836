/*
 * A location: two float coordinates and a place description.
 */
package com.meltalia.duanqu.data;

public class LocationInfo {
    /**
     * A float keeps about seven significant digits, so a longitude near 116 degrees is held only
     * to about 0.00001 degree.
     */
    private float longitude;
    private float latitude;
    private String currentLocation;

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }
}
