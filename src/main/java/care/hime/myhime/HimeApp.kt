package care.hime.myhime

import android.app.Application
import care.hime.myhime.network.NetworkModule

/**
 * 앱 시작 애플리케이션 클래스
 * NetworkModule 초기화 수행
 */
class HimeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity or view model is created.
        NetworkModule.init(this)
    }
}
