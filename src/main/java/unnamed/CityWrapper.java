/*
 * LocationDatabase maps these plain fields to one Cities row and stores data as Gson JSON. The
 * nested classes mirror the service's JSON keys, so names such as temp_min must match those keys
 * exactly.
 */
package unnamed;

/**
 * A saved city: its place, when its weather was last fetched (ms) and the weather service's 'find'
 * answer for it, which Gson reads and writes.
 */
public class CityWrapper {
    /**
     * 0 until the city is first saved, then the row id that LocationDatabase.saveCity writes back.
     */
    public long id;
    public String name;
    public double lat;
    public double lng;
    public long lastUpdated;
    public Data data;

    public static class Data {
        public Entry[] list;
    }

    public static class Entry {
        public String name;
        public Main main;
        public Wind wind;
        public Weather[] weather;
    }

    public static class Main {
        /**
         * In kelvin, which is what WeatherUtils.formatTemperature expects.
         */
        public double temp;
        public double temp_min;
        public double temp_max;
        public int humidity;
    }

    public static class Wind {
        public double speed;
        public double deg;
    }

    public static class Weather {
        public String description;
        public String icon;
    }
}
