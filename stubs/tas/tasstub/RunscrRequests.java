/*
 * runscr requests of the TAS stand-in (see TasStandIn): 7 query disconnected tests. The stand-in
 * runs no tests, so none are disconnected: 200 "OK".
 */
package tasstub;

public final class RunscrRequests
{
    private RunscrRequests()
    {
    }

    public static void register(TasStandIn tas)
    {
        tas.register("runscr", 7, (session, req) -> new TasStandIn.Reply(200, "OK", null));
    }
}
