package de.alsanor.framework.rungps.coreuv.data.training_plan;

import static org.junit.Assert.assertEquals;

import de.alsanor.framework.rungps.coreuv.data.Models;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A plan file read by its numeric start date alone, as a file without the ISO date is, keeps the
 * start date the plan was saved with.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlTrainingPlanTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void numericStartDateIsReadBack() throws Exception {
		Models.Start(tmp.getRoot());
		TrainingPlan plan = new TrainingPlan(false);
		plan.startDate = new GregorianCalendar(2025, 2, 1);
		plan.Save("spring.tml");
		File f = new File(TrainingPlan.GetDir(), "spring.tml");
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replaceAll("<startDateISO>[^<]*</startDateISO>", ""));

		TrainingPlan read = new TrainingPlan(false);
		read.Load("spring.tml");

		assertEquals(plan.startDate.getTimeInMillis(), read.startDate.getTimeInMillis());
	}
}
