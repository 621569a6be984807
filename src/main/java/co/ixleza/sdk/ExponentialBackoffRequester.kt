/*
 * Runs a request task repeatedly on one background thread until it returns a terminal HTTP code.
 * Between attempts it sleeps, and the delay grows by the multiplier up to maxDelay. retryRequest
 * starts a loop only when none is running, guarded by the running flag. A call while a loop is
 * active only swaps the completion callback, and the running loop invokes that callback with the
 * final response. shouldRetry reports whether a loop is active.
 */
package co.ixleza.sdk

import java.net.HttpURLConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

class ExponentialBackoffRequester<T> (private var baseDelay: Long, private var maxDelay: Long, private var multiplier: Double) : RetryPolicy<T> {

    @Volatile
    private var pendingRequest: Future<*>? = null

    @Volatile
    private lateinit var currentOnComplete: (HttpResponse<T>) -> Unit

    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Volatile
    private var running: AtomicBoolean = AtomicBoolean(false)


    override fun retryRequest(task: () -> HttpResponse<T>?, onComplete: (HttpResponse<T>) -> Unit){
        // This is assigned even when a loop is already running, so that loop reports to the newest
        // callback when it finishes.
        this.currentOnComplete = onComplete
        if (running.compareAndSet(false, true)) {
            pendingRequest = executor.submit { runLoop(task) }
        } else {
            Logger.info("Pusher is busy or events pool is empty")
        }
    }

    override fun shouldRetry(): Boolean = running.get()

    override fun computeDelay(multiplier: Double, delay: Long, maxDelay: Double): Long {
        // With delay 1000, multiplier 2.0 and maxDelay 5000, successive delays are 2000, 4000,
        // 5000, 5000, and a negative product is clamped to 0.
        val value =  min(delay * multiplier, maxDelay)
        return when{
            value >=0.0 -> value.toLong()
            else -> 0L
        }
    }

    private fun runLoop(task: () -> HttpResponse<T>?) {
        Logger.debug("Scheduling exponential timer with ${TimeUnit.MILLISECONDS.toSeconds(baseDelay)} repeating seconds")
        var delay = baseDelay
        var responseCode: Int? = null
        var response: HttpResponse<T>? = null
        running.set(true)
        while (running.get()) {
            try {
                response = task()
                if(response != null) {
                    responseCode = response.code
                    Logger.debug("Received response with code : $responseCode")
                    // A code in the success range, in the error range, or equal to 404 ends the
                    // loop. Any other code, or a null response, leads to another attempt.
                    if (responseCode in SdkConstants.getSuccessRange() ||
                        responseCode in SdkConstants.getErrorRange() ||
                        responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        running.set(false)
                        currentOnComplete(response)
                        break
                    }
                }
                waitFor(delay)
            } catch (e: Exception) {
                // An exception from the task is logged and handled like any retryable attempt.
                Logger.error("Error during making request : ${e.message ?: e.localizedMessage}")
                waitFor(delay)
            }
            delay = computeDelay(multiplier, delay, maxDelay.toDouble())
        }
    }

    private fun waitFor(time: Long) {
        try {
            Logger.debug("Scheduling exponential timer with " + TimeUnit.MILLISECONDS.toSeconds(time) + " repeating seconds")
            // An interrupt only cuts this sleep short, and the loop keeps running afterwards.
            Thread.sleep(time)
        } catch (e: InterruptedException) {
            Logger.error(e.message ?: e.localizedMessage)
        }
    }
}
