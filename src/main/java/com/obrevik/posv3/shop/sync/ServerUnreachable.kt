package com.obrevik.posv3.shop.sync

import java.io.IOException

/**
 * The server didn't answer. Office asks that fail this way are worth trying again.
 */
class ServerUnreachable : IOException("the shop's server didn't answer")
