/*
 * Gson target that holds the forecast days in the order the JSON lists them.
 */
package unnamed;

/**
 * The days of a forecast, as cached in the preferences' date string.
 */
public class ForecastList {
    public DayForecast[] list;
}
