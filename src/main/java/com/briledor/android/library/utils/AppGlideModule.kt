package com.briledor.android.library.utils

class AppGlideModule : com.briledor.android.library.utils.AppGlideModule()
