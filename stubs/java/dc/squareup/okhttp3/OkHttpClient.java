package dc.squareup.okhttp3;

/**
 * Stand-in for DCloud's own copy of OkHttp, which is not served: hands each call on to the real
 * okhttp3 client. Only the members that the app calls are here.
 */
public class OkHttpClient {

    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
