// Stands in for the three weather services the app talks to (WDT, AccuWeather, WSI), which can't be
// had here: a small HTTP server on 127.0.0.1 that computes, per request, the forecasts, city searches
// and radar pictures of the places in stubs/data/weather-cities.json.
package weatherstub;

import com.sun.net.httpserver.HttpExchange;

import stubserver.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The weather stand-in. Point the app's settings at it: wdt.endpoint = getWdtEndpoint(),
 * accuweather.endpoint = getAccuWeatherEndpoint(), wsi.endpoint = getWsiEndpoint().
 * <ul>
 * <li>GET /wdt?latitude=..&amp;longitude=.. : the WDT document (units, location, current, hourly,
 * daily; imperial units) of the known place nearest to the coordinates.</li>
 * <li>GET /accuweather/search?q=name : the places whose name contains q, as
 * [{key, city, adminArea, postalCode, countryCode, latitude, longitude}].</li>
 * <li>GET /accuweather/forecast?key=.. (or ?latitude=..&amp;longitude=..) : {key, city, adminArea,
 * countryCode, current{icon, text, temperature, realFeel, humidity, wind{direction, ..}}, daily[5]},
 * every measure as {imperial, metric}.</li>
 * <li>GET /wsi/search?q=name : [{cityName, stateName, countryCode}].</li>
 * <li>GET /wsi/forecast?city=..&amp;state=..&amp;country=.. (or ?latitude=..&amp;longitude=..) : {cityName,
 * stateName, countryCode, iconCode, wx, tempF, tempC, feelsLikeF, feelsLikeC, humidity,
 * windDirection, windMph, windKph, daily[7]}.</li>
 * <li>GET /wsi/radar?latitude=..&amp;longitude=..&amp;zoom=..&amp;layer=radar|traffic : a 256x256 PNG map.</li>
 * </ul>
 * The weather follows from the place's climate in the data file and the current time: each
 * day's sky comes in turn from the place's list, temperatures go from the day's low at 5 am to its
 * high at 5 pm local time. Unknown paths or places answer 404, missing parameters 400.
 */
public class WeatherStubServer extends LoopbackServer {
    /** The data file, relative to the project folder. */
    public static final String DEFAULT_DATA_FILE = "stubs/data/weather-cities.json";

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;
    private static final int MAP_SIZE = 256;

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private JSONObject conditions;
    private final List<JSONObject> cities = new ArrayList<>();

    /**
     * Reads the data file and starts serving on a free port of 127.0.0.1.
     */
    @Override
    public synchronized void start() throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DEFAULT_DATA_FILE).toPath()), StandardCharsets.UTF_8));
            conditions = data.getJSONObject("conditions");
            JSONArray list = data.getJSONArray("cities");
            cities.clear();
            for (int i = 0; i < list.length(); i++) {
                cities.add(list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("Invalid weather data " + DEFAULT_DATA_FILE, e);
        }
        super.start();
    }

    public String getWdtEndpoint() {
        return getBaseUrl() + "/wdt";
    }

    public String getAccuWeatherEndpoint() {
        return getBaseUrl() + "/accuweather";
    }

    public String getWsiEndpoint() {
        return getBaseUrl() + "/wsi";
    }

    /**
     * The paths and queries asked for so far, oldest first.
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    //===============================================================
    //=== Requests
    //===============================================================

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        // This stub checks no API key or other credential and ignores every parameter not read
        // below. AccuWeather's service refuses a request without a valid key.
        Map<String, String> params = parsePairs(query);
        long now = System.currentTimeMillis();
        try {
            switch (path) {
                case "/wdt":
                    send(exchange, 200, "application/json", wdt(nearest(params), now).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/accuweather/search":
                    send(exchange, 200, "application/json", accuSearch(search(params)).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/accuweather/forecast":
                    JSONObject accuCity = params.containsKey("key") ? byKey(params.get("key")) : nearest(params);
                    send(exchange, 200, "application/json", accu(accuCity, now).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/wsi/search":
                    send(exchange, 200, "application/json", wsiSearch(search(params)).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/wsi/forecast":
                    JSONObject wsiCity = params.containsKey("city") ? byName(params) : nearest(params);
                    send(exchange, 200, "application/json", wsi(wsiCity, now).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/wsi/radar":
                    send(exchange, 200, "image/png", radar(params, now));
                    return;
                default:
                    throw new StubException(404, "No such service: " + path);
            }
        } catch (StubException e) {
            send(exchange, e.status, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static double number(Map<String, String> params, String name) throws StubException {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new StubException(400, "Missing " + name);
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new StubException(400, "Invalid " + name + ": " + value);
        }
    }

    //===============================================================
    //=== Places
    //===============================================================

    private JSONObject nearest(Map<String, String> params) throws StubException, JSONException {
        double latitude = number(params, "latitude");
        double longitude = number(params, "longitude");
        // Coordinates far from every listed place still get the nearest place's weather, and only
        // an empty place list gives 404. A real forecast service reports the weather at the
        // coordinates asked for.
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JSONObject city : cities) {
            double dLat = city.getDouble("latitude") - latitude;
            double dLon = (city.getDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        if (best == null) {
            throw new StubException(404, "No places");
        }
        return best;
    }

    private JSONObject byKey(String key) throws StubException, JSONException {
        for (JSONObject city : cities) {
            if (city.getString("key").equals(key)) {
                return city;
            }
        }
        throw new StubException(404, "No place with key " + key);
    }

    /**
     * The place of that name (and, when given, state and country).
     */
    private JSONObject byName(Map<String, String> params) throws StubException, JSONException {
        String name = params.get("city");
        String state = params.get("state");
        String country = params.get("country");
        for (JSONObject city : cities) {
            if (city.getString("city").equalsIgnoreCase(name)
                    && (state == null || state.isEmpty() || state.equalsIgnoreCase(wsiState(city)))
                    && (country == null || country.isEmpty() || country.equalsIgnoreCase(city.getString("country")))) {
                return city;
            }
        }
        throw new StubException(404, "No place named " + name);
    }

    private List<JSONObject> search(Map<String, String> params) throws StubException, JSONException {
        String query = params.get("q");
        if (query == null || query.trim().isEmpty()) {
            throw new StubException(400, "Missing q");
        }
        query = query.trim().toLowerCase(Locale.US);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject city : cities) {
            if (city.getString("city").toLowerCase(Locale.US).contains(query)) {
                found.add(city);
            }
        }
        return found;
    }

    private static String wsiState(JSONObject city) throws JSONException {
        return "US".equals(city.getString("country")) ? city.getString("region") : "";
    }

    //===============================================================
    //=== Weather
    //===============================================================

    /**
     * The weather of one place at one time, worked out from its climate.
     */
    private class Climate {
        final JSONObject city;
        final long offset;

        Climate(JSONObject city) throws JSONException {
            this.city = city;
            this.offset = Math.round(city.getDouble("utcOffset") * HOUR);
        }

        /** The day number (days since 1970-01-01) of the local day at the instant. */
        long localDay(long utc) {
            return Math.floorDiv(utc + offset, DAY);
        }

        /** Local hour of day, 0 to 24. */
        double localHour(long utc) {
            return Math.floorMod(utc + offset, DAY) / (double) HOUR;
        }

        String sky(long day) throws JSONException {
            JSONArray sky = city.getJSONArray("sky");
            return sky.getString((int) Math.floorMod(day, (long) sky.length()));
        }

        JSONObject condition(long day) throws JSONException {
            return conditions.getJSONObject(sky(day));
        }

        private int variation(long day) {
            return (int) Math.floorMod(day * 7, 9L) - 4;
        }

        int high(long day) throws JSONException {
            return city.getInt("high") + variation(day) - (condition(day).getInt("pop") >= 60 ? 5 : 0);
        }

        int low(long day) throws JSONException {
            return city.getInt("low") + variation(day);
        }

        int pop(long day) throws JSONException {
            return condition(day).getInt("pop");
        }

        /** °F at the instant: the day's low at 5 am, its high at 5 pm. */
        double temperature(long utc) throws JSONException {
            long day = localDay(utc);
            double share = (1 - Math.cos(2 * Math.PI * (localHour(utc) - 5) / 24)) / 2;
            return low(day) + (high(day) - low(day)) * share;
        }

        /** Relative humidity in % at the instant: higher at night and on wet days. */
        int humidity(long utc) throws JSONException {
            long day = localDay(utc);
            double value = city.getInt("humidity") + (pop(day) >= 60 ? 30 : 0)
                    + 10 * Math.cos(2 * Math.PI * (localHour(utc) - 5) / 24);
            return (int) Math.max(5, Math.min(100, Math.round(value)));
        }

        /** mph on the day. */
        int wind(long day) throws JSONException {
            return Math.max(0, city.getInt("wind") + (int) Math.floorMod(day * 3, 5L) - 2);
        }

        String windDirection() throws JSONException {
            return city.getString("windDirection");
        }

        /** The wind chill in the cold, else the temperature (°F). */
        double feelsLike(long utc) throws JSONException {
            double t = temperature(utc);
            double v = wind(localDay(utc));
            if (t <= 50 && v > 3) {
                double p = Math.pow(v, 0.16);
                return 35.74 + 0.6215 * t - 35.75 * p + 0.4275 * t * p;
            }
            return t;
        }

        double dewPoint(long utc) throws JSONException {
            return temperature(utc) - (100 - humidity(utc)) * 9 / 25.0;
        }

        double pressure(long day) throws JSONException {
            return city.getDouble("pressure") - (pop(day) >= 60 ? 0.2 : 0);
        }

        /** The local date of the day, yyyy-MM-dd. */
        String date(long day) {
            return java.time.LocalDate.ofEpochDay(day).toString();
        }
    }

    private static int round(double value) {
        return (int) Math.round(value);
    }

    private static int celsius(double fahrenheit) {
        return round((fahrenheit - 32) * 5 / 9);
    }

    private static int kph(double mph) {
        return round(mph * 1.609344);
    }

    private static JSONObject both(double imperial, int metric) throws JSONException {
        return new JSONObject().put("imperial", round(imperial)).put("metric", metric);
    }

    private JSONObject wdt(JSONObject city, long now) throws JSONException {
        Climate climate = new Climate(city);
        long today = climate.localDay(now);

        JSONObject location = new JSONObject()
                .put("city", city.getString("city"))
                .put("region", city.getString("region"))
                .put("country", city.getString("country"))
                .put("utc_offset", city.getDouble("utcOffset"));

        // Sunrise and sunset are the same fixed strings from the data file on every day here,
        // whereas real ones shift through the year.
        JSONObject current = new JSONObject()
                .put("temp", Math.round(climate.temperature(now) * 10) / 10.0)
                .put("rh", climate.humidity(now))
                .put("wnd_dir", climate.windDirection())
                .put("wnd_spd", climate.wind(today))
                .put("wx", climate.condition(today).getString("text"))
                .put("apparent_temp", round(climate.feelsLike(now)))
                .put("icon_code", String.valueOf(climate.condition(today).getInt("wdt")))
                .put("dewp", round(climate.dewPoint(now)))
                .put("sfc_press", climate.pressure(today))
                .put("sunrise", city.getString("sunrise"))
                .put("sunset", city.getString("sunset"));

        JSONArray hourly = new JSONArray();
        long firstHour = (now / HOUR + 1) * HOUR;
        for (int i = 0; i < 24; i++) {
            long time = firstHour + i * HOUR;
            long day = climate.localDay(time);
            // Each hour takes its icon and wind from its local day, so all hours of one day share
            // that day's sky, unlike a real hourly forecast.
            hourly.put(new JSONObject()
                    .put("epoch", time / 1000)
                    .put("temp", round(climate.temperature(time)))
                    .put("wnd_spd", climate.wind(day))
                    .put("wnd_dir", climate.windDirection())
                    .put("icon_code", String.valueOf(climate.condition(day).getInt("wdt"))));
        }

        JSONArray daily = new JSONArray();
        for (int i = 0; i < 7; i++) {
            long day = today + i;
            daily.put(new JSONObject()
                    .put("summary_date", climate.date(day))
                    .put("max_temp", climate.high(day))
                    .put("min_temp", climate.low(day))
                    .put("pop", climate.pop(day))
                    .put("icon_code", String.valueOf(climate.condition(day).getInt("wdt"))));
        }

        return new JSONObject()
                .put("units", "imperial")
                .put("location", location)
                .put("current", current)
                .put("hourly", hourly)
                .put("daily", daily);
    }

    private static JSONArray accuSearch(List<JSONObject> found) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject city : found) {
            array.put(new JSONObject()
                    .put("key", city.getString("key"))
                    .put("city", city.getString("city"))
                    .put("adminArea", city.getString("adminArea"))
                    .put("postalCode", city.getString("postalCode"))
                    .put("countryCode", city.getString("country"))
                    .put("latitude", city.getDouble("latitude"))
                    .put("longitude", city.getDouble("longitude")));
        }
        return array;
    }

    private JSONObject accu(JSONObject city, long now) throws JSONException {
        Climate climate = new Climate(city);
        long today = climate.localDay(now);
        double temperature = climate.temperature(now);
        double feelsLike = climate.feelsLike(now);
        int wind = climate.wind(today);

        JSONObject current = new JSONObject()
                .put("icon", climate.condition(today).getInt("accu"))
                .put("text", climate.condition(today).getString("text"))
                .put("temperature", both(temperature, celsius(temperature)))
                .put("realFeel", both(feelsLike, celsius(feelsLike)))
                .put("humidity", climate.humidity(now))
                .put("wind", both(wind, kph(wind)).put("direction", climate.windDirection()));

        JSONArray daily = new JSONArray();
        for (int i = 0; i < 5; i++) {
            long day = today + i;
            daily.put(new JSONObject()
                    .put("date", climate.date(day))
                    .put("icon", climate.condition(day).getInt("accu"))
                    .put("text", climate.condition(day).getString("text"))
                    .put("maximum", both(climate.high(day), celsius(climate.high(day))))
                    .put("minimum", both(climate.low(day), celsius(climate.low(day))))
                    .put("precipitationProbability", climate.pop(day)));
        }

        return new JSONObject()
                .put("key", city.getString("key"))
                .put("city", city.getString("city"))
                .put("adminArea", city.getString("adminArea"))
                .put("countryCode", city.getString("country"))
                .put("current", current)
                .put("daily", daily);
    }

    private static JSONArray wsiSearch(List<JSONObject> found) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject city : found) {
            array.put(new JSONObject()
                    .put("cityName", city.getString("city"))
                    .put("stateName", wsiState(city))
                    .put("countryCode", city.getString("country")));
        }
        return array;
    }

    private JSONObject wsi(JSONObject city, long now) throws JSONException {
        Climate climate = new Climate(city);
        long today = climate.localDay(now);
        double temperature = climate.temperature(now);
        double feelsLike = climate.feelsLike(now);
        int wind = climate.wind(today);

        JSONArray daily = new JSONArray();
        for (int i = 0; i < 7; i++) {
            long day = today + i;
            daily.put(new JSONObject()
                    .put("date", climate.date(day))
                    .put("iconCode", climate.condition(day).getInt("wsi"))
                    .put("wx", climate.condition(day).getString("text"))
                    .put("maxF", climate.high(day))
                    .put("maxC", celsius(climate.high(day)))
                    .put("minF", climate.low(day))
                    .put("minC", celsius(climate.low(day)))
                    .put("pop", climate.pop(day)));
        }

        return new JSONObject()
                .put("cityName", city.getString("city"))
                .put("stateName", wsiState(city))
                .put("countryCode", city.getString("country"))
                .put("iconCode", climate.condition(today).getInt("wsi"))
                .put("wx", climate.condition(today).getString("text"))
                .put("tempF", round(temperature))
                .put("tempC", celsius(temperature))
                .put("feelsLikeF", round(feelsLike))
                .put("feelsLikeC", celsius(feelsLike))
                .put("humidity", climate.humidity(now))
                .put("windDirection", climate.windDirection())
                .put("windMph", wind)
                .put("windKph", kph(wind))
                .put("daily", daily);
    }

    //===============================================================
    //=== Radar map
    //===============================================================

    /**
     * A square map around the centre, 360 / 2^(zoom - 1) degrees wide: land with a one-degree grid,
     * a dot for each known place and, for the radar layer, precipitation around the places with a
     * wet day (green rain, blue snow, red storms); for the traffic layer, roads through the places,
     * red in the rush hours, yellow around them, else green.
     */
    private byte[] radar(Map<String, String> params, long now) throws StubException, JSONException, IOException {
        double centreLat = number(params, "latitude");
        double centreLon = number(params, "longitude");
        int zoom = params.containsKey("zoom") ? (int) number(params, "zoom") : 8;
        if (zoom < 1 || zoom > 15) {
            throw new StubException(400, "Invalid zoom: " + zoom);
        }
        boolean traffic = "traffic".equals(params.get("layer"));
        double span = 360.0 / Math.pow(2, zoom - 1);
        double degreesPerPixel = span / MAP_SIZE;

        int[] pixels = new int[MAP_SIZE * MAP_SIZE];
        for (int y = 0; y < MAP_SIZE; y++) {
            for (int x = 0; x < MAP_SIZE; x++) {
                double lat = centreLat + (MAP_SIZE / 2.0 - y) * degreesPerPixel;
                double lon = centreLon + (x - MAP_SIZE / 2.0) * degreesPerPixel;
                boolean gridLine = Math.abs(lat - Math.rint(lat)) < degreesPerPixel / 2
                        || Math.abs(lon - Math.rint(lon)) < degreesPerPixel / 2;
                pixels[y * MAP_SIZE + x] = gridLine ? 0xC8C2B0 : 0xE8E4D8;
            }
        }

        for (JSONObject city : cities) {
            Climate climate = new Climate(city);
            long today = climate.localDay(now);
            int cx = (int) Math.round(MAP_SIZE / 2.0 + (city.getDouble("longitude") - centreLon) / degreesPerPixel);
            int cy = (int) Math.round(MAP_SIZE / 2.0 - (city.getDouble("latitude") - centreLat) / degreesPerPixel);
            if (traffic) {
                double hour = climate.localHour(now);
                boolean rush = (hour >= 7 && hour < 9) || (hour >= 16 && hour < 18);
                boolean busy = (hour >= 6 && hour < 10) || (hour >= 15 && hour < 19);
                int colour = rush ? 0xE03030 : (busy ? 0xF0C000 : 0x30A030);
                int reach = (int) Math.min(MAP_SIZE, 0.5 / degreesPerPixel);
                fill(pixels, cx - reach, cy - 1, cx + reach, cy + 1, colour);
                fill(pixels, cx - 1, cy - reach, cx + 1, cy + reach, colour);
            } else if (climate.pop(today) >= 60) {
                String sky = climate.sky(today);
                int colour = "snow".equals(sky) ? 0x80B0F0 : ("thunderstorm".equals(sky) ? 0xE03030 : 0x40B040);
                double radius = 0.6 / degreesPerPixel;
                for (int y = (int) (cy - radius); y <= cy + radius; y++) {
                    for (int x = (int) (cx - radius); x <= cx + radius; x++) {
                        double d = Math.hypot(x - cx, y - cy) / radius;
                        // a ragged edge, the same for the whole hour
                        double angle = Math.atan2(y - cy, x - cx);
                        double edge = 0.8 + 0.12 * Math.sin(angle * 3 + now / HOUR) + 0.08 * Math.sin(angle * 7 + 2 * (now / HOUR));
                        if (d <= edge) {
                            fill(pixels, x, y, x, y, d < edge / 2 ? darker(colour) : colour);
                        }
                    }
                }
            }
            fill(pixels, cx - 2, cy - 2, cx + 2, cy + 2, 0x303030);
        }
        return png(pixels, MAP_SIZE, MAP_SIZE);
    }

    private static int darker(int colour) {
        return ((colour >> 16 & 0xff) * 3 / 4) << 16 | ((colour >> 8 & 0xff) * 3 / 4) << 8 | (colour & 0xff) * 3 / 4;
    }

    private static void fill(int[] pixels, int x0, int y0, int x1, int y1, int colour) {
        for (int y = Math.max(0, y0); y <= Math.min(MAP_SIZE - 1, y1); y++) {
            for (int x = Math.max(0, x0); x <= Math.min(MAP_SIZE - 1, x1); x++) {
                pixels[y * MAP_SIZE + x] = colour;
            }
        }
    }

    /**
     * An 8-bit RGB PNG of the 0xRRGGBB pixels.
     */
    private static byte[] png(int[] pixels, int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                raw.write(p >> 16 & 0xff);
                raw.write(p >> 8 & 0xff);
                raw.write(p & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xff);
        out.write(value >>> 8 & 0xff);
        out.write(value & 0xff);
    }

    private static class StubException extends Exception {
        final int status;

        StubException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
