/*
 * Rewrites a stored training's binary data file in the version 229 record layout, then trims it
 * through the app's dialog and loads the result. The records are first read with the version 230
 * reader. They are then written back behind a rebuilt header that carries 229. The trim runs on a
 * worker, so waitForWorker must finish before the stored profile and XML are read.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntry;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingEntryType;
import de.alsanor.framework.rungps.coreuv.data.training.TrainingProfile;
import de.alsanor.framework.rungps.guiuv.UVGuiObject;

/**
 * A training recorded by an older version (records of file version 229, without slope and ascent
 * rate) is trimmed and saved again in a form that reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneTrainingTrimOldFileTest {

	@Test
	public void aTrimmedOlderTrainingReadsBack() throws Exception {
		PhoneRecording r = new PhoneRecording();
		File dir = PhoneHost.storeTraining(Calendar.getInstance(), 10, 0, "Morning run");
		File data = new File(dir, TrainingProfile.BINARY_DATA_FILENAME);
		List<TrainingEntry> records = new ArrayList<>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(data))) {
			// The header skipped here is one length byte, the header string and ten ints, that is
			// 1 + length + 40 bytes. Records follow until the reader returns one of type
			// Undefined.
			in.skipBytes(1 + TrainingProfile.headerStr.length() + 10 * 4);
			for (TrainingEntry e; (e = new TrainingEntry(in, 230)).type != TrainingEntryType.Undefined; )
				records.add(e);
		}
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(data))) {
			// The header keeps its shape: the length byte, then the string, then ten ints. The
			// first int is the version 229 and the other nine are zero, and every record is then
			// written in the 229 layout.
			out.writeByte(TrainingProfile.headerStr.length());
			out.writeBytes(TrainingProfile.headerStr);
			out.writeInt(229);
			for (int i = 0; i < 9; i++)
				out.writeInt(0);
			for (TrainingEntry e : records)
				e.toStream(out, 229);
		}

		r.openTraining(dir);
		r.tapInList("trim");
		UVGuiObject minutes = r.host.field("minutesSelect");
		// Two taps on the right quarter of the minutes selector set how much to trim, and button1
		// starts the trim.
		for (int i = 0; i < 2; i++)
			r.host.tapAt(minutes.getX() + minutes.getWidth() * 3 / 4, minutes.getY() + minutes.getHeight() / 2);
		r.host.tapField("button1");
		r.waitForWorker();

		TrainingProfile stored = new TrainingProfile();
		stored.Load(dir.getPath());
		assertEquals(1410, stored.trainingDistance, 0.01);
		// The trim must drop 13 records and leave a distance of 1410, both in the binary profile
		// and in the XML distance field.
		assertEquals(records.size() - 13, stored.getTrainingProtocol().size());
		assertEquals(1410, Double.parseDouble(PhoneRecording.xml(dir, "distance")), 0.01);
	}
}
