/*
 * Checks that a training plan held by the local test server for the logged-in account is fetched
 * through the online-services menu, stored as the app's plan file and shown in the training log.
 * The plan XML is built with today's date as its start, so its one item falls on today. The
 * account and plan are registered on the server before the app starts. The credentials are written
 * into the user profile after the wizard, and the sync then uses them.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.guiuv.dialogs.UVMessageBox;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingPlanSyncTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own PhoneHost.
	 */
	PhoneHost host = new PhoneHost();

	/**
	 * The user's current plan on the server becomes the app's plan; its activity at 07:30 on the
	 * plan's first day (today) is listed in the training log at that time in any time zone.
	 */
	@Test
	public void aSyncedPlanIsStoredAndListed() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		// %tF formats today as yyyy-MM-dd in the default zone set above, so the plan starts today.
		// trainingStart and trainingEnd of 1 put the once-only item on the plan's first day.
		// timeOfDay 450 is 450 minutes after midnight (7 × 60 + 30), which the log shows as 07:30.
		String plan = "<trainingPlan><title>Marathon</title><startDateISO>" + String.format("%tF", new java.util.Date())
				+ "</startDateISO><duration>84</duration><trainingPlanItem><sport>running</sport><timeOfDay>450</timeOfDay>"
				+ "<duration>60</duration><description>Long run</description><trainingFrequency>once</trainingFrequency>"
				+ "<trainingStart>1</trainingStart><trainingEnd>1</trainingEnd><distance>20000</distance></trainingPlanItem></trainingPlan>";
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		// The plan goes into the account's cart as UTF-8 bytes of the XML above.
		server.addCartItem("ann", 3, "Marathon", plan.getBytes(StandardCharsets.UTF_8));
		host.start();
		host.finishWizard();
		// The profile gets the same name and password the server accepts, so the sync request is
		// made as that account.
		RunGPSBase.getInstance().getUserProfile().userName = "ann";
		RunGPSBase.getInstance().getUserProfile().password = "secret1";

		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("syncTrainingplanDialog");
		// button1 confirms the sync. The wait ends once a message box replaces the dialog, and
		// then both its text and the plan file on disk are checked.
		host.tapField("button1");
		host.await(() -> host.dialog() instanceof UVMessageBox);
		assertTrue(host.texts.toString(), String.join(" ", host.texts).contains(Trans.t(527)));
		assertTrue(new File(TrainingPlan.GetDir(), TrainingPlan.FILE_NAME).exists());

		// This dismisses the message box and opens the log. Waiting for the item text first lets
		// the list fill before its 07:30 prefix is checked.
		host.tapField("button1");
		host.tapMenuButton();
		host.tap("trainingLogDialog");
		host.await(() -> host.texts.stream().anyMatch(t -> t.contains("Long run")));
		assertTrue(host.texts.toString(), host.texts.stream().anyMatch(t -> t.startsWith("07:30") && t.contains("Long run")));
		server.stop();
	}
}
