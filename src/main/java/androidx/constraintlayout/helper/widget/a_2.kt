/*
 * Bundles many unrelated deferred actions behind one Runnable: the constructor stores a target
 * object p and an integer selector o, and run() casts p to the type that selector expects and
 * performs that branch's work. Several branches schedule more work instead of finishing it: the
 * index-backfill branch enqueues a fresh a_2 with the same selector after a delay, the worker
 * branch posts another runnable to a dispatcher, and the stream-open branch arms an idle timer.
 * Other branches change view state, such as drawing blurred gradient backgrounds for action
 * buttons, and some rethrow a stored throwable. Pairing a target with the wrong selector fails at
 * the cast with ClassCastException.
 */
package androidx.constraintlayout.helper.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.DefaultSpecialEffectsController
import androidx.fragment.app.Fragment
import androidx.navigation.ui.b
import auth.User
import app.support.BlurKit
import builder.EntryBuilder
import com.google.android.material.datepicker.c_2
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.firestore.core.OnlineState
import com.google.firebase.firestore.remote.Stream
import com.google.firebase.firestore.util.AsyncQueue
import com.google.firebase.installations.local.PersistedInstallation
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.ui.edit.EditFragment
import com.caltabex.blurphoto.ui.edit.IrisFragment
import com.caltabex.blurphoto.ui.iap.SubscriptionFragment
import com.caltabex.blurphoto.ui.onboard.OnboardFragment
import com.caltabex.blurphoto.ui.save.SaveFragment
import connection.ClientState
import connection.ConnectionWrapper
import databinding.FragmentEditBinding
import databinding.FragmentOnboardBinding
import databinding.SubscriptionFragmentBinding
import dispatch.Dispatcher
import endicon.ClearIconDelegate
import endicon.DropdownIconDelegate
import filteritem.FilterItemBinding
import gc.GcScheduler
import installations.InstallationsService
import installations.InstallationsTask
import local.GarbageCollector
import local.GcResults
import local.IndexBackfiller
import local.LocalDocumentsView
import local.LocalStore
import local.MutationQueue
import local.RowConsumer
import local.SqlitePersistence
import media.ImageItemBinding
import mutation.MutationBatch
import remote.OnlineStateTracker
import remote.StreamBase
import remote.StreamTask
import scheduling.DelayedTask
import service.ManagerCallback
import service.ManagerTask
import service.ServiceManager
import service.ShapeAdapter
import shader.BlurFilter
import shader.MotionBlurFilter
import store.InstallationEntry
import app.support2.CropConfigBinding
import app.support2.SheetTask
import app.util.CommonUtils
import util.ErrorUtil
import util.TaskQueue
import worker.WorkerTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import kotlin.math.cos
import kotlin.math.sin

// Runs one of several deferred actions on [p], chosen by [o].
class a_2(@JvmField val p: Any, @JvmField val o: Int) : Runnable {
    /**
     * Each branch begins with an unchecked cast of p, so callers must build a_2 with a target of
     * the matching type. Selectors with no branch of their own, such as 4, 17 or 18, fall to the
     * final else and are cast to ManagerCallback.
     */
    override fun run() {
        when (o) {
            0 -> Carousel.a(this.p as Carousel)
            1 -> DefaultSpecialEffectsController.g(this.p as ArrayList<*>)
            2 -> Fragment.b(this.p as Fragment)
            3 -> {
                val p = this.p as WorkerTask
                // Wraps the worker in another runnable with selector 9 and posts it to the
                // worker's executor, which must be a Dispatcher.
                val task = androidx.constraintlayout.core.state.a_2(p, 9)
                (p.executor as Dispatcher).post(task)
            }

            5 -> {
                val sheetTask: SheetTask = this.p as SheetTask
                // The scheduled flag is cleared before anything else, so the task already counts
                // as no longer pending while the settling check below runs.
                sheetTask.scheduled = false
                val viewDragHelper: ViewDragHelper? =
                    (sheetTask.owner as SideSheetBehavior).i
                // While the drag helper still reports settling, the offset is pushed again;
                // otherwise the behavior's b is called with the offset only when its h equals 2.
                if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                    sheetTask.updateOffset(sheetTask.offset)
                } else {
                    val sideSheetBehavior = sheetTask.owner as SideSheetBehavior
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.b(sheetTask.offset)
                    }
                }
            }
            6 -> (this.p as ClearIconDelegate).animateIcon(true)
            7 -> {
                val p = this.p as DropdownIconDelegate
                // The popup's showing state is read once and the same value feeds both the end
                // icon's checked state and the stored flag, so the two cannot disagree.
                val popupShowing = p.autoCompleteTextView.isPopupShowing()
                p.setEndIconChecked(popupShowing)
                p.popupShowing = popupShowing
            }
            8 -> {
                val p = this.p as CropConfigBinding
                val backfiller: IndexBackfiller = p.backfiller as IndexBackfiller
                // Runs one backfill pass inside a persistence transaction; the count it returns is
                // only logged.
                val task = androidx.constraintlayout.core.state.a_2(backfiller, 15)
                val n: Int =
                    backfiller.persistence.runTransaction<Int>("Backfill Indexes", task)
                CommonUtils.logDebug(
                    "IndexBackfiller",
                    "Documents written: %s",
                    n
                )
                val delay: Long = IndexBackfiller.BACKFILL_DELAY
                // Re-enqueues a new a_2 with selector 8 after BACKFILL_DELAY, so backfill repeats
                // for as long as the queue keeps running it; each pass overwrites scheduledTask
                // with the handle of the next one.
                p.scheduledTask = (p.queue as TaskQueue).enqueueAfterDelay(
                    AsyncQueue.TimerId.INDEX_BACKFILL,
                    delay,
                    a_2(p, 8)
                )
            }
            9 -> {
                val p = this.p as GcScheduler
                val collector: GarbageCollector = p.garbageCollector as GarbageCollector
                val localStore: LocalStore = p.localStore as LocalStore
                val collectTask = b(5, collector, localStore)
                val results: GcResults = collector.persistence.runTransaction<GcResults>("Collect garbage", collectTask)
                // hasRun is set before scheduleGc is called, so scheduleGc already sees that a
                // collection has happened.
                p.hasRun = true
                p.scheduleGc()
            }
            10 -> {
                val p = this.p as ImageItemBinding
                // A one-element array lets the row consumer write a result back; the overlay
                // rebuild below runs only when bs[0] ends up true.
                val bs = arrayOf(false)
                (p.persistence as SqlitePersistence).query("SELECT migration_name FROM data_migrations").forEachRow(RowConsumer(bs, 3))
                if (bs[0]) {
                    val hashSet = HashSet<String>()
                    (p.persistence as SqlitePersistence).query("SELECT DISTINCT uid FROM mutation_queues").forEachRow(RowConsumer(hashSet, 4))
                    val documentCache = (p.persistence as SqlitePersistence).documentCache
                    // For each user, gathers the keys touched by every mutation batch in that
                    // user's queue, reads those documents from the cache and recalculates their
                    // overlays.
                    for (str in hashSet) {
                        val user = User(str)
                        val persistence = p.persistence as SqlitePersistence
                        val mutationQueue: MutationQueue = persistence.mutationQueue(user, persistence.indexManager(user))
                        val keys = HashSet<Any?>()
                        for (batch in (mutationQueue as c_2).i() as ArrayList<MutationBatch>) {
                            keys.addAll(batch.keySet())
                        }
                        val overlayCache = (p.persistence as SqlitePersistence).overlayCache(user)
                        LocalDocumentsView(documentCache, mutationQueue, overlayCache, (p.persistence as SqlitePersistence).indexManager(user))
                            .recalculateOverlays(documentCache.readAll(keys))
                    }
                    val persistence = p.persistence as SqlitePersistence
                    val os = arrayOfNulls<Any>(1)
                    val i = com.bumptech.glide.c_2.b_2
                    os[0] = "BUILD_OVERLAYS"
                    // The BUILD_OVERLAYS row is deleted only after every user has been processed;
                    // if a recalculation throws, the delete is never reached.
                    persistence.execute("DELETE FROM data_migrations WHERE migration_name = ?", os)
                }
            }
            11 -> {
                val p = this.p as FilterItemBinding
                CommonUtils.logDebug(
                    (p.stream as StreamBase).javaClass.simpleName,
                    "(%x) Stream is open",
                    System.identityHashCode(p.stream as StreamBase)
                )
                val stream = p.stream as StreamBase
                // The stream is marked open and its backoff reset before the idle timer is
                // considered.
                stream.state = Stream.State.Open
                stream.backoff.reset()
                // The idle timer is armed only when none is set, so repeated open callbacks do not
                // stack timers.
                if (stream.idleTimer == null) {
                    val task = StreamTask(stream, 1)
                    val timeout = StreamBase.IDLE_TIMEOUT
                    stream.idleTimer = stream.workerQueue.enqueueAfterDelay(stream.idleTimerId, timeout, task)
                }
            }
            12 -> {
                val p = this.p as OnlineStateTracker
                // Clearing onlineStateTimer first records that no timer is pending any more before
                // the state changes.
                p.onlineStateTimer = null
                CommonUtils.checkCondition(
                    p.onlineState == OnlineState.UNKNOWN,
                    "Timer should be canceled if we transitioned to a different state."
                )
                p.logWarning(
                    String.format(
                        Locale.ENGLISH,
                        "Backend didn't respond within %d seconds\n",
                        10
                    )
                )
                p.updateState(OnlineState.OFFLINE)
            }
            13 -> {
                val p = this.p as Throwable
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError with the original as
                // its cause, so it stays an Error; any other throwable is wrapped in a
                // RuntimeException.
                if (p is OutOfMemoryError) {
                    val oOMError =
                        OutOfMemoryError("Firestore (25.0.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    oOMError.initCause(p)
                    throw oOMError
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.0.0).", p)
            }
            14 -> {
                val p = this.p as DelayedTask
                val queue: TaskQueue = p.queue as TaskQueue
                queue.verifyIsCurrentThread()
                if (p.scheduledFuture as ScheduledFuture<*>? != null) {
                    p.markDone()
                    val runnable: Runnable = p.task as Runnable
                    runnable.run()
                }
            }
            15 -> {
                val p = this.p as RuntimeException
                val value = ErrorUtil.value
                // The stored exception is thrown as it is, without wrapping.
                throw p
            }
            16 -> {
                val p = this.p as InstallationsService
                val m = InstallationsService.LOCK
                lateinit var entry: InstallationEntry
                // All work that reads or writes the persisted entry happens under the class-wide
                // LOCK.
                synchronized(m) {
                    val app = p.app
                    app.checkNotDeleted()
                    // obtainLock may return null, in which case the work continues without that
                    // lock; the finally block releases it only when it was acquired.
                    val lock = FilterItemBinding.obtainLock(app.context)
                    try {
                        entry = p.persistedInstallation.readEntry()
                        val registrationStatus = PersistedInstallation.RegistrationStatus.NOT_GENERATED
                        val status = entry.registrationStatus
                        // Only entries with no FID yet or marked for migration get a newly created
                        // FID and are rewritten as UNREGISTERED.
                        if (status == registrationStatus || status == PersistedInstallation.RegistrationStatus.ATTEMPT_MIGRATION) {
                            val fid = p.createFid(entry)
                            val persistedInstallation: FilterItemBinding = p.persistedInstallation
                            val builder = EntryBuilder(entry, 0)
                            builder.fid = fid
                            builder.applyStatus(PersistedInstallation.RegistrationStatus.UNREGISTERED)
                            // The rebuilt entry replaces entry, so the cache update after the lock
                            // sees the new FID.
                            entry = builder.build()
                            persistedInstallation.writeEntry(entry)
                        }
                    } finally {
                        if (lock != null) {
                            lock.releaseLock()
                        }
                    }
                }
                // These calls run after leaving the synchronized block, using whichever entry was
                // read or rewritten inside it.
                p.updateCachedFid(entry)
                p.executor.execute(InstallationsTask(p))
            }
            19 -> {
                val p = this.p as EditFragment
                val i: Int = EditFragment.DEFAULT_INDEX
                val tag: String = p.logTag
                // Builds a left-to-right four-colour gradient to be rasterized at the action
                // button's size.
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                        Color.parseColor("#332B01FF"),
                        Color.parseColor("#337D63FF"),
                        Color.parseColor("#33FF4FF8"),
                        Color.parseColor("#33FFC804")
                    )
                )
                // A radius of 999 exceeds half of any ordinary button height, and GradientDrawable
                // limits the radius to half the shorter side, so the ends become fully round.
                gradientDrawable.setCornerRadius(999.0f)
                val widthBinding: FragmentEditBinding = p.binding!!
                val width = widthBinding.actionButton.width
                val heightBinding: FragmentEditBinding = p.binding!!
                // toBitmap needs the button already measured: a width or height of zero makes
                // bitmap creation throw.
                val bitmap = gradientDrawable.toBitmap(width, heightBinding.actionButton.height)
                try {
                    // If BlurKit throws a RuntimeException, the catch below logs it and still sets
                    // the same bitmap as the background, so the button gets one either way.
                    BlurKit.getInstance()
                    BlurKit.blurBitmap(bitmap, 5)
                    Log.d(tag, "onViewCreated: $bitmap")
                    val editBinding = p.binding!!
                    editBinding.actionButton.setBackgroundDrawable(BitmapDrawable(p.resources, bitmap))
                } catch (e: RuntimeException) {
                    Log.e(tag, "setupEditImageView: BlurKit is not initialized!", e)
                    val editBinding = p.binding!!
                    editBinding.actionButton.setBackgroundDrawable(BitmapDrawable(p.resources, bitmap))
                }
            }
            20 -> {
                val p: View = this.p as HorizontalScrollView
                val i2: Int = EditFragment.DEFAULT_INDEX
                // GONE hides the scroll view and also removes its space from the layout.
                p.visibility = View.GONE
            }
            21 -> {
                val p = this.p as IrisFragment
                val i3: Int = IrisFragment.DEFAULT_VALUE
                // Example: a container 1600 px tall with the panel's top at y = 1200 gives an
                // intensity of 400.
                p.intensity = p.binding.imageContainer.height - p.binding.bottomPanel.y
            }
            22 -> {
                val p = this.p as SubscriptionFragment
                val i4: Int = SubscriptionFragment.DEFAULT_FLAG
                val context: Context = p.requireContext()
                // f is 2 dp in pixels; at density 3.0, f = 6, so a 300×120 button yields a 288×108
                // bitmap after the inset on each side.
                val f = (2 * context.resources.displayMetrics.density).toInt()
                val gradientDrawable = p.gradientDrawable
                val width = p.binding!!.actionButton.width - f * 2
                val height = p.binding!!.actionButton.height - f * 2
                val bitmap = gradientDrawable.toBitmap(width, height)
                BlurKit.getInstance()
                // Blur radius here is 2, and unlike selector 19 no RuntimeException from BlurKit
                // is caught, so it propagates out of run().
                BlurKit.blurBitmap(bitmap, 2)
                Log.d(p.logTag, "onViewCreated: $bitmap")
                val bitmapDrawable = BitmapDrawable(p.resources, bitmap)
                val q: SubscriptionFragmentBinding = p.binding!!
                // The ripple's mask is null, so the ripple is bounded by its content, the blurred
                // bitmap.
                q.actionButton.setBackgroundDrawable(
                    RippleDrawable(
                        ColorStateList.valueOf(p.requireContext().getColor(R.color.white15)),
                        bitmapDrawable,
                        null
                    )
                )
            }
            25 -> {
                val p = this.p as ShapeAdapter
                val connection: ConnectionWrapper? = p.connection
                // The connection is released only when its client is neither connecting nor
                // connected; pendingTask is cleared whether or not a connection existed.
                if (connection != null) {
                    val clientState: ClientState = connection.client as ClientState
                    if (!clientState.connecting && !clientState.connected) {
                        connection.release()
                    }
                }
                p.pendingTask = null
            }
            else -> {
                // Forwards to the manager's host by executing a ManagerTask with selector 11 on
                // the ShapeAdapter hosting the manager.
                val callback: ManagerCallback = this.p as ManagerCallback
                val manager: ServiceManager = callback.manager
                (manager.host as ShapeAdapter).execute(ManagerTask(manager, 11))
            }
        }
    }
}
