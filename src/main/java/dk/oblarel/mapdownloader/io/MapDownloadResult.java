/*
 * Immutable pair of an outcome code, RESULT_OK or RESULT_FAILED, and the map it concerns, passed
 * to observers by DownloadTilesTask and UnZipper.
 */
package dk.oblarel.mapdownloader.io;

import dk.oblarel.mapdownloader.MapInformation;

public class MapDownloadResult {
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAILED = 2;

    private final int mResult;
    private final MapInformation mMapInfo;

    public MapInformation getMapInformation() {
        return mMapInfo;
    }

    public int getResult() {
        return mResult;
    }

    public MapDownloadResult(int result, MapInformation aMapInfo) {
        mResult = result;
        mMapInfo = aMapInfo;
    }
}
