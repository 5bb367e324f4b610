/*
 * Keeps a single one-shot job with id 1 going as a repeating chain. onCreate schedules it, and
 * each run schedules the same JobInfo again, at least five minutes later and only when a network
 * is available. On each run, if no journey is in progress, the shared JourneyLocationManager is
 * switched to its GPS no-journey mode.
 */
package com.evvirix.journey;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.utils.DebugLog;

@TargetApi(21)
public class JourneyJobService extends JobService {

    private JobInfo jobInfo;
    private JobScheduler jobScheduler;
    @Override
    public void onCreate() {
        super.onCreate();
        scheduleJob();
    }

    public void scheduleJob() {
        if (Build.VERSION.SDK_INT >= 21) {
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(),
                    JourneyJobService.class.getName()));
            // 默认是每隔5分钟检查一次GPS信息以切换模式
            builder.setMinimumLatency(300000);
            // 确保重启后仍生效
            builder.setPersisted(true);
            // 仅在有网络的时候才会工作
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobInfo = builder.build();
            // Scheduling with the same id replaces any pending job, so repeated calls leave only
            // one.
            int jsResult = jobScheduler.schedule(jobInfo);
            DebugLog.debug("JourneyJobService", "initJob result == " + jsResult);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        DebugLog.debug("JourneyJobService", "osj");
        if (!JourneyLocationManager.journeyInProgress) {
            JourneyLocationManager.getInstance().switchToGpsNoJourneyMode();
            DebugLog.debug("JourneyJobService", "osj sGNJM");
        }
        if (jobScheduler != null && jobInfo != null) {
            jobScheduler.schedule(jobInfo);
        }
        // Returning false tells the scheduler the work is finished on return, so no jobFinished
        // call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        DebugLog.debug("JourneyJobService", "onStopJob");
        return false;
    }
}
