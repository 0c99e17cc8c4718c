// Stand-in for the ad SDK's Ad interface (com.google.ads): an ad that can be loaded and reports to its listener.
package com.google.ads;

public interface Ad {
	void setAdListener(AdListener listener);

	void loadAd(AdRequest request);
}
