package com.taldalio.CricketLiveLine;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The tests' own scores API on 127.0.0.1:80 (scores.example in stubs/hosts): one status and body for every path. */
class ScoresApi {
    static String sample(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/scores-api/api/app", name)), "UTF-8");
    }

    /** Answers each path with the status and body, or where the body is null, the sample file that the path names. */
    static HttpServer serve(final int status, final String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes = (body != null ? body : sample(path.substring(path.lastIndexOf('/') + 1))).getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
