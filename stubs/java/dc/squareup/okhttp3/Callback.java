package dc.squareup.okhttp3;

import java.io.IOException;

/**
 * Stand-in for DCloud's copy of OkHttp's Callback.
 */
public interface Callback {

    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
