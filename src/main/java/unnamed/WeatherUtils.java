/*
 * Static helpers that turn the service's icon codes, descriptions and kelvin temperatures into the
 * icons and text that the views show.
 */
package unnamed;

import com.RendaRa.weather_mapper_free.R;

/**
 * Icons, descriptions and temperatures from the weather service's values.
 */
public class WeatherUtils {

    /** The icon for a service icon code such as "01d" or "10n"; day and night share one. */
    public static int getDetailedIcon(String code) {
        // Only the first two characters count, so "10d" and "10n" both give rain. Null, a
        // one-character code or an unlisted pair such as "03" or "04" falls through to clouds.
        String kind = code == null || code.length() < 2 ? "" : code.substring(0, 2);
        if (kind.equals("01")) return R.drawable.weather_clear;
        if (kind.equals("02")) return R.drawable.weather_few_clouds;
        if (kind.equals("09") || kind.equals("10")) return R.drawable.weather_rain;
        if (kind.equals("11")) return R.drawable.weather_thunder;
        if (kind.equals("13")) return R.drawable.weather_snow;
        if (kind.equals("50")) return R.drawable.weather_mist;
        return R.drawable.weather_clouds;
    }

    /**
     * Forecast days use the same mapping as the detailed view.
     */
    public static int getForecastIcon(String code) {
        return getDetailedIcon(code);
    }

    /** The entries' weather descriptions, joined, with a capital first letter. */
    public static String getDescription(CityWrapper.Entry[] list) {
        StringBuilder sb = new StringBuilder();
        // An empty list, or entries with empty weather arrays, gives ""; a null weather array
        // throws NullPointerException. For example, "light rain" and "mist" give "Light rain,
        // mist".
        for (CityWrapper.Entry entry : list) {
            for (CityWrapper.Weather weather : entry.weather) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(weather.description);
            }
        }
        return sb.length() == 0 ? "" : Character.toUpperCase(sb.charAt(0)) + sb.substring(1);
    }

    /** A temperature in kelvin, rounded, in °F, or in °C when the units are "SI". */
    public static String formatTemperature(double kelvin, String units) {
        double celsius = kelvin - 273.15;
        // Any units other than "SI", the default "US" included, give °F. For example, 293.15 K is
        // 20.0 °C, shown as "20°C", and 20 * 9 / 5 + 32 = 68 gives "68°F"; Math.round rounds
        // halves up.
        return units.equals("SI") ? Math.round(celsius) + "\u00B0C" : Math.round(celsius * 9 / 5 + 32) + "\u00B0F";
    }
}
