package com.norsatra.frontier;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler: Robolectric's keeps the jobs and drops their work; this one, as the
 * system would, starts the service of work enqueued for a JobIntentService and hands it the work
 * (on the main looper, one item at a time).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        new Handler(Looper.getMainLooper()).post(() -> run(job.getService().getClassName(), work.getIntent()));
        return JobScheduler.RESULT_SUCCESS;
    }

    private static void run(String service, Intent work) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(service);
            Service s = Robolectric.buildService(c).create().get();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(s, work);
            s.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
