/*
 * Declares the Java signatures of functions implemented in native code, through which the Java
 * side hands events to the engine. Every method is static and native, so callers invoke them on
 * the class itself, and each covers one kind of event: activity lifecycle steps, sensor, location
 * and input events, ad, social, billing and music results, surface and frame drawing, and media
 * player readiness. Many results come as an error method taking a message string plus a matching
 * success method.
 */
package com.prinenor.engine;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class BulkyEngineJNI {
	
	/**
	 * Static, so one Activity reference is shared by every caller in the process.
	 */
	public static Activity activity;
	
	// Native life cycle functions
	public static native void onCreate();
	public static native void onStart();
	public static native void onResume();
	public static native void onDestroy();
	public static native void onRestart();
	public static native void onPause();
	public static native void onStop();
	/**
	 * Each sensor type has its own entry point, so the type is chosen by which method is called
	 * rather than by inspecting the event.
	 */
	public static native void onSensorAccelerometerEvent(SensorEvent event);
	public static native void onSensorMagneticFieldEvent(SensorEvent event);
	public static native void onSensorGyroscopeEvent(SensorEvent event);
	public static native void onSensorOrientationEvent(SensorEvent event);
	public static native void onLocation(Location location);
	/**
	 * Key events pass the key code separately from the KeyEvent, matching Android's onKeyDown and
	 * onKeyUp signatures.
	 */
	public static native void onKeyDownEvent(int keyCode, KeyEvent event);
	public static native void onKeyUpEvent(int keyCode, KeyEvent event);
	/**
	 * Touch and trackball both pass the whole MotionEvent.
	 */
	public static native void onTouchEvent(MotionEvent event);
	public static native void onTrackballEvent(MotionEvent event);
	// ads
	public static native void onVideoAdWillFinish();
	public static native void onVideoAdWillStart();
	/**
	 * Receives the video tag string for an A/B test request.
	 */
	public static native void onABTestingRequest(String videoTag);
	/**
	 * The redeemed currency amount arrives as an int.
	 */
	public static native void onCurrencyRedeemed(int value);
	public static native void onVideoAvailable(boolean avaible);
	// fbook
	public static native void fbLoginError(String error);
	/**
	 * Login success passes user name, first name, last name and token as separate strings.
	 */
	public static native void fbLoginSuccessful(String userName, String firstName, String lastName, String token);
	public static native void fbPostStoryError(String error);
	public static native void fbPostStorySuccessful(boolean success);
	public static native void fbPublishWallMessageError(String error);
	public static native void fbPublishWallMessageSuccessfull(boolean success);
	public static native void fbFriendInviteError(String error);
	public static native void fbFriendInviteSuccessfull(boolean success);
	/**
	 * Logout reports success only; no error counterpart is declared.
	 */
	public static native void fbLogoutSuccessful();
	public static native void fbProfilePictureLoadSuccessfull(String picture);
	public static native void fbPostScoreError(String error);
	public static native void fbPostScoreSuccessful();
	public static native void fbRetrieveFriendsListError(String error);
	/**
	 * List results are passed as Object[], with the element type set by the caller.
	 */
	public static native void fbRetrieveFriendsListSuccessfull(Object[] friendsList);
	public static native void fbRetrieveFriendsScoreListError(String error);
	public static native void fbRetrieveFriendsScoreListSuccessfull(Object[] friendsList);
	public static native void fbGetScoreError(String error);
	public static native void fbGetScoreSuccessful(int score);
	public static native void fbReceiveGiftError(String error);
	public static native void fbReceiveGiftSuccessfull(Object[] friendsList);
	/**
	 * Gift send failure carries the recipient name alongside the message.
	 */
	public static native void fbSendGiftToPlayerError(String error, String name);
	public static native void fbSendGiftToPlayerSuccessful(String id);
	// google play
	public static native void onGooglePlayServicesLoginSuccessful(boolean loginSucceed, String userName);
	public static native void googlePlayServicesAchievementsLoaded(Object[] achievements);
	
	public static native void onScreenOrientationChanged(int orientation);
	
	/**
	 * Billing product information arrives as an Object[], and onItemBought later reports a
	 * purchase by its int item id.
	 */
	public static native void onInAppItemInfoRetrieved(Object[] responses);
	public static native void onItemBought(int itemId);
	
	public static native void onMusicSelected(String musicName);
	
	//Twitter
	public static native void onTweetSuccessful();
	
	// native drawing functions
	public static native void onDrawFrame();
	public static native void onSurfaceCreated();
	/**
	 * Surface size is passed as width then height.
	 */
	public static native void onSurfaceChanged(int nWidth, int nHeight);
	
	// media
	public static native void onMediaPlayerPrepared(MediaPlayer m);
}
