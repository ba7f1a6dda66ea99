package app.chat.broadcast;

/**
 * Only keeps the manager it is given.
 */
public class Broadcaster {

    public final d.r.a.a manager;

    public Broadcaster(d.r.a.a manager) {
        this.manager = manager;
    }
}
