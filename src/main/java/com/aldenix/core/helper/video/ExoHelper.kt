/*
 * Singleton wrapper whose release passes straight to the player's release.
 */
package com.aldenix.core.helper.video

import com.google.android.exoplayer2.SimpleExoPlayer

 object ExoHelper {
  @JvmStatic
  fun getInstance() = this

  fun release(player: SimpleExoPlayer) {
   player.release()
  }

 }
