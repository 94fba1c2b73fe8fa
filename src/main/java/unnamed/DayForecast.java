/*
 * Gson target for one forecast day; it reuses CityWrapper.Weather for the day's descriptions and
 * icon codes.
 */
package unnamed;

/**
 * One day of the weather service's daily forecast; dt is in seconds.
 */
public class DayForecast {
    public long dt;
    public Temp temp;
    public double humidity;
    public double speed;
    public double deg;
    public CityWrapper.Weather[] weather;

    public static class Temp {
        public double min;
        public double max;
    }
}
