package com.meltalia.duanqu.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.meltalia.duanqu.data.LocationInfo;

import java.io.IOException;
import java.util.List;

/**
 * Position and address from the platform: the serving cell's base station position (reported
 * by CDMA networks) and the system Geocoder.
 */
public final class LocationResolver {

    private final Context context;

    public LocationResolver(Context context) {
        this.context = context;
    }

    /**
     * The address line of a position given as decimal degrees, "" when none is known.
     */
    public final String reverseGeocode(String latitude, String longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(Double.parseDouble(latitude),
                    Double.parseDouble(longitude), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | RuntimeException e) {
        }
        return "";
    }

    /**
     * The position of the serving base station; null when the network reports none.
     */
    public final LocationInfo locateByCell(TelephonyManager telephonyManager) {
        CellLocation cell;
        try {
            cell = telephonyManager.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
        if (!(cell instanceof CdmaCellLocation)) {
            return null;
        }
        CdmaCellLocation cdma = (CdmaCellLocation) cell;
        if (cdma.getBaseStationLatitude() == CdmaCellLocation.INVALID_LAT_LONG
                || cdma.getBaseStationLongitude() == CdmaCellLocation.INVALID_LAT_LONG) {
            return null;
        }
        // The base station position is given in units of 0.25 seconds of arc.
        LocationInfo info = new LocationInfo();
        info.setLatitude(cdma.getBaseStationLatitude() / 14400f);
        info.setLongitude(cdma.getBaseStationLongitude() / 14400f);
        info.setCurrentLocation(reverseGeocode("" + info.getLatitude(), "" + info.getLongitude()));
        return info;
    }
}
