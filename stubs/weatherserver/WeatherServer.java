// Stand-in for the OpenWeatherMap current-weather server (api.openweathermap.org, not served here).
// On 127.0.0.1 it answers GET /data/2.5/weather?lat=..&lon=..&lang=.. with the weather of the place
// nearest to lat/lon among the places of a JSON file (name, lat, lon, main, description, icon,
// temp in Kelvin, sunrise and sunset in seconds). lang is accepted and not used.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer {
    private final JSONArray places;
    private final HttpServer server;

    /** Reads the places and starts serving on a free port of 127.0.0.1. */
    public WeatherServer(File placesFile) throws IOException, JSONException {
        places = new JSONArray(
                new String(Files.readAllBytes(placesFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    // No appid is required here; the real service answers 401 to requests without
                    // a valid API key.
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    body = weatherFor(Double.parseDouble(query.get("lat")),
                            Double.parseDouble(query.get("lon"))).toString();
                } catch (RuntimeException | JSONException e) {
                    code = 400;
                    body = "{\"cod\":\"400\",\"message\":\"bad lat/lon\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    /** For example "http://127.0.0.1:40123", for the app's watch_weather_server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The answer for the place nearest to lat/lon (smallest haversine term). */
    private JSONObject weatherFor(double lat, double lon) throws JSONException {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = Math.toRadians(p.getDouble("lat") - lat);
            double dLon = Math.toRadians(p.getDouble("lon") - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLon / 2), 2)
                    * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getDouble("lat")));
            if (h < best) {
                best = h;
                nearest = p;
            }
        }
        JSONObject weather = new JSONObject()
                .put("main", nearest.getString("main"))
                .put("description", nearest.getString("description"))
                .put("icon", nearest.getString("icon"));
        // The body holds only weather, main.temp, sys sunrise and sunset, and name; the real reply
        // also carries fields such as coord, wind, dt and cod.
        return new JSONObject()
                .put("weather", new JSONArray().put(weather))
                .put("main", new JSONObject().put("temp", nearest.getDouble("temp")))
                .put("sys", new JSONObject()
                        .put("sunrise", nearest.getLong("sunrise"))
                        .put("sunset", nearest.getLong("sunset")))
                .put("name", nearest.getString("name"));
    }
}
