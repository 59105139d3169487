/*
 * Holds the server base URL in a mutable static field. useTestServer changes only this field, so
 * RetrofitClient.reset must run afterwards for Retrofit to use the new value.
 */
package com.seltalix.kuaidilaiye.retrofit;

public class ApiConfig {

    public static String baseUrl = "https://app.example/";

    public static void useTestServer(boolean test) {
        if (test) {
            baseUrl = "https://203.0.113.10:8080/";
        } else {
            baseUrl = "https://app.example/";
        }
    }
}
