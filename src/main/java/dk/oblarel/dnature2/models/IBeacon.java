/*
 * Beacons compare equal by UUID, major and minor, not by row id.
 */
package dk.oblarel.dnature2.models;

/**
 * Simple class for model of table
 */
public class IBeacon extends dk.oblarel.dnature2.db.models.IBeacon {
    @Override
    public boolean equals(Object o) {
        if (o instanceof IBeacon) {
            IBeacon obj = (IBeacon) o;

            // A null UUID on this object throws NullPointerException.
            return getUUID().equals(obj.getUUID()) &&
                    getMajor() == obj.getMajor() &&
                    getMinor() == obj.getMinor();
        }

        return false;
    }
}
