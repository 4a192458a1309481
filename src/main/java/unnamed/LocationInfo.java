/*
 * Plain holder for one location fix: place names, coordinates and nearby points of interest.
 */
package unnamed;

import com.baidu.location.Poi;

import java.util.List;

public class LocationInfo {

    public String city;
    public String district;
    public String address;
    public double latitude;
    public double longitude;
    public List<Poi> poiList;

}
