package com.obrevik.posv3.ui.common

/** Camera permission state. */
enum class CameraAccess { Asking, Allowed, Denied, Blocked }
