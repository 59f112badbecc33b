/*
 * Plugs GPUImage filtering into the transcoder's decode step. createVideoOutput hands the
 * transcoder an Output whose Surface the decoder writes into. onFrameAvailable and awaitNewFrame
 * pass each frame across threads through a lock and condition. drawFrame then applies the source
 * rotation and draws the frame into the encoder-sized framebuffer, routing it through the filter
 * when one is given. Resizer picks the export size, taking the filter's output size into account,
 * keeping dimensions even and capping the longer side at maxSize. configureWith must run before
 * drawFrame, which otherwise waits for a frame and draws nothing.
 */
package com.aldenix.core.helper.video

import android.graphics.SurfaceTexture
import android.opengl.Matrix
import android.media.MediaFormat
import android.view.Surface
import com.otaliastudios.transcoder.io_factory.DefaultDecoderIOFactory
import com.otaliastudios.transcoder.strategy.size.ExactSize
import com.otaliastudios.transcoder.strategy.size.Size
import com.otaliastudios.transcoder.transcode.base.VideoDecoderOutputBase
import com.aldenix.gpuimage.GPUImageContext
import com.aldenix.gpuimage.filter.GPUImageFilter
import com.aldenix.gpuimage.filter.surface.GPUImageSurfaceFilter
import com.aldenix.gpuimage.resource.GPUImageDefaultFramebuffer
import com.aldenix.gpuimage.resource.GPUImageSurfaceTexture
import com.aldenix.gpuimage.resource.RenderMode
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * Bridge between the transcoder and GPUImage filters: decoded video frames are drawn
 * through the given filter before being encoded.
 * @see DefaultDecoderIOFactory
 *
 * @param filter: the filter to use (may be null)
 */
class TranscoderFilterFactory(private val filter: GPUImageFilter?): DefaultDecoderIOFactory() {

 /**
  * Each call builds a new Output with its own context and texture, sharing only the filter.
  */
 override fun createVideoOutput(): VideoDecoderOutputBase {
  return Output(
   filter
  )
 }

 /**
  * Used to determine the resolution of the exported video
  *
  * @param filter, the GPUImageFilter to apply to the video rendering (may be null)
  * @param maxSize, the maximum size for a video dimension
  */
 class Resizer(private val filter: GPUImageFilter?, private val maxSize:Int): com.otaliastudios.transcoder.strategy.size.Resizer {

  /**
   * Example with no filter and maxSize 1280: a 1920x1080 input gives ratio 1280/1920 ≈ 0.667,
   * width 1280 and height (1080 * 0.667).toInt() = 720, both even, so the result is 1280x720.
   */
  override fun getOutputSize(inputSize: Size): Size {
   //Check if it's a size we can retrieve real measurements from
   if(inputSize is ExactSize) {
    // Starts from the input dimensions and is replaced below when a filter reports its own output
    // size.
    var outSize = ExactSize(inputSize.width, inputSize.height)
    //If a filter is set, get final size it would encode
    filter?.getOutputSize(com.aldenix.gpuimage.util.Size(outSize.width, outSize.height))?.let {
     //Round odd dimensions down to even values
     var width = it.width
     var height = it.height
     if(width % 2 != 0) {
      width -= 1
     }
     if(height % 2 != 0) {
      height -= 1
     }
     outSize = ExactSize(width, height)
    }

    //Check if size is within desired boundaries
    if(outSize.width <= maxSize && outSize.height <= maxSize) {
     return outSize
    } else {
     //Calculate ratio then get according dimension sizes
     val ratio = maxSize / outSize.major.toFloat()
     var width = maxSize
     var height = maxSize
     // The longer side becomes maxSize and the shorter one is scaled by the same ratio.
     if(outSize.width > outSize.height) {
      height = (outSize.height * ratio).toInt()
     } else {
      width = (outSize.width * ratio).toInt()
     }

     //Round odd dimensions down to even values
     if(width % 2 != 0) {
      width -= 1
     }
     if(height % 2 != 0) {
      height -= 1
     }
     return ExactSize(width, height)
    }
   } else {
    //Otherwise keep the default sizes
    return inputSize
   }
  }
 }


 /**
  * Owns its own GPUImageContext, so every draw in drawFrame happens between beginDrawing and
  * endDrawing on that context.
  */
 private class Output(private val filter: GPUImageFilter?): VideoDecoderOutputBase,
  SurfaceTexture.OnFrameAvailableListener {
  private var surfaceTexture: GPUImageSurfaceTexture
  private val surfaceFilter: GPUImageSurfaceFilter
  private var unappliedRotationDegrees = 0
  private var frameBuffer: GPUImageDefaultFramebuffer? = null
  private val gpuImageContext: GPUImageContext
  private var surface: Surface? = null
  /**
   * Handshake flag guarded by lock: set by onFrameAvailable and consumed by awaitNewFrame.
   */
  private var mFrameAvailable = false
  private var transformMatrix = FloatArray(16)
  private val lock: ReentrantLock
  private val condition: Condition

  init {
   gpuImageContext = GPUImageContext()
   surfaceFilter = GPUImageSurfaceFilter()
   surfaceTexture = GPUImageSurfaceTexture()
   surfaceTexture.init()
   surfaceTexture.surfaceTexture.setOnFrameAvailableListener(this)
   surface = Surface(surfaceTexture.surfaceTexture)
   lock = ReentrantLock()
   condition = lock.newCondition()
  }

  override fun configureWith(inputFormat: MediaFormat, outputFormat: MediaFormat, sourceRotation: Int, extraRotation: Int) {
   // Example: source 90 plus extra 270 gives 0, so no rotation is applied; 90 plus 0 gives 90, and
   // the texture size is then taken as height x width.
   unappliedRotationDegrees = (sourceRotation + extraRotation) % 360
   val swappedSizes = unappliedRotationDegrees % 180 != 0
   surfaceTexture.setSize(
    if (swappedSizes) com.aldenix.gpuimage.util.Size(inputFormat.getInteger(MediaFormat.KEY_HEIGHT), inputFormat.getInteger(MediaFormat.KEY_WIDTH)) else com.aldenix.gpuimage.util.Size(
     inputFormat.getInteger(MediaFormat.KEY_WIDTH), inputFormat.getInteger(MediaFormat.KEY_HEIGHT)))
   // Sized from the output format so the drawn frame matches the encoder's configured resolution,
   // with ASPECT_FILL deciding how the texture fits it.
   frameBuffer = GPUImageDefaultFramebuffer(
    outputFormat.getInteger(MediaFormat.KEY_WIDTH),
    outputFormat.getInteger(MediaFormat.KEY_HEIGHT),
    RenderMode.ASPECT_FILL
   )
  }

  override fun getSurface(): Surface? {
   return surface
  }

  /**
   * Releases the context first, then the texture, then the Surface the decoder writes into.
   */
  override fun release() {
   gpuImageContext.release()
   surfaceTexture.invalidate()
   surfaceTexture.release()
   surface!!.release()
  }

  override fun drawFrame() {
   awaitNewFrame()
   // Before configureWith there is no framebuffer, so the frame is consumed but not drawn.
   if (frameBuffer != null) {
    gpuImageContext.beginDrawing()
    surfaceTexture.surfaceTexture.updateTexImage()
    surfaceTexture.surfaceTexture.getTransformMatrix(transformMatrix)
    if (unappliedRotationDegrees != 0) {
     Matrix.translateM(transformMatrix, 0, 0.5f, 0.5f, 0f)
     Matrix.rotateM(transformMatrix, 0, unappliedRotationDegrees.toFloat(), 0f, 0f, 1f)
     Matrix.translateM(transformMatrix, 0, -0.5f, -0.5f, 0f)
    }
    surfaceFilter.setSTMatrix(transformMatrix)
    // Without a filter the frame goes straight into the output framebuffer, flipped; with one it
    // is drawn unflipped into a temporary framebuffer sized to the texture, and the filter draws
    // that into the output.
    if (filter == null) {
     frameBuffer!!.lock()
     frameBuffer!!.setShouldFlip(true)
     surfaceFilter.onDraw(gpuImageContext, surfaceTexture, frameBuffer)
     frameBuffer!!.setShouldFlip(false)
    } else {
     val inputFramebuffer = gpuImageContext.requestFramebuffer(surfaceTexture.size)
     inputFramebuffer.lock()
     inputFramebuffer.setShouldFlip(false)
     surfaceFilter.onDraw(gpuImageContext, surfaceTexture, inputFramebuffer)
     inputFramebuffer.setShouldFlip(true)
     frameBuffer!!.lock()
     filter.onDraw(gpuImageContext, inputFramebuffer, frameBuffer!!)
    }
    gpuImageContext.endDrawing()
   }
  }

  /**
   * Blocks until onFrameAvailable sets the flag, then clears it so the next call waits for the
   * next frame; an interrupt is rethrown as a RuntimeException.
   */
  private fun awaitNewFrame() {
   lock.lock()
   try {
    while (!mFrameAvailable) {
     try {
      condition.await()
      // A wake-up without the flag set is treated as a failure rather than waiting again.
      if (!mFrameAvailable) {
       throw RuntimeException("Surface frame wait timed out")
      }
     } catch (e: InterruptedException) {
      throw RuntimeException(e)
     }
    }
    mFrameAvailable = false
   } finally {
    lock.unlock()
   }
   surfaceTexture.surfaceTexture.updateTexImage()
  }

  /**
   * A frame arriving before the previous one was consumed throws instead of overwriting the flag;
   * otherwise signalAll wakes the thread waiting in awaitNewFrame.
   */
  override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
   lock.lock()
   try {
    if (mFrameAvailable) {
     throw RuntimeException("mFrameAvailable already set, frame could be dropped")
    }
    mFrameAvailable = true
    condition.signalAll()
   } finally {
    lock.unlock()
   }
  }
 }

}
