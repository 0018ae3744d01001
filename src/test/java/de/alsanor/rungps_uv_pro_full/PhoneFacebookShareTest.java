/*
 * Records a training under a portal account, opens its Facebook share, picks a photo through a
 * content provider registered as the gallery, and confirms the share. recordAndOpenShare drives
 * the menus up to the share dialog and is reused by PhoneFacebookCancelTest. Gallery reads its
 * static picture on every query and open, so the test writes that file before registering the
 * provider. The checks read the action that ShareDialog.shown holds and the trainings the server
 * received.
 */
package de.alsanor.rungps_uv_pro_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.widget.ShareDialog;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import standin.StandInServer;

/** A recorded training shared on Facebook with a photo picked from the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneFacebookShareTest {
	/**
	 * A fresh host per test, on which online() is called before start(), because online() points
	 * static ThisApplication URLs at the server.
	 */
	PhoneHost host = new PhoneHost();

	/** The gallery's side of a pick: one picture, with its file path in the media DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query and openFile both dereference
		 * it, so it must not be null by then.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever uri, projection or selection is asked for, the answer is the same one-row
			// cursor holding the picture's path under MediaStore.Images.Media.DATA.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Always read-only, whatever mode is requested.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as JPEG, matching the file the test compresses.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider serves reads only; inserts return null and deletes and updates change 0
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Enters the account in the user settings, records a training and opens its Facebook share. */
	static void recordAndOpenShare(PhoneHost host, String user, String password) throws Exception {
		// Grants location, starts the app and finishes the wizard, so the account can be entered
		// before recording.
		PhoneDropboxTest.start(host);
		host.account(user, password);
		// Confirms the open user settings before they are closed.
		host.tapField("button1");
		host.closeDialogs();
		PhoneDropboxTest.record(host);
		host.tapMenuButton();
		host.tap("onlineServicesDialog");
		host.tap("shareDialog");
		host.tap("shareTrainingOnFacebook");
	}

	@Test
	public void aTrainingIsSharedWithAPickedPhoto() throws Exception {
		StandInServer server = host.online();
		server.accounts.put("ann", "secret1");
		recordAndOpenShare(host, "ann", "secret1");

		// A 1600 × 1200 bitmap compressed as JPEG at quality 90 into the cache directory.
		Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		host.tapField("pickPicButton");
		// Tapping pickPicButton starts an activity for result, and its intent must be ACTION_PICK.
		Intent pick = shadowOf(host.activity.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands back RESULT_OK with the gallery uri, as the picking app would.
		shadowOf(host.activity.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1")));
		// Lets the result be handled, then redraws so texts hold the dialog's new text.
		host.run(1);
		host.screen();
		// Text 902 with its $n filled in as 1, for the one picture picked.
		assertTrue(host.texts.toString(), host.texts.contains(Trans.t(902).replace("$n", "1")));

		host.tapField("button1");
		// The upload runs off the main thread, so the test waits until ShareDialog.shown has an
		// entry.
		host.await(() -> !ShareDialog.shown.isEmpty());
		ShareOpenGraphAction action = ShareDialog.shown.get(0).getAction();
		int id = server.trainings.keySet().iterator().next();
		// The "&" after the id keeps a longer id from matching, so id 12 is not found inside
		// trainingID=123.
		assertTrue(action.getString("fitness:course"), action.getString("fitness:course").contains("trainingID=" + id + "&"));
		assertEquals(1, action.getPhotoArrayList("og:image").size());
		server.stop();
	}
}
