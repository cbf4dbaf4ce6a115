/*
 * Builds MyWorker by hand, outside WorkManager, with WorkerParameters holding a random id, empty
 * input data and no tags, and calls doWork directly. The test passes when doWork returns success
 * on that first run, with a single-thread background executor and the remaining collaborators
 * null.
 */
package com.lorretia.lorretia;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyWorkerTest {

    @Test
    public void leTravailReussit() {
        WorkerParameters parametres = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);

        MyWorker travail = new MyWorker(RuntimeEnvironment.getApplication(), parametres);

        assertEquals(ListenableWorker.Result.success(), travail.doWork());
    }
}
