package app.billing;

public class DualCallback extends e.b.a.a.n {

    public final Callback failure;
    public final Callback success;

    public DualCallback(Callback failure, Callback success) {
        super();
        this.failure = failure;
        this.success = success;
    }

    /**
     * Calls failure when present, and passes temp on to d only when there is no success callback.
     */
    @Override
    public void b(e.b.a.a.m_2 temp) {
        if (failure != null) {
            failure.onResult();
        }
        if (success == null) {
            e.c.b.c.a.d(temp);
        }
    }

    /**
     * Always passes purchases to d, after calling success when present.
     */
    @Override
    public void c(e.b.a.a.m_2 purchases) {
        if (success != null) {
            success.onResult();
        }
        e.c.b.c.a.d(purchases);
    }
}
