/*
 * Static lookups for beacon data: every beacon, the actions attached to one beacon through its
 * IBeaconId column, and a single call action by Id. Each is handed to a getDbHandler helper.
 */
package dk.oblarel.dnature2.handlers;

import dk.oblarel.dnature2.models.IBeacon;
import dk.oblarel.dnature2.models.IBeaconAction;
import dk.oblarel.dnature2.models.IBeaconCallAction;

import java.util.List;

public abstract class IBeaconHandler extends BaseHandler {

    private final static String TAG = IBeaconHandler.class.getSimpleName();

    public static List<IBeacon> getAllIBeacon() {
        return getDbHandler().getAll(IBeacon.class);
    }

    public static List<IBeaconAction> getIBeaconActionByIBeaconId(int id) {
        return getDbHandler().getListById("IBeaconId", id, IBeaconAction.class);
    }

    public static IBeaconCallAction getIBeaconCallActionById(int id) {
        return getDbHandler().getById("Id", id, IBeaconCallAction.class);
    }
}
