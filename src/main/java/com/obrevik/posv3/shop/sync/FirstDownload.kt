package com.obrevik.posv3.shop.sync

import com.obrevik.pos.core.CopyImported
import com.obrevik.pos.core.Device
import com.obrevik.pos.core.Shop

/** What a first download leaves behind: the device, the opened shop, and what was imported. */
class FirstDownload(val device: Device, val shop: Shop, val imported: CopyImported)
