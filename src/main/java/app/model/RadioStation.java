/*
 * A plain mutable record, filled from resources by MainActivity and handed to StationDatabase.
 */
package app.model;

// one row of the stations table; iconId and urlAddressId are resource ids
public class RadioStation {
    public String stationName;
    public int iconId;
    public float rating;
    public int urlAddressId;
}
