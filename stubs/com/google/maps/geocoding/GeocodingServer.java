/*
 * Stand-in for Google's Geocoding web API (a service this machine can't reach): a small HTTP
 * server on 127.0.0.1 answering GET .../geocode/json?address=... and ?latlng=LAT,LNG in the
 * API's JSON from a small address table. An address is found when every word asked for is in
 * it; a position gives the nearest address within 2 km. ./run and the tests start it on the port
 * of the app's geocoding_url setting; runs at the same time on this machine share the port
 * (SO_REUSEPORT), each answering alike.
 */
package com.google.maps.geocoding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class GeocodingServer {
    private static final Object[][] ADDRESSES = {
            {"10 Downing Street, London SW1A 2AA, UK", 51.50344, -0.12770},
            {"221B Baker Street, London NW1 6XE, UK", 51.52377, -0.15845},
            {"Piccadilly Circus, London W1J 9HS, UK", 51.50998, -0.13372},
            {"Tower Bridge Road, London SE1 2UP, UK", 51.50546, -0.07535},
            {"Broad Street, Oxford OX1 3BD, UK", 51.75446, -1.25652},
    };
    private static ServerSocketChannel server;

    /** Starts the server on the port of this URL, once a process. */
    public static synchronized void start(String url) throws IOException {
        if (server != null) {
            return;
        }
        server = ServerSocketChannel.open();
        server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
        server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
        server.bind(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()));
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept().socket()) {
                    answer(client);
                } catch (IOException e) {
                    // the client went away: serve the next one
                }
            }
        }, "geocoding stand-in");
        serving.setDaemon(true);
        serving.start();
    }

    private static void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine(); // GET /path?query HTTP/1.1
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        String address = null;
        String latlng = null;
        String query = request == null ? null : URI.create(request.split(" ")[1]).getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("address")) {
                address = value;
            } else if (kv[0].equals("latlng")) {
                latlng = value;
            }
        }
        Object[] found = address != null ? byAddress(address) : latlng != null ? byPosition(latlng) : null;
        String body = found == null ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
                : String.format(Locale.US, "{\"results\":[{\"address_components\":[],\"formatted_address\":\"%s\","
                        + "\"geometry\":{\"location\":{\"lat\":%.5f,\"lng\":%.5f},\"location_type\":\"ROOFTOP\"}}],"
                        + "\"status\":\"OK\"}", found[0], found[1], found[2]);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String[] words(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim().split(" ");
    }

    private static Object[] byAddress(String address) {
        for (Object[] a : ADDRESSES) {
            if (Arrays.asList(words((String) a[0])).containsAll(Arrays.asList(words(address)))) {
                return a;
            }
        }
        return null;
    }

    private static Object[] byPosition(String latlng) {
        String[] p = latlng.split(",");
        double lat = Double.parseDouble(p[0]);
        double lng = Double.parseDouble(p[1]);
        Object[] nearest = null;
        double best = 2000;
        for (Object[] a : ADDRESSES) {
            double d = metres(lat, lng, (Double) a[1], (Double) a[2]);
            if (d < best) {
                best = d;
                nearest = a;
            }
        }
        return nearest;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
