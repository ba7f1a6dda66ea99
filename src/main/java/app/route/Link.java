package app.route;

/**
 * key() is what Line.equals compares between links.
 */
public interface Link {
    String key();
    int stations();
    int colorResource();
    int count();
}
