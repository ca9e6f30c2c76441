/*
 * Holds one shared buffer size constant, 4104, with no instance state.
 */
package com.welmerix.common.pcsa;

public class AdaptivePCSAConfiguration {
	public final static int bufferSize = 4104;
}
