/*
 * Hosts the app's Compose UI behind the system splash screen, and ties both to the session view
 * model's start destination. onCreate installs the splash and keeps it on screen while
 * startDestination is null. Once the splash is released, it plays a breathing background and icon
 * animation for a fixed hold, then fades out and removes itself. The content reads the same
 * startDestination and shows AppNavigation only once the value is non-null. onStart asks the view
 * model to recheck the session each time the activity becomes visible.
 */
package care.hime.myhime

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import care.hime.myhime.navigation.AppNavigation
import care.hime.myhime.ui.session.SessionViewModel
import care.hime.myhime.ui.theme.MyHimeTheme

// 스플래시 배경/아이콘 호흡 주기, 스플래시 유지 시간, 페이드아웃 시간
private const val BREATH_CYCLE_MS = 900L
/**
 * The hold starts when the exit listener fires, after the keep condition turns false, so the total
 * splash time is the session wait plus this hold.
 */
private const val SPLASH_HOLD_MS = 3000L
private const val FADE_OUT_MS = 300L

class MainActivity : ComponentActivity() {

    // viewModels() 대리자로 처음 접근할 때 생성된다.
    private val sessionViewModel: SessionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen()은 super.onCreate() 이전에 호출한다.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // 시작 목적지가 결정될 때까지 시스템 스플래시를 유지한다.
        splashScreen.setKeepOnScreenCondition { sessionViewModel.startDestination.value == null }

        // 시스템 스플래시 종료 애니메이션: 배경색을 두 색 사이에서 반복 보간하고
        // 아이콘을 반복 확대/축소한 뒤, SPLASH_HOLD_MS 후 페이드아웃하고
        // 스플래시를 제거한다.
        splashScreen.setOnExitAnimationListener { splashScreenProvider ->
            val view = splashScreenProvider.view
            val icon = splashScreenProvider.iconView

            val startColor = Color.parseColor("#F8F6E6")
            val endColor = Color.parseColor("#EDE9F5")

            // With REVERSE and INFINITE, one full breath there and back takes 2 × 900 = 1800 ms.
            // All three animators share this duration, so the colour and the icon stay in phase.
            val breathAnim = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor).apply {
                duration = BREATH_CYCLE_MS
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { v -> view.setBackgroundColor(v.animatedValue as Int) }
            }
            // scaleX and scaleY get identical settings, so the icon grows evenly to 8% larger and
            // back.
            val iconScaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1.0f, 1.08f).apply {
                duration = BREATH_CYCLE_MS
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val iconScaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1.0f, 1.08f).apply {
                duration = BREATH_CYCLE_MS
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                interpolator = AccelerateDecelerateInterpolator()
            }

            breathAnim.start()
            iconScaleX.start()
            iconScaleY.start()

            // The fade starts once, 3000 ms after the listener fires, while the breathing
            // animators keep repeating underneath it.
            view.postDelayed({
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).apply {
                    duration = FADE_OUT_MS
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                        // Cleanup runs after alpha reaches 0, so the splash is removed while it is
                        // already invisible.
                        override fun onAnimationEnd(animation: Animator) {
                            // 무한 반복 애니메이터는 스플래시 제거 전에 취소한다.
                            breathAnim.cancel()
                            iconScaleX.cancel()
                            iconScaleY.cancel()
                            splashScreenProvider.remove()
                        }
                    })
                    start()
                }
            }, SPLASH_HOLD_MS)
        }
        enableEdgeToEdge()
        setContent {
            MyHimeTheme {
                // null이면 아무것도 그리지 않고, SessionViewModel이 startDestination을
                // 결정하면 AppNavigation 컴포저블이 등장한다.
                val destination = sessionViewModel.startDestination.collectAsState().value
                // Reading the collected state here recomposes this block when the view model
                // emits, so AppNavigation is first composed with the first non-null destination.
                if (destination != null) {
                    AppNavigation(
                        startDestination = destination,
                        sessionExpired = sessionViewModel.sessionExpired,
                        onLogout = sessionViewModel::logout,
                    )
                }
            }
        }
    }

    // 화면이 시작될 때마다 세션 상태를 재점검한다.
    override fun onStart() {
        super.onStart()
        // onStart also runs right after onCreate on first launch, so the recheck happens then as
        // well as on every return to the foreground.
        sessionViewModel.recheckSession()
    }
}
