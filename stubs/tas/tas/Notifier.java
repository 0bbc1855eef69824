package tas;

/**
 * TAS stand-in: pushes a change notification (type, name, XML element) to the logged-in clients.
 */
public interface Notifier
{
    void notify(int type, String name, String xml);
}
