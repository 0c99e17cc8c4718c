// Stand-in for the ad SDK's AdRequest (com.google.ads): a request with no targeting; nothing goes to a network.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
	}
}
