/*
 * Defines a WorkManager worker whose doWork only writes a log line and reports success. It reads
 * no input and returns no output.
 */
package com.lorretia.lorretia;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    public MyWorker( Context context, WorkerParameters params ) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        return Result.success();
    }
}
