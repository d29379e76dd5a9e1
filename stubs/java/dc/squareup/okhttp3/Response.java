package dc.squareup.okhttp3;

import okhttp3.ResponseBody;

/**
 * Stand-in for DCloud's copy of OkHttp's Response: wraps the real okhttp3 response.
 */
public class Response {

    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public ResponseBody body() {
        return response.body();
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
