package unnamed;

/**
 * A request's parameters as public fields; the Api classes send them as a map
 * (ParamsConverter.toMap).
 */
public class BaseParams {
}
