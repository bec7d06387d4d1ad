/*
 * Runs a front-camera preview and feeds each analysis frame to an ML Kit face detector, so the
 * confirm button is enabled only while the latest processed frame contains a face. onCreate sets
 * up the texts and buttons, then startCamera binds the preview and analysis to this activity's
 * lifecycle once the camera provider is ready. Frames are analysed on one background thread, and
 * each detection result is posted to the UI thread to update the button and the status label.
 * Confirming returns RESULT_OK; cancelling finishes without setting a result. onDestroy releases
 * the detector and the analysis thread.
 */
package com.fenralin.absensi.ui.face

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.fenralin.absensi.databinding.ActivityFaceCaptureBinding
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.util.concurrent.Executors

/**
 * Face capture using CameraX + ML Kit Face Detection.
 *
 * - Shows the front camera preview.
 * - Enables the confirm button only while a face is detected.
 * - Returns extra [EXTRA_VERIFIED]=true to the caller.
 *
 * NOTE: both modes only check that a face is present; [MODE_ENROLL] just changes the texts.
 */
class FaceCaptureActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFaceCaptureBinding
    /**
     * A single thread runs the analyzer, so frames reach the detector one at a time. It is shut
     * down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private var faceDetected = false

    /**
     * Fast mode trades accuracy for frame rate. Faces narrower than 0.15 of the image width are
     * ignored, so a distant face will not enable confirm.
     */
    private val faceDetector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setMinFaceSize(0.15f)
            .build()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFaceCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val mode = intent.getStringExtra(EXTRA_MODE)
        if (mode == MODE_ENROLL) {
            binding.title.text = "Daftarkan Wajah"
            binding.subtitle.text = "Arahkan wajahmu ke kamera depan, lalu tekan Simpan Wajah. Pendaftaran cukup sekali."
            binding.btnConfirm.text = "SIMPAN WAJAH"
        }

        binding.btnCancel.setOnClickListener { finish() }
        // The button stays disabled until the first frame with a face is processed. Any later
        // frame without a face disables it again.
        binding.btnConfirm.isEnabled = false
        binding.btnConfirm.setOnClickListener {
            // The result reuses the launching intent, so EXTRA_MODE travels back to the caller
            // alongside EXTRA_VERIFIED.
            setResult(RESULT_OK, intent.putExtra(EXTRA_VERIFIED, true))
            finish()
        }

        startCamera()
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // Getting the provider is asynchronous. This listener runs on the main executor, so
        // binding and view access happen on the UI thread.
        future.addListener({
            val provider = future.get()
            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(binding.previewView.surfaceProvider)
            }
            // Frames that arrive while one is still being analysed are dropped, so the detector
            // always works on the newest frame instead of a growing backlog.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { ia ->
                    ia.setAnalyzer(executor) { proxy ->
                        val media = proxy.image
                        // The proxy is closed on every path (success, failure or null image),
                        // because the analyzer receives no further frames until the current one is
                        // closed.
                        if (media != null) {
                            val image = InputImage.fromMediaImage(media, proxy.imageInfo.rotationDegrees)
                            // Detection finishes later, so the proxy is closed only on completion;
                            // the media image it wraps must stay valid until then.
                            faceDetector.process(image)
                                .addOnSuccessListener { faces ->
                                    val detected = faces.isNotEmpty()
                                    runOnUiThread {
                                        faceDetected = detected
                                        binding.btnConfirm.isEnabled = detected
                                        binding.faceStatus.visibility = View.VISIBLE
                                        binding.faceStatus.text =
                                            if (detected) "✓ Wajah terdeteksi" else "Arahkan wajah ke kamera…"
                                        binding.faceStatus.setTextColor(
                                            ContextCompat.getColor(
                                                this,
                                                if (detected) android.R.color.holo_green_dark else android.R.color.white
                                            )
                                        )
                                    }
                                }
                                .addOnCompleteListener { proxy.close() }
                        } else {
                            proxy.close()
                        }
                    }
                }

            try {
                // Clears any use cases already bound, so rebinding the preview and analysis does
                // not conflict with an earlier binding.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis)
            } catch (e: Exception) {
                // Binding errors, for example when no camera matches the front selector, are shown
                // in the status label instead of crashing. The confirm button then stays disabled.
                runOnUiThread {
                    binding.faceStatus.text = "Gagal membuka kamera: ${e.message}"
                    binding.faceStatus.visibility = View.VISIBLE
                }
            }
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shutting down the executor lets already queued analysis finish but accepts no new tasks.
        faceDetector.close()
        executor.shutdown()
    }

    companion object {
        const val EXTRA_MODE = "face_mode"
        const val EXTRA_VERIFIED = "face_verified"
        const val MODE_VERIFY = "verify"
        const val MODE_ENROLL = "enroll"
    }
}
