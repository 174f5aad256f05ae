/*
 * Publishes the running Application and its Resources as static fields; both are null until
 * onCreate runs.
 */
package net.obrirel.livecomix

import android.app.Application
import android.content.res.Resources

class App: Application(){
    companion object {
        var instance: App? = null
            private set
        var res: Resources? = null
            private set
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        res = resources
    }
}
