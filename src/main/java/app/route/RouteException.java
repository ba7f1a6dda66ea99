/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package app.route;

public class RouteException extends RuntimeException {
    public RouteException(String message) {
        super(message);
    }
}
