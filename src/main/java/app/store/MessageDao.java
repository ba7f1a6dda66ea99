/*
 * Declares no methods; MessageDaoImpl implements it and defines its own.
 */
package app.store;

public interface MessageDao {
}
