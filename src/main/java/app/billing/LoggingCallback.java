package app.billing;

/**
 * Overrides only c; b keeps the inherited behaviour.
 */
public class LoggingCallback extends e.b.a.a.n {

    public LoggingCallback() {
    }

    @Override
    public void c(e.b.a.a.m_2 purchases) {
        e.c.b.c.a.d(purchases);
    }
}
