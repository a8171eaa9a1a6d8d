/*
 * Sample task that logs its index and then sleeps for one second.
 */
package unnamed;

public class TestTask extends Task {

	private final String name = "TestTask";
	private int index;

	public TestTask(TaskListener taskListener, int index) {
		super(taskListener);

		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void doWork() {
		Logger.debug(name, "Thread " + index + " executed");
		
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
