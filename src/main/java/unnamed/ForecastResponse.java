package unnamed;

/**
 * The weather service's daily forecast answer.
 */
public class ForecastResponse extends ForecastList {
}
