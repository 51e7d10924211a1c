package unnamed;

/**
 * The list controller that an HttpFetcher works for.
 */
public interface FetchCallback {
}
