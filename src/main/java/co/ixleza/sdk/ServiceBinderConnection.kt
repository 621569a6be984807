/*
 * Hands the IBinder from a bound service's connection callback to a waiting thread through a
 * one-slot blocking queue. awaitBinder may be called only once per instance, and a second call
 * fails the check with IllegalStateException.
 */
package co.ixleza.sdk

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import java.util.concurrent.LinkedBlockingQueue

// Blocks the caller of awaitBinder until onServiceConnected is called
internal class ServiceBinderConnection : ServiceConnection {
    private var awaited = false
    private val queue = LinkedBlockingQueue<IBinder>(1)

    @Throws(InterruptedException::class)
    fun awaitBinder(): IBinder {
        check(!awaited)
        awaited = true
        return queue.take()
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        try {
            // put blocks while the slot is full, for example on a second connection before the
            // first binder has been taken.
            queue.put(service)
        } catch (ie: InterruptedException) {
            ie.localizedMessage?.let { Logger.error(it) }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // nothing
    }
}
