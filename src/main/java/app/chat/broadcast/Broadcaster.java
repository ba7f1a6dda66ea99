/*
 * Holds a LocalBroadcastManager handed in by the caller and defines no methods.
 */
package app.chat.broadcast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Broadcaster {

    public final LocalBroadcastManager broadcastManager;

    public Broadcaster(LocalBroadcastManager manager) {
        this.broadcastManager = manager;
    }
}
