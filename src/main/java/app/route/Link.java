package app.route;

/**
 * key() is what Line.equals compares between links. lineColor() is the line's colour (R.color),
 * textColor() its text colour and backgroundDrawable() its background drawable (R.drawable).
 */
public interface Link {
    String key();
    int lineColor();
    int textColor();
    int backgroundDrawable();
}
