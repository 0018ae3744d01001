/*
 * Drives the training-log screens on a phone-sized layout. It adds an activity to the current
 * plan, saves the plan under a title, replaces it with an empty plan, loads it back from its .tml
 * file, tries a broken file and finally deletes the activity. Every step taps a named field and
 * then waits for the expected dialog through shown(). The checks read both the on-screen texts and
 * the plan held by RunGPSBase, so screen state and stored state must agree.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.training_plan.TrainingPlan;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingPlanTest {

	/**
	 * Compares only the simple class name of the dialog on top, so dialogs are matched by name
	 * without importing their classes. It is false when no dialog is open.
	 */
	boolean shown(PhoneHost host, String dialog) {
		return host.dialog() != null && host.dialog().getClass().getSimpleName().equals(dialog);
	}

	/**
	 * A plan with one activity, shown as untitled, then titled "Base" and saved as Base.tml, is replaced by a new empty
	 * plan and loaded again from the file; a broken file does not replace it; its activity is listed in the training
	 * log and deleted from there.
	 */
	@Test
	public void aPlanSavedAsFileIsLoadedAgainAndItsItemDeleted() throws Exception {
		PhoneRecording r = new PhoneRecording();
		PhoneHost host = r.host;
		host.tapMenuButton();
		host.tap("trainingLogDialog");
		host.await(() -> shown(host, "TrainingLogDialog"));
		host.tapField("button1");
		host.tapField("addActivityButton");
		host.tapField("descriptionButton");
		host.input("Hill repeats");
		UVGuiObject duration = host.field("durationSelect");
		host.scrollTo(duration);
		// Each tap lands at three quarters of the selector's width and half its height, on its
		// right side, so two taps change the duration by two steps.
		for (int i = 0; i < 2; i++)
			host.tapAt(duration.getX() + duration.getWidth() * 3 / 4, duration.getY() + duration.getHeight() / 2);
		host.tapField("button1");
		host.await(() -> shown(host, "TrainingLogMenuDialog"));

		host.tapField("trainingPlanManageButton");
		assertTrue(host.texts.toString(), host.texts.contains(" " + Trans.t(74)));
		host.tapField("titleButton");
		host.input("Base");
		host.tapField("saveTrainingPlanButton");
		// Saving writes the title plus .tml into the plan directory.
		assertTrue(new File(TrainingPlan.GetDir(), "Base.tml").exists());
		host.tapField("button1");
		// button1 confirms the new plan. The item count of zero proves the plan was replaced
		// before it is loaded again.
		host.tapField("newTrainingPlanButton");
		host.tapField("button1");
		assertEquals(0, RunGPSBase.getInstance().getTrainingPlan().items.size());
		host.tapField("loadTrainingPlanButton");
		host.tapField("button1");
		host.tap("Base.tml");
		// The wait ends on the training log with the activity listed again, and the title is
		// checked after that.
		host.await(() -> shown(host, "TrainingLogDialog") && host.texts.stream().anyMatch(t -> t.contains("Hill repeats")));
		assertEquals("Base", RunGPSBase.getInstance().getTrainingPlan().title);

		// a plan file that cannot be read leaves the current plan in place
		Files.writeString(new File(TrainingPlan.GetDir(), "Broken.tml").toPath(), "<trainingplan><duration>");
		host.tapField("button1");
		host.tapField("trainingPlanManageButton");
		host.tapField("loadTrainingPlanButton");
		host.tapField("button1");
		host.tap("Broken.tml");
		host.await(() -> shown(host, "TrainingLogDialog") && host.texts.stream().anyMatch(t -> t.contains("Hill repeats")));
		// Besides the screen, a TrainingPlan built with true must still carry the Base title and
		// its single item.
		TrainingPlan current = new TrainingPlan(true);
		assertEquals("Base", current.title);
		assertEquals(1, current.items.size());

		// Tapping the activity's row and then button2 and button1 deletes it. After that, neither
		// the log nor the plan holds it.
		r.tapText(host.texts.stream().filter(t -> t.contains("Hill repeats")).findFirst().get());
		host.tapField("button2");
		host.tapField("button1");
		host.await(() -> shown(host, "TrainingLogDialog"));
		assertFalse(host.texts.toString(), host.texts.stream().anyMatch(t -> t.contains("Hill repeats")));
		assertEquals(0, RunGPSBase.getInstance().getTrainingPlan().items.size());
	}
}
