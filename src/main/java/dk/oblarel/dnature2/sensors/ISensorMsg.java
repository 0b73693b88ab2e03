/*
 * Handler contract for sensor Messages: one callback each for kill, register and unregister, plus
 * a check whether a client is attached.
 */
package dk.oblarel.dnature2.sensors;

import android.os.Message;

/**
 * Message-handler-interface.
 */
public interface ISensorMsg {

    void handleKillSelf(final Message msg);

    void handleRegister(final Message msg);

    void handleUnRegister(final Message msg);

    boolean isClientAttached();
}
