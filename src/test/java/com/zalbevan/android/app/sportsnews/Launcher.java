/*
 * A Robolectric test that walks the app's startup screens and prints their text instead of
 * asserting. It builds SplashActivity from a launcher intent, advances the main looper clock past
 * the splash delay, and builds the activity the splash started. It then runs android-job's
 * scheduled jobs on the calling thread, waits for list rows and opens the first article. Its
 * public static helpers let the other tests drive the main looper, AsyncTasks and jobs from the
 * test thread.
 */
package com.zalbevan.android.app.sportsnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.zalbevan.android.app.sportsnews.activity.NewsListActivity;
import com.zalbevan.android.app.sportsnews.activity.SplashActivity;
import com.zalbevan.android.app.sportsnews.activity.ViewItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric as Android would: the launcher intent opens SplashActivity, the
 * splash time passes, the news list opens, and the jobs android-job scheduled run. Prints each screen.
 * Run: bash stubs/with-servers.sh mvn -q test -Dtest=Launcher (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print("Splash", splash, R.id.tv_sport, R.id.tv_disclaimer);
        // Lets the splash's background tasks finish and post their results before the clock moves,
        // so a dialog they cause is already in place when the delay ends.
        finishBackgroundTasks();

        // Three seconds matches the splash delay: SplashActivityTest sees no started activity at 2
        // s and the news list at 3 s.
        idleFor(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No next activity means the splash held, for example because of a deprecation dialog. The
        // latest dialog's text is printed, or "no dialog" if there is none.
        if (next == null) {
            System.out.println("== Splash stays: " + (dialog == null ? "no dialog" : textOf(dialog.getWindow().getDecorView())));
            return;
        }

        // The list is built from the splash's own intent, so any extras it set carry over.
        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, next).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + textOf(dialog.getWindow().getDecorView()));
            dialog.dismiss();
        }
        // Jobs run only after the list exists, because opening the list is what schedules them
        // (the settings test sees 60 minutes right after openNewsList).
        runScheduledJobs();
        ListView listView = list.findViewById(android.R.id.list);
        // The timeout result is ignored; if no rows arrive, printList reports 0 articles along
        // with the empty view's text.
        waitFor(() -> listView.getAdapter().getCount() > 0);
        printList(list);

        // The first row's adapter item id is the article's row id, which ViewItemActivity reads
        // from the extra.
        Intent open = new Intent(list, ViewItemActivity.class)
                .putExtra(ViewItemActivity.KEY_NEWS_ITEM_ID, listView.getAdapter().getItemId(0));
        ViewItemActivity article = Robolectric.buildActivity(ViewItemActivity.class, open).setup().get();
        print("Article", article, R.id.txtTitle, R.id.txtSource, R.id.txtPubDate, R.id.txtAuthor);
    }

    public static void printList(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        System.out.println("== News list: " + adapter.getCount() + " articles"
                + (adapter.getCount() == 0 ? " - " + textOf(list.findViewById(android.R.id.empty)) : ""));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate and bind a fresh row for
            // each position.
            View row = adapter.getView(i, null, null);
            System.out.println("  " + textOf(row.findViewById(R.id.txtTitle)) + " | "
                    + textOf(row.findViewById(R.id.txtSource)) + " | " + textOf(row.findViewById(R.id.txtPubDate)));
        }
    }

    private static void print(String screen, Activity activity, int... textViewIds) {
        StringBuilder text = new StringBuilder("== " + screen + ":");
        for (int id : textViewIds) {
            text.append("\n  ").append(textOf(activity.findViewById(id)));
        }
        System.out.println(text);
    }

    /**
     * Recurses through views. A TextView returns its text even when it is hidden. A group joins
     * the non-empty texts of its visible children with " / ", so children "A", hidden "B" and "C"
     * give "A / C". Any other view gives an empty string.
     */
    public static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = textOf(group.getChildAt(i));
                if (!child.isEmpty() && group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    text.append(text.length() > 0 ? " / " : "").append(child);
                }
            }
        }
        return text.toString();
    }

    /** Runs each job android-job has scheduled, as the platform starts its job service. */
    public static void runScheduledJobs() {
        // With the direct executor set, startCommand runs each job to completion before returning.
        // The setting is global and stays in place after this call.
        JobConfig.setExecutorService(new DirectExecutor());
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            // Each request, periodic ones included, is started once through the exact-alarm
            // service, as a platform alarm would do, using its job id.
            Intent intent = PlatformAlarmServiceExact.createIntent(RuntimeEnvironment.getApplication(), request.getJobId(), null);
            Robolectric.buildService(PlatformAlarmServiceExact.class, intent).create().startCommand(0, 1);
        }
        // Runs the main-looper messages the jobs posted, such as the progress broadcasts and
        // loader deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the AsyncTasks started so far finish and deliver their results. */
    public static void finishBackgroundTasks() {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the countdown runs only
        // after every earlier task's background work is done. Their onPostExecute calls are posted
        // to the main looper, which idle then runs. A timeout after 20 s is not reported.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        // Advances the main looper's clock by that many seconds and runs every message that comes
        // due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (loaders deliver from their own threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Uses a wall-clock deadline of 10 s and returns false instead of throwing when it passes.
        // The 20 ms sleep gives loader threads time to post their results before the next idle.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Runs each task on the calling thread, so a job has finished when its service returns. */
    private static class DirectExecutor extends AbstractExecutorService {
        @Override public void execute(Runnable command) { command.run(); }
        @Override public void shutdown() { }
        @Override public java.util.List<Runnable> shutdownNow() { return java.util.Collections.emptyList(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    }
}
