/*
 * Immutable event holding one city name, readable through getCity.
 */
package com.pelbelia.common.event;

public class LocationCityEvent {

    private final String mCity;

    public LocationCityEvent(String city) {
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }
}
