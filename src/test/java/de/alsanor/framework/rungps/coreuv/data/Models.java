package de.alsanor.framework.rungps.coreuv.data;

import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.framework.rungps.coreuv.components.translation.VoiceTrans;
import de.alsanor.framework.rungps.coreuv.data.configuration.ConfigurationRootPath;
import de.alsanor.framework.rungps.frameworks.compass.CompassAndPedometer;
import de.alsanor.framework.rungps.guiuv.resources.UVResourceManager;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the models for a test as TrainerUVService.init does: the data root, the texts and images
 * from the app's resources, then RunGPSBase.init with the system's location and sensor services.
 */
public class Models {
	/**
	 * Makes root the data root, in place of the one ConfigurationRootPath would find; null keeps
	 * the one it finds, as in the service.
	 */
	public static RunGPSBase UseRoot(File root) {
		ConfigurationRootPath.setContext(RuntimeEnvironment.getApplication());
		RunGPSBase base = RunGPSBase.getInstance();
		if (root != null) base.configurationRootPath = root.getPath();
		return base;
	}

	public static RunGPSBase Start(File root) {
		Application app = RuntimeEnvironment.getApplication();
		RunGPSBase base = UseRoot(root);
		Trans.setResources(app.getResources());
		VoiceTrans.setResources(app.getResources());
		UVResourceManager.setResources(app.getResources());
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		CompassAndPedometer.setSensorManager(sensorManager);
		base.init((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), sensorManager, app);
		return base;
	}
}
