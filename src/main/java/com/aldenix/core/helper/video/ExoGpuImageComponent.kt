/*
 * Feeds video frames from an ExoPlayer into a GPUImage rendering pipeline. The player decodes into
 * a Surface built on a GPUImageSurfaceTexture. onFrameAvailable raises a flag and asks the
 * renderer to draw. onRenderFrame then latches the newest frame, turns its texture matrix by the
 * rotation the decoder left unapplied, and draws it into a locked framebuffer that replaces the
 * pipeline's input. Video size changes recompute inputSize and notify the renderer. Fields shared
 * with the renderer are guarded by renderSync, which becomes the renderer context's sync object on
 * attach, while player calls go through the main-thread handler.
 */
package com.aldenix.core.helper.video

import android.graphics.SurfaceTexture
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.aldenix.gpuimage.GPUImageRenderer
import com.aldenix.gpuimage.filter.surface.GPUImageSurfaceFilter
import com.aldenix.gpuimage.resource.GPUImageFramebuffer
import com.aldenix.gpuimage.resource.GPUImageSurfaceTexture
import com.aldenix.gpuimage.resource.GPUImageTexture
import com.aldenix.gpuimage.util.Size
import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * RendererComponent that renders the video frames of a player through GPUImage.
 * The player is attached with a @see setPlayer call.
 */
class ExoGpuImageComponent: GPUImageRenderer.RendererComponent, SurfaceTexture.OnFrameAvailableListener, VideoListener {
 private var surfaceTexture: GPUImageSurfaceTexture? = null
 private var surface: Surface? = null
 private var player: SimpleExoPlayer? = null
 /**
  * Set by onFrameAvailable; tells onRenderFrame that a new frame can be latched with
  * updateTexImage.
  */
 private var updateTexImage = false
 private var unappliedRotationDegrees = 0
 private val mainHandler: Handler
 private val surfaceFilter: GPUImageSurfaceFilter
 private var outSize: Size = Size(0, 0)
 private var inputSize: Size = Size(0, 0)
 /**
  * Weak, so the component does not keep the renderer alive; it is emptied on detach, and the
  * posted callbacks do nothing when it holds no renderer.
  */
 private var wRenderer: WeakReference<GPUImageRenderer>? = WeakReference<GPUImageRenderer>(null)
 private var transformMatrix = FloatArray(16)

 /**
  * Placeholder lock until onRendererAttach replaces it with the renderer context's sync object, so
  * this component and the renderer share one monitor.
  */
 private var renderSync: Any = Any()

 init {
  mainHandler = Handler(Looper.getMainLooper())
  surfaceFilter = GPUImageSurfaceFilter()
 }

 override fun onRendererSurfaceChanged(renderer: GPUImageRenderer, gl: GL10?, width: Int, height: Int) {
  synchronized(renderSync) {
   this.outSize = Size(width, height)
  }
 }

 /**
  * Builds a fresh Size under the lock; it stays 0x0 until the player reports a positive video
  * size.
  */
 override fun getInputSize(renderer: GPUImageRenderer): Size? {
  synchronized(renderSync) {
   return Size(
    inputSize.width,
    inputSize.height
   )
  }
 }

 override fun onRendererAttach(renderer: GPUImageRenderer) {
  wRenderer = WeakReference(renderer)
  val syncObject = renderer.gpuImageContext.syncObject
  // From here on, every synchronized(renderSync) block in this class uses the renderer's own lock.
  renderSync = syncObject
  // When the renderer already has a surface, initSurface is queued with postOnDraw and a render is
  // requested; otherwise onRendererSurfaceCreated builds the surface.
  if (renderer.hasSurface()) {
   renderer.gpuImageContext.postOnDraw { initSurface() }
   renderer.requestRender()
  }
 }

 /**
  * Sets the player to attach at this component. When set it's stream details get put on a rendering surface
  *
  * @param player, the ExoPlayer to render
  */
 @Synchronized
 fun setPlayer(player: SimpleExoPlayer?) {
  // Acts only on a real change: the old player is unhooked and its surface cleared before the new
  // one gets the current surface, which is still null if initSurface has not run yet.
  if (this.player != player) {
   this.player?.removeVideoListener(this)
   this.player?.clearVideoSurface()
   player?.setVideoSurface(surface)
   player?.addVideoListener(this)
   this.player = player
  }
 }

 @Synchronized
 private fun initSurface() {
  val surfaceTexture = GPUImageSurfaceTexture()
  surfaceTexture.init()
  this.surfaceTexture = surfaceTexture
  val surface = Surface(surfaceTexture.surfaceTexture)
  this.surface = surface
  // The player call is posted to the main-thread handler rather than made on the calling thread.
  mainHandler.post { player?.setVideoSurface(surface) }
  surfaceTexture.surfaceTexture.setOnFrameAvailableListener(this)
 }

 override fun onRendererSurfaceCreated(renderer: GPUImageRenderer, unused: GL10?, config: EGLConfig?) {
  // Any previous texture and Surface are invalidated and dropped before new ones are built.
  release()
  initSurface()
 }

 @Synchronized
 override fun onRendererDetach(renderer: GPUImageRenderer) {
  wRenderer = WeakReference(null)
  var surfaceTexture: GPUImageSurfaceTexture?
  synchronized(renderSync) {
   surfaceTexture = this.surfaceTexture
  }
  // The texture is released inside postOnDraw rather than here, and only while the renderer still
  // has a surface; release() then drops the references and detaches the player's surface.
  if (surfaceTexture != null && renderer.hasSurface()) {
   renderer.gpuImageContext.postOnDraw { surfaceTexture!!.release() }
   renderer.requestRender()
  }
  release()
 }

 override fun onRenderFrame(renderer: GPUImageRenderer, input: GPUImageTexture?, output: GPUImageFramebuffer?): GPUImageTexture? {
  val inputWidth:Int
  val inputHeight:Int
  val gpuImageSurfaceTexture:GPUImageSurfaceTexture?
  val tImage:Boolean
  synchronized(renderSync) {
   gpuImageSurfaceTexture = this.surfaceTexture
   tImage = updateTexImage
   inputWidth = inputSize.width
   inputHeight = inputSize.height
   // The texture is resized only when its size differs from the size the player reported.
   if(surfaceTexture?.size != inputSize) {
    gpuImageSurfaceTexture?.setSize(Size(inputWidth, inputHeight))
   }
  }

  // With no texture, or with a zero size because no video size has arrived yet, the pipeline's own
  // input passes through unchanged.
  if(gpuImageSurfaceTexture != null && gpuImageSurfaceTexture.size.width > 0 && gpuImageSurfaceTexture.size.height > 0) {
   if(tImage) {
    gpuImageSurfaceTexture.surfaceTexture?.updateTexImage()
    gpuImageSurfaceTexture.surfaceTexture.getTransformMatrix(transformMatrix)
    // Apply the rotation the decoder left unapplied, around the texture centre
    if (this.unappliedRotationDegrees != 0) {
     // Example: at 90 degrees the texture coordinate (0,0) is rotated about the centre to (1,0)
     // before the surface transform applies.
     Matrix.translateM(
      transformMatrix, 0,
      0.5f, 0.5f,
      0.0f
     )
     Matrix.rotateM(
      transformMatrix, 0,
      unappliedRotationDegrees.toFloat(),
      0.0f, 0.0f, 1.0f
     )
     Matrix.translateM(
      transformMatrix, 0,
      -0.5f, -0.5f,
      0.0f
     )
    }
    surfaceFilter.setSTMatrix(transformMatrix)
   }
   // The frame is drawn unflipped into a locked framebuffer from the context, then marked to flip
   // for whatever reads it next.
   val newInput = renderer.gpuImageContext.requestFramebuffer(gpuImageSurfaceTexture.size)
   newInput.lock()
   newInput.setShouldFlip(false)
   surfaceFilter.onDraw(renderer.gpuImageContext, gpuImageSurfaceTexture, newInput)
   newInput.setShouldFlip(true)
   return newInput
  }
  return input
 }

 @Synchronized
 fun release() {

  // Cleared under renderSync, so onRenderFrame, which reads surfaceTexture under the same lock,
  // never picks it up mid-release.
  synchronized(renderSync) {
   surfaceTexture?.invalidate()
   surface?.release()
   surfaceTexture = null
   surface = null
  }
  // The player call is made directly when already on the main thread, otherwise it is posted
  // there.
  if(Looper.myLooper() == Looper.getMainLooper()) {
   player?.setVideoSurface(null)
  } else {
   mainHandler.post { player?.setVideoSurface(null) }
  }
 }

 @Synchronized
 override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
  synchronized(renderSync) {
   updateTexImage = true
  }
  // The renderer is read now; if it is gone or detached, the posted block does nothing.
  val renderer: GPUImageRenderer? = wRenderer?.get()
  mainHandler.post {
   if (renderer != null) {
    renderer.requestRender()
   }
  }
 }

 @Synchronized
 override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
  synchronized(renderSync) {
   // At 90 or 270 degrees the displayed width and height swap. The width is multiplied by the pixel
   // ratio: 1920x1080 at ratio 1.0 and 90 degrees gives 1080x1920.
   inputSize = if (width > 0 && height > 0) {
    if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) Size(
     height,
     (width.toFloat() * pixelWidthHeightRatio).toInt()
    ) else Size(
     (width.toFloat() * pixelWidthHeightRatio).toInt(),
     height
    )
   } else Size(0, 0)
   // Stored for onRenderFrame, which turns the texture matrix by this angle; a zero width or
   // height above resets inputSize to 0x0.
   this.unappliedRotationDegrees = unappliedRotationDegrees
  }
  // notifySizeChanged is posted only after the new size and rotation are stored under the lock.
  val renderer: GPUImageRenderer? = wRenderer?.get()
  mainHandler.post {
   if (renderer != null) {
    renderer.notifySizeChanged()
   }
  }
 }
}
