package de.alsanor.rungps_uv_pro_full;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import de.alsanor.framework.rungps.frameworks.application.ThisApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Forwards a watch crash to the phone, whose TheWearableListenerService logs it: the Throwable from
 * the "exception" extra is Java-serialized into a DataMap together with the device data and sent as
 * message /wear/wear_error to every connected node.
 */
public class ErrorService extends IntentService {

	private static final long CONNECT_TIMEOUT_S = 30;

	public ErrorService() {
		super("ErrorService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		Throwable t = (Throwable) intent.getSerializableExtra("exception");
		if (t == null) return;

		DataMap dataMap = new DataMap();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(t);
			oos.close();
			dataMap.putByteArray("exception", bos.toByteArray());
		} catch (IOException e) {
			Log.e(ThisApplication.appName, "ErrorService", e);
			return;
		}
		dataMap.putString("board", Build.BOARD);
		dataMap.putString("fingerprint", Build.FINGERPRINT);
		dataMap.putString("model", Build.MODEL);
		dataMap.putString("manufacturer", Build.MANUFACTURER);
		dataMap.putString("product", Build.PRODUCT);

		// Runs on the service's worker thread, so the client may block here.
		GoogleApiClient client = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
		if (!client.blockingConnect(CONNECT_TIMEOUT_S, TimeUnit.SECONDS).isSuccess()) return;

		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
		byte[] data = dataMap.toByteArray();
		for (Node node : nodes.getNodes()) {
			Wearable.MessageApi.sendMessage(client, node.getId(), "/wear/wear_error", data).await();
		}
		client.disconnect();
	}
}
