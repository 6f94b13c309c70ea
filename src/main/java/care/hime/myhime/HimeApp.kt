package care.hime.myhime

import android.app.Application
import care.hime.myhime.network.NetworkModule

/**
 * The application class, run at app start.
 * Initialises NetworkModule.
 */
class HimeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity or view model is created.
        NetworkModule.init(this)
    }
}
