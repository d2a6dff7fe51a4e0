package com.obrevik.pos.core

// Marker for objects that carry no handle.
object NoHandle
