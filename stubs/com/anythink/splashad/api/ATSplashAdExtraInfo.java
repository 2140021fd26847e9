// Stand-in for the TopOn ad SDK, for this app's host: no network, placeholder ads only.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
