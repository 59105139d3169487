package com.seltalix.kuaidilaiye.retrofit;

public class ApiConfig {

    public static String baseUrl = "http://app.example/";

    public static void useTestServer(boolean test) {
        if (test) {
            baseUrl = "http://203.0.113.10:8080/";
        } else {
            baseUrl = "http://app.example/";
        }
    }
}
