package dk.oblarel.dnature2.userdata;

import java.util.ArrayList;

/**
 * The check-ins read by UserDataHandler.getCheckInInfo: the POI ids and, at the same index, their
 * check-in dates.
 */
public class PoiCheckInInfo {
    public ArrayList<String> checkInDates;
    public ArrayList<Integer> poiIds;
}
