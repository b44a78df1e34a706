package tv.miroro.record.api;

/**
 * Where the record screens' requests and H5 pages go: the app's API base (system property
 * "miroro.api.base"), the same host the record API (net.ApiConfig) starts at.
 */
public class ApiConfig {

    public static String BASE_URL = com.jalvebex.miroro.parser.ApiClient.baseUrl;
    public static String baseUrl = BASE_URL;
    public static String apiUrl = BASE_URL + "api/";
}
