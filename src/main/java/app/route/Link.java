package app.route;

/**
 * key() is what Line.equals compares between links. stations() is the line's colour (R.color),
 * colorResource() its text colour and count() its background drawable (R.drawable).
 */
public interface Link {
    String key();
    int stations();
    int colorResource();
    int count();
}
