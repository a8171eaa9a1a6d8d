/*
 * Holds three fixed preference key names and four references that start null; only the report sink
 * can be set after construction.
 */
package unnamed;

public class ReportConfig 
{
	public ReportConfig()
	{
		lastConfigTimeKey = "last_config_time";
		reportPolicyKey = "report_policy";
		onlineConfigKey = "online_config";
		entry = null;
		reportSink = null;
		lastReport = null;
		pendingConfig = null;
	}

	
	public void setReportSink(ReportSink reportSink)
	{
		
		this.reportSink = reportSink;
	}
	
	private final String lastConfigTimeKey;
	private final String reportPolicyKey;
	private final String onlineConfigKey;
	private String pendingConfig;
	private String lastReport;
	private ReportSink reportSink;
	private ConfigEntry entry;
}
