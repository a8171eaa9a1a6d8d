package unnamed;

/**
 * Receiver of reports, set on ReportConfig.
 */
public interface ReportSink {
}
