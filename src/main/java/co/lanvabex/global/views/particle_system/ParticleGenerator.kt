package co.lanvabex.global.views.particle_system

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

/**
 * Emits particles from the origin of its [ParticleSystem] and moves them
 * one frame ([ParticleSystem.SLEEP_DURATION]) further each time it is drawn
 */
class ParticleGenerator(private val system: ParticleSystem) {

    /**
     * The settings of the emitted particles, each value with a range
     * of random variation around it. Times are in milliseconds, speeds
     * per second, angles in radians
     */
    class Settings {
        // particles emitted per second
        @JvmField var generationRate: Int = 10
        @JvmField var lifetime: Int = 1000
        @JvmField var lifetimeRange: Int = 0
        @JvmField var alpha: Float = 1.0f
        @JvmField var alphaRange: Float = 0.0f
        @JvmField var alphaSpeed: Float = 0.0f
        @JvmField var emissionAngle: Float = 0.0f
        @JvmField var emissionRange: Float = 0.0f
        @JvmField var velocity: Float = 0.0f
        @JvmField var velocityRange: Float = 0.0f
        @JvmField var spin: Int = 0
        @JvmField var spinRange: Int = 0
        @JvmField var scale: Float = 1.0f
        @JvmField var scaleRange: Float = 0.0f
        @JvmField var scaleSpeed: Float = 0.0f
        @JvmField var yAcceleration: Float = 0.0f

        fun setGenerationRate(generationRate: Int) { this.generationRate = generationRate }
        fun setLifetime(lifetime: Int) { this.lifetime = lifetime }
        fun setLifetimeRange(lifetimeRange: Int) { this.lifetimeRange = lifetimeRange }
        fun setAlpha(alpha: Float) { this.alpha = alpha }
        fun setAlphaRange(alphaRange: Float) { this.alphaRange = alphaRange }
        fun setAlphaSpeed(alphaSpeed: Float) { this.alphaSpeed = alphaSpeed }
        fun setEmissionAngle(emissionAngle: Float) { this.emissionAngle = emissionAngle }
        fun setEmissionRange(emissionRange: Float) { this.emissionRange = emissionRange }
        fun setVelocity(velocity: Float) { this.velocity = velocity }
        fun setVelocityRange(velocityRange: Float) { this.velocityRange = velocityRange }
        fun setSpin(spin: Int) { this.spin = spin }
        fun setSpinRange(spinRange: Int) { this.spinRange = spinRange }
        fun setScale(scale: Float) { this.scale = scale }
        fun setScaleRange(scaleRange: Float) { this.scaleRange = scaleRange }
        fun setScaleSpeed(scaleSpeed: Float) { this.scaleSpeed = scaleSpeed }
        fun setYAcceleration(yAcceleration: Float) { this.yAcceleration = yAcceleration }
    }

    // One emitted particle, its position (top left, like the system's origin) in the system's coordinates
    private class Particle(
        var x: Float,
        var y: Float,
        val velocityX: Float,
        var velocityY: Float,
        var alpha: Float,
        var scale: Float,
        var rotation: Float,
        val spin: Float,
        val lifetime: Int,
        var age: Int = 0
    )

    // The generator's index within its system
    var genIdx = 0

    private var settings = Settings()
    // number of emission cycles of one second (generationRate particles each)
    private var repeat = 1
    private var contents: Bitmap? = null

    private val particles = mutableListOf<Particle>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { color = Color.WHITE }
    private var random = Random()

    private var isEmitting = false
    private var emittedCount = 0
    private var elapsedTime = 0L
    private var nextEmissionTime = 0L

    // true when all particles were emitted and none is alive any more
    val isComplete: Boolean
        get() = !isEmitting && particles.isEmpty()

    fun setSettings(settings: Settings) {
        this.settings = settings
    }

    fun setRepeat(repeat: Int) {
        this.repeat = repeat
    }

    fun setContents(contents: Bitmap?) {
        this.contents = contents
    }

    /**
     * Starts emitting particles
     */
    fun start() {
        particles.clear()
        random = Random(System.nanoTime() + genIdx)
        emittedCount = 0
        elapsedTime = 0L
        isEmitting = settings.generationRate > 0 && repeat > 0

        // generators of one system emit at different moments of the interval
        nextEmissionTime = if (isEmitting) random.nextInt(emissionInterval().toInt() + 1).toLong() else 0L
    }

    /**
     * Stops emitting and removes the particles
     */
    fun stop() {
        isEmitting = false
        particles.clear()
    }

    /**
     * Moves the particles one frame further, emits the due ones and draws them
     */
    fun draw(canvas: Canvas) {
        val step = ParticleSystem.SLEEP_DURATION
        elapsedTime += step

        // advance the living particles
        val seconds = step / 1000.0f
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.age += step.toInt()
            particle.velocityY += settings.yAcceleration * seconds
            particle.x += particle.velocityX * seconds
            particle.y += particle.velocityY * seconds
            particle.alpha = (particle.alpha + settings.alphaSpeed * seconds).coerceIn(0.0f, 1.0f)
            particle.scale = (particle.scale + settings.scaleSpeed * seconds).coerceAtLeast(0.0f)
            particle.rotation += particle.spin * seconds

            if (particle.age >= particle.lifetime || particle.alpha <= 0.0f) {
                iterator.remove()
            }
        }

        // emit the particles that are due
        while (isEmitting && elapsedTime >= nextEmissionTime) {
            particles.add(emit())
            emittedCount++
            nextEmissionTime += emissionInterval()

            if (emittedCount >= settings.generationRate * repeat) {
                isEmitting = false
            }
        }

        for (particle in particles) {
            drawParticle(canvas, particle)
        }
    }

    private fun emissionInterval(): Long {
        return 1000L / settings.generationRate.coerceAtLeast(1)
    }

    // a value varied randomly by up to half the range either way
    private fun vary(value: Float, range: Float): Float {
        return value + (random.nextFloat() - 0.5f) * range
    }

    private fun emit(): Particle {
        val angle = vary(settings.emissionAngle, settings.emissionRange)
        val velocity = vary(settings.velocity, settings.velocityRange)

        return Particle(
            x = system.originX,
            y = system.originY,
            velocityX = velocity * cos(angle),
            velocityY = velocity * sin(angle),
            alpha = vary(settings.alpha, settings.alphaRange).coerceIn(0.0f, 1.0f),
            scale = vary(settings.scale, settings.scaleRange).coerceAtLeast(0.0f),
            rotation = 0.0f,
            spin = vary(settings.spin.toFloat(), settings.spinRange.toFloat()),
            lifetime = vary(settings.lifetime.toFloat(), settings.lifetimeRange.toFloat()).toInt()
        )
    }

    private fun drawParticle(canvas: Canvas, particle: Particle) {
        paint.alpha = (particle.alpha * 255).toInt()

        // the particle's position is its top left corner, it turns and scales around its center
        canvas.save()
        canvas.translate(particle.x + system.particleWidth / 2.0f, particle.y + system.particleHeight / 2.0f)
        canvas.rotate(Math.toDegrees(particle.rotation.toDouble()).toFloat())
        canvas.scale(particle.scale, particle.scale)

        val bitmap = contents
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, -bitmap.width / 2.0f, -bitmap.height / 2.0f, paint)
        } else {
            canvas.drawCircle(0.0f, 0.0f, system.particleWidth / 2.0f, paint)
        }

        canvas.restore()
    }
}
