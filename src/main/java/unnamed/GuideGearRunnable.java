/*
 * Turns the gear animation by five degrees on each run, wrapping at 360. It schedules the next
 * turn only while the gear is attached.
 */
package unnamed;

import com.wellatro.financing.ui.guide.GuideGearAnimation;

public class GuideGearRunnable implements Runnable {
	final GuideGearAnimation gear;
	
	public GuideGearRunnable(GuideGearAnimation gear) {
		this.gear = gear;
	}

	@Override
	public void run() {
		// Example: 355 plus 5 gives 360 % 360 = 0, so the angle stays in the range 0 to 359.
		GuideGearAnimation.setGearRotation(gear, (GuideGearAnimation.getGearRotation(gear) + 5) % 360);
		if (gear.attached)
			GuideGearAnimation.scheduleRotation(gear);
	}

}
