package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Bounded waits for what the engine does on its own threads and then on the main looper, which
 * runs meanwhile.
 */
public class Waits {
	public static void until(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
