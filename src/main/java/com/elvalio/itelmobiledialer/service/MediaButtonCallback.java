/*
 * Media session callback that counts each media button event in DialerService's static press
 * counter. It then leaves the event to the default handling and returns that result.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.media.session.MediaSession;

final class MediaButtonCallback extends MediaSession.Callback {

  final DialerService service;

  MediaButtonCallback(final DialerService service) {
    super();
    this.service = service;
  }

  @Override
  public final boolean onMediaButtonEvent(final Intent mediaButtonIntent) {

    DialerService.mediaButtonPressCount++;

    return super.onMediaButtonEvent(mediaButtonIntent);
  }
}
