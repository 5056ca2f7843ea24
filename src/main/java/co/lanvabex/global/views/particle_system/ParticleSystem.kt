package co.lanvabex.global.views.particle_system

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.RequiresApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ParticleSystem : View {
    val displayMetrics = DisplayMetrics()
    val particleGenerators = mutableListOf<ParticleGenerator>()

    // Width of the system's origin, used when centering originX on the screen
    var originWidth = 1.0F
    // Height of the system's origin, used when centering originY on the screen
    var originHeight = 1.0F
    // Particle width; setting it re-centers originX on the screen
    var particleWidth = 20.0F
        set(value) {
            field = value
            originX = (displayMetrics.widthPixels + originWidth) / 2
        }

    // Particle height; setting it re-centers originY on the screen
    var particleHeight = 20.0F
        set(value) {
            field = value
            originY = (displayMetrics.heightPixels + originHeight) / 2
        }

    // The system's X coordinate, initially around the horizontal center of the screen
    var originX = 0.0F
    // The system's Y coordinate, initially around the vertical center of the screen
    var originY = 0.0F
    // The system's index
    var systemIdx = 0
    // The isRunning flag tells us about the run status of the particle System
    var isRunning = false
        private set

    // The particle system's listener
    var listener: ParticleSystemListener? = null

    /**
     * Constructor that centers the origin on the screen
     */
    constructor(context: Context) : super(context) {
        val display = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        display.defaultDisplay.getMetrics(displayMetrics)

        // center the origin horizontally
        originX = (displayMetrics.widthPixels + originWidth) / 2

        // center the origin vertically
        originY = (displayMetrics.heightPixels + originHeight) / 2
    }

    /**
     * Constructor gotten when view is declared from layout
     */
    constructor(context: Context, attrs: AttributeSet? = null)
            : super(context, attrs) {
        val display = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        display.defaultDisplay.getMetrics(displayMetrics)

        // center the origin horizontally
        originX = (displayMetrics.widthPixels + originWidth) / 2

        // center the origin vertically
        originY = (displayMetrics.heightPixels + originHeight) / 2
    }

    /**
     * Constructor gotten when view is declared from layout
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1)
            : super(context, attrs, defStyle) {
        val display = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        display.defaultDisplay.getMetrics(displayMetrics)

        // center the origin horizontally
        originX = (displayMetrics.widthPixels + originWidth) / 2

        // center the origin vertically
        originY = (displayMetrics.heightPixels + originHeight) / 2
    }

    /**
     * Constructor gotten when view is declared from layout
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1, defStyleRes: Int = -1)
            : super(context, attrs, defStyle, defStyleRes) {
        val display = context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        display.defaultDisplay.getMetrics(displayMetrics)

        // center the origin horizontally
        originX = (displayMetrics.widthPixels + originWidth) / 2

        // center the origin vertically
        originY = (displayMetrics.heightPixels + originHeight) / 2
    }

    /**
     *  Dispatches drawing only while the system is running
     */
    override fun dispatchDraw(canvas: Canvas?) {
        try {
            if (isRunning) {
                super.dispatchDraw(canvas)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Draws the particle system on the
     * screen canvas
     */
    override fun onDraw(canvas: Canvas?) {
        try {
            super.onDraw(canvas)
            if (isRunning) {
                var isFinished = true

                // Draw the particle generators
                for (particleGenerator in particleGenerators) {
                    if (canvas == null) continue
                    particleGenerator.draw(canvas)
                    isFinished = isFinished and particleGenerator.isComplete
                }

                if (!isFinished) {
                    postInvalidateDelayed(SLEEP_DURATION)
                } else {
                    // report back to listener that this system just completed
                    stop()
                    listener?.onCompleted(this)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Starts the particle generation
    fun run() {
        for (particleGenerator in particleGenerators) {
            particleGenerator.start()
        }

        isRunning = true
        postInvalidateDelayed(SLEEP_DURATION)
    }

    /**
     * Stops the generators, hides the view and
     * removes it from its parent on the main thread
     ** */
    fun stop() {
        if (isRunning) {
            for (particleGenerator in particleGenerators) {
                particleGenerator.stop()
            }
        }
        isRunning = false
        visibility = View.GONE

        GlobalScope.launch(Dispatchers.Main) {
            if (parent != null) {
                (parent as ViewGroup).removeView(this@ParticleSystem)
            }
        }
    }

    interface ParticleSystemListener {
        /**
         * Interface method that receives one
         * [ParticleSystem] when complete
         */
        fun onCompleted(particleSystem: ParticleSystem)
    }

    companion object {
        /**
         * A bubbling particle system that
         * bubbles up the screen
         */
        fun bubblingSystem(context: Context, particleImage: Bitmap? = null, generatorCount: Int = 7): ParticleSystem {
            val mSystem = ParticleSystem(context)

            mSystem.elevation = 12f

            if (particleImage != null) {
                mSystem.particleWidth = particleImage.width.toFloat()
                mSystem.particleHeight = particleImage.height.toFloat()
            }

            // BUILDER: PARTICLEGenerator SETTINGS
            val settings = ParticleGenerator.Settings()
            settings.setGenerationRate(5)
            settings.setLifetime(2000)
            settings.setLifetimeRange(500)
            settings.setAlphaRange(.3f)
            settings.setAlpha(.7f)
            settings.setAlphaSpeed(-.5f)
            settings.setEmissionAngle((Math.PI / 2).toFloat())
            settings.setEmissionRange(0.3490658529996091.toFloat())
            settings.setVelocity(-400F)
            settings.setVelocityRange(-200F)
            settings.setSpin(1)
            settings.setSpinRange(1)
            settings.setScale(.5f)
            settings.setScaleRange(0f)
            settings.setScaleSpeed(.5f)
            settings.setYAcceleration(350F)

            // THE MAIN PART SHARED AMONG ALL THESE VIEWS
            for (i in 0 until generatorCount) {
                val generator = ParticleGenerator(mSystem)
                generator.genIdx = i
                generator.setSettings(settings)
                generator.setRepeat(1)
                generator.setContents(particleImage)
                mSystem.particleGenerators.add(generator)
            }

            return mSystem
        }

        /**
         * A bubbling particle system that
         * bubbles up the screen. This has a faster velocity
         */
        fun fastBubblingSystem(context: Context, particleImage: Bitmap? = null, generatorCount: Int = 7): ParticleSystem {
            val mSystem = ParticleSystem(context)

            mSystem.elevation = 12f

            if (particleImage != null) {
                mSystem.particleWidth = particleImage.width.toFloat()
                mSystem.particleHeight = particleImage.height.toFloat()
            }

            // BUILDER: PARTICLEGenerator SETTINGS
            val settings = ParticleGenerator.Settings()
            settings.setGenerationRate(5)
            settings.setLifetime(2000)
            settings.setLifetimeRange(500)
            settings.setAlphaRange(.3f)
            settings.setAlpha(.7f)
            settings.setAlphaSpeed(-.5f)
            settings.setEmissionAngle((Math.PI / 2).toFloat())
            settings.setEmissionRange(0.3490658529996091.toFloat())
            settings.setVelocity(-600F)
            settings.setVelocityRange(-400F)
            settings.setSpin(1)
            settings.setSpinRange(1)
            settings.setScale(.5f)
            settings.setScaleRange(0f)
            settings.setScaleSpeed(.5f)
            settings.setYAcceleration(350F)

            // THE MAIN PART SHARED AMONG ALL THESE VIEWS
            for (i in 0 until generatorCount) {
                val generator = ParticleGenerator(mSystem)
                generator.genIdx = i
                generator.setSettings(settings)
                generator.setRepeat(1)
                generator.setContents(particleImage)
                mSystem.particleGenerators.add(generator)
            }

            return mSystem
        }

        /**
         * An explosive particle system that
         * explodes in multiple directions
         */
        fun fastExplosionSystem(context: Context, particleImage: Bitmap? = null, generatorCount: Int = 5): ParticleSystem {
            val mSystem = ParticleSystem(context)
            mSystem.elevation = 12f

            if (particleImage != null) {
                mSystem.particleWidth = particleImage.width.toFloat()
                mSystem.particleHeight = particleImage.height.toFloat()
            }

            // BUILDER: PARTICLEGenerator SETTINGS
            val settings = ParticleGenerator.Settings()
            settings.setGenerationRate(8)
            settings.setLifetime(1500)
            settings.setLifetimeRange(500)
            settings.setAlphaRange(.3f)
            settings.setAlpha(.7f)
            settings.setAlphaSpeed(-.3f)
            settings.setEmissionAngle((Math.PI / 2).toFloat())
            settings.setEmissionRange(1.9198621563878164.toFloat())
            settings.setVelocity(-320F)
            settings.setVelocityRange(-200F)
            settings.setSpin(1)
            settings.setSpinRange(0)
            settings.setScale(.5f)
            settings.setScaleRange(0f)
            settings.setScaleSpeed(.3f)
            settings.setYAcceleration(150F)

            // THE MAIN PART SHARED AMONG ALL THESE VIEWS
            for (i in 0 until generatorCount) {
                val generator = ParticleGenerator(mSystem)
                generator.genIdx = i
                generator.setSettings(settings)
                generator.setRepeat(1)
                generator.setContents(particleImage)
                mSystem.particleGenerators.add(generator)
            }

            return mSystem
        }

        const val SLEEP_DURATION = 10L
    }
}
