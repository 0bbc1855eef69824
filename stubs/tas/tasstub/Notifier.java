/*
 * TAS stand-in: pushes a change notification (type, name, XML element) to the logged-in clients.
 * Part of the TAS stand-in (see TasStandIn).
 */
package tasstub;

public interface Notifier
{
    void notify(int type, String name, String xml);
}
