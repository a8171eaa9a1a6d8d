package unnamed;

/**
 * An online configuration entry held by ReportConfig.
 */
public class ConfigEntry {
}
