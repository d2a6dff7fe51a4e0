/*
 * Names the four tones a label can be shown in.
 */
package com.obrevik.posv3.ui.common

enum class LabelTone { Quiet, Warning, Good, Accent }
