package de.alsanor.rungps_uv_pro_full;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the phone app (README): Robolectric plays the host. It launches TrainerUV with the
 * TrainerUVService it starts, lets the main looper run, and writes the screen to target/phone.png.
 * With -Donline=true the stand-in server runs and the app's server settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPhoneApp {
	@Test
	public void phone() throws Exception {
		PhoneHost host = new PhoneHost();
		if (Boolean.getBoolean("online")) System.out.println("stand-in server at " + host.online().url());
		host.start();
		host.run(2);
		host.save("phone.png");
	}
}
