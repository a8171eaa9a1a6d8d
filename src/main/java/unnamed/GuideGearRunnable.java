package unnamed;

import com.wellatro.financing.ui.guide.GuideGearAnimation;

/**
 * Turns the gear 5 degrees per step, wrapping so 355 becomes 0.
 */
public class GuideGearRunnable implements Runnable {
	final GuideGearAnimation v;
	
	public GuideGearRunnable(GuideGearAnimation v) {
		this.v = v;
	}

	@Override
	public void run() {
		GuideGearAnimation.setGearRotation(v, (GuideGearAnimation.getGearRotation(v) + 5) % 360);
		// Rescheduling stops once the view is detached, ending the loop.
		if (v.attached)
			GuideGearAnimation.scheduleRotation(v);
	}

}
