/*
 * Contract for running a request against a RequestService with a RequestCallback and returning an
 * untyped result.
 */
package app.adfree;

public interface RequestRunner {
    Object run(RequestService service, RequestCallback callback);
}
