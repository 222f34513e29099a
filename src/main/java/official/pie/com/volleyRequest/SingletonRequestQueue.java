package official.pie.com.volleyRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue.
 */
public class SingletonRequestQueue {
    private static SingletonRequestQueue instance;
    private RequestQueue requestQueue;

    private SingletonRequestQueue() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return route(originalUrl);
            }
        })));
        requestQueue.start();
    }

    public static synchronized SingletonRequestQueue getInstance() {
        if (instance == null) {
            instance = new SingletonRequestQueue();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    /**
     * The setting: when the system property "pie.server" holds a base address (for example
     * http://127.0.0.1:8080), a URL is sent there with its path and query kept. Unset, the URL
     * stays as it is.
     */
    public static String route(String url) {
        String server = System.getProperty("pie.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
