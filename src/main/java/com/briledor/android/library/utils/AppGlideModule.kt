/*
 * Marks the application's Glide module so Glide's annotation processor picks it up.
 */
package com.briledor.android.library.utils

@com.bumptech.glide.annotation.GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
