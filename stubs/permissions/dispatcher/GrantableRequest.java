// Stand-in for the permissions dispatcher library's pending request.
package permissions.dispatcher;

public interface GrantableRequest {

    void proceed();

    void cancel();

    void grant();
}
