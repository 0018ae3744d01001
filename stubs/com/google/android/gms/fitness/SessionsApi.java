package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for com.google.android.gms.fitness.SessionsApi of Google Play services. An inserted
 * session is appended to the file fitness/sessions.txt in the app's files directory, where a run
 * can read it back: a line "session", name, identifier, activity, start ms, end ms, description;
 * then per data set a line "dataset", stream name, data type name; then per point a line "point",
 * start ms, end ms and field=value pairs. Values are separated by tabs.
 */
public class SessionsApi {

    static final String SESSIONS_FILE = "fitness" + File.separator + "sessions.txt";

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(final GoogleApiClient client, final SessionInsertRequest request) {
        final PendingResult<Status> result = new PendingResult<Status>(new Status(15, "timeout"));
        client.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    store(client.getContext(), request);
                    result.setResult(Status.SUCCESS);
                } catch (IOException e) {
                    result.setResult(new Status(8, e.toString()));
                }
            }
        });
        return result;
    }

    private static synchronized void store(Context context, SessionInsertRequest request) throws IOException {
        File file = new File(context.getFilesDir(), SESSIONS_FILE);
        file.getParentFile().mkdirs();
        Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            w.write(request.getSession().toString() + "\n");
            for (DataSet ds : request.getDataSets()) {
                w.write("dataset\t" + ds.getDataSource() + "\n");
                for (DataPoint p : ds.getDataPoints()) w.write("point\t" + p + "\n");
            }
        } finally {
            w.close();
        }
    }
}
