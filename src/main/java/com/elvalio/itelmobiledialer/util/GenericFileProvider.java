package com.elvalio.itelmobiledialer.util;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (authority "&lt;package&gt;.my.package.name.provider"), through which
 * recordings and attachments are shared with other apps.
 */
public class GenericFileProvider extends FileProvider {
}
