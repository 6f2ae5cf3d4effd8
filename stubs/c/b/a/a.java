// Stand-in for the client app's login callback.
package c.b.a;

public interface a {
    void onSuccess(c.b.a.c.b_2 response);

    void onFailed(String error, int resultCode, String errorMsg);

    void onCancel();
}
