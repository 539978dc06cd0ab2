// Part of the backend stand-in (see Backend): one endpoint c/a of the app's backend.
package standin;

public interface Handler {
    /** Returns the reply's data (any Gson-serialisable value, or null for ""); throws Refusal for rcode 1. */
    Object handle(Req r);
}
