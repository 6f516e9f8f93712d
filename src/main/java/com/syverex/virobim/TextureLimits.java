package com.syverex.virobim;

/**
 * Largest bitmap size the hardware canvas can draw, recorded by MaxTextureSizeLinearLayout. 0
 * until a hardware-accelerated draw has happened.
 */
public final class TextureLimits {
	static int maxBitmapWidth;
	static int maxBitmapHeight;
}
