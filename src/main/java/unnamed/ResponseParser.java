/*
 * Contract: turn response bytes into an object, and build a request URL.
 */
package unnamed;

public interface ResponseParser 
{
    public Object parse(final byte[] response);
    public String buildUrl(final String baseurl);
}
