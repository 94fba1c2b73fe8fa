// Replacement for the weather service that the app calls (http://api.openweathermap.org/data/2.5/...),
// which is not reachable here. A small HTTP server on 127.0.0.1 that answers the app's two requests,
// computing every value from the request (coordinates, date, count, units); nothing is canned. The
// JVM's http proxy is pointed at it, so the app's URLs stay as written and arrive here absolute.
//   /data/2.5/find?lat=..&lon=..&cnt=1            current weather in kelvin and m/s; the name is the
//                                                  nearest city of the app's assets/cityresults.txt
//   /data/2.5/forecast/daily?lat=..&lon=..&cnt=N&units=metric|imperial   N days from today
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherService {
    private static final long DAY = 86400;

    private final HttpServer server;
    private final List<String[]> cities = new ArrayList<>();
    /** The path of every request answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private WeatherService(String cityFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(cityFile), StandardCharsets.UTF_8)) {
            String[] split = line.split("\\|");
            if (split.length == 4) cities.add(split);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service and points this JVM's http proxy at it. */
    public static WeatherService start(String cityFile) throws IOException {
        WeatherService service = new WeatherService(cityFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String body = null;
        int status = 200;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            // The cnt parameter is ignored on find and exactly one entry always comes back, where
            // the real service returns up to cnt cities around the point.
            if (path.equals("/data/2.5/find")) body = find(lat, lon);
            else if (path.equals("/data/2.5/forecast/daily"))
                body = daily(lat, lon, Integer.parseInt(query.get("cnt")), query.get("units"));
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"message\":\"" + e + "\"}";
        }
        if (body == null) {
            status = 404;
            body = "{\"message\":\"not found\"}";
        }
        requests.add(path);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String find(double lat, double lon) {
        long now = System.currentTimeMillis() / 1000;
        Day d = new Day(lat, lon, now / DAY);
        return String.format(Locale.US, "{\"list\":[{\"name\":\"%s\",\"coord\":{\"lat\":%.4f,\"lon\":%.4f},"
                + "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"humidity\":%d},"
                + "\"wind\":{\"speed\":%.1f,\"deg\":%d},\"weather\":[%s]}]}",
                nearestCity(lat, lon), lat, lon, d.temp + 273.15, d.min + 273.15, d.max + 273.15,
                d.humidity, d.speed, d.deg, d.weather(isDay(lon, now)));
    }

    private String daily(double lat, double lon, int cnt, String units) {
        // Any units other than imperial, including none, gives Celsius and m/s here; the real
        // service gives kelvin when units is absent.
        boolean imperial = "imperial".equals(units);
        long today = System.currentTimeMillis() / 1000 / DAY;
        StringBuilder sb = new StringBuilder("{\"list\":[");
        // cnt has no upper bound here, while the real daily forecast gives at most 16 days; zero
        // or a negative cnt gives an empty list.
        for (int i = 0; i < cnt; i++) {
            Day d = new Day(lat, lon, today + i);
            if (i > 0) sb.append(',');
            sb.append(String.format(Locale.US, "{\"dt\":%d,\"temp\":{\"min\":%.2f,\"max\":%.2f},"
                    + "\"humidity\":%d,\"speed\":%.2f,\"deg\":%d,\"weather\":[%s]}",
                    (today + i) * DAY + DAY / 2, imperial ? d.min * 9 / 5 + 32 : d.min,
                    imperial ? d.max * 9 / 5 + 32 : d.max, d.humidity,
                    imperial ? d.speed * 2.23694 : d.speed, d.deg, d.weather(true)));
        }
        return sb.append("]}").toString();
    }

    private static boolean isDay(double lon, long seconds) {
        double solarHour = ((seconds % DAY) / 3600.0 + lon / 15 + 24) % 24;
        return solarHour >= 6 && solarHour < 18;
    }

    private String nearestCity(double lat, double lon) {
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (String[] city : cities) {
            double dLat = Double.parseDouble(city[2]) - lat;
            double dLon = (Double.parseDouble(city[3]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city[0];
            }
        }
        return best;
    }

    /** One day's weather at a point, in Celsius and m/s, from latitude, longitude and the day number. */
    private static final class Day {
        final double temp, min, max, speed;
        final int humidity, deg;

        Day(double lat, double lon, long day) {
            double season = Math.sin(2 * Math.PI * (day % 365 - 80) / 365.0) * lat / 90;
            temp = 27 - 0.45 * Math.abs(lat) + 12 * season + 3 * Math.sin(lon + day);
            min = temp - 3 - Math.abs(Math.cos(lat + day)) * 3;
            max = temp + 3 + Math.abs(Math.sin(lon - day)) * 3;
            humidity = 35 + (int) (Math.abs(Math.sin(lat * lon + day)) * 60);
            speed = 1 + Math.abs(Math.cos(lat + lon + day)) * 9;
            deg = (int) (((lon * 7 + lat * 3 + day * 37) % 360 + 360) % 360);
        }

        String weather(boolean daytime) {
            String description = "clear sky", code = "01";
            if (humidity >= 90) { description = temp <= 0 ? "snow" : "thunderstorm"; code = temp <= 0 ? "13" : "11"; }
            else if (humidity >= 80) { description = temp <= 0 ? "light snow" : "light rain"; code = temp <= 0 ? "13" : "10"; }
            else if (humidity >= 70) { description = "mist"; code = "50"; }
            else if (humidity >= 60) { description = "overcast clouds"; code = "04"; }
            else if (humidity >= 50) { description = "few clouds"; code = "02"; }
            // Each entry carries only description and icon, where the real service also gives the
            // condition id and main group.
            return "{\"description\":\"" + description + "\",\"icon\":\"" + code + (daytime ? "d" : "n") + "\"}";
        }
    }
}
