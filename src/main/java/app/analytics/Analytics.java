package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * One shared error reporter for classes that have no Context at hand. Exceptions and custom keys
 * go to Firebase Crashlytics.
 */
public class Analytics {

    private static Analytics instance;

    public final FirebaseCrashlytics reporter;

    private Analytics(FirebaseCrashlytics reporter) {
        this.reporter = reporter;
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics(FirebaseCrashlytics.getInstance());
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        reporter.recordException(throwable);
    }
}
