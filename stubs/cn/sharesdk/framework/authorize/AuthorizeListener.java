// Stand-in for the framework's callback of one authorization.
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
    void onComplete(Bundle values);

    void onError(Throwable throwable);

    void onCancel();
}
