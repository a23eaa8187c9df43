package com.gallatec.iptv;

/**
 * Stand-in for the ad service's video ad screen: like SplashAdActivity, a plain placeholder that closes by itself.
 */
public class VideoAdActivity extends SplashAdActivity {
}
