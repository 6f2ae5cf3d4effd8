// Stand-in for the client app's open API answer listener.
package com.kwai.opensdk.sdk.openapi;

public interface b_2 {
    void onRespResult(com.kwai.opensdk.sdk.b.a.b_2 response);
}
