/*
 * Singleton that opens a full-screen reward or splash ad screen and passes that screen's callbacks
 * on to one RewardAdListener supplied by the caller. requestRewardAd and requestSplashAd store the
 * listener at once. When the returned Observable is subscribed, they create a fresh
 * PublishSubject, start RewardActivity or SplashActivity with the request as intent extras, and
 * return that subject as the result stream. getResultSubject hands out whichever subject the
 * latest subscription created. Each request replaces the listener, so only the newest caller
 * receives callbacks.
 */
package com.example.strategy.ad.manager;

import android.content.Context;
import android.content.Intent;

import com.example.strategy.App;
import com.example.strategy.ad.callback.RewardAdListener;
import com.example.strategy.ad.data.AdData;
import com.example.strategy.util.Logger;
import com.example.strategy.java.expand.widgets.RewardActivity;
import com.example.strategy.java.expand.widgets.SplashActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class AdManager implements RewardAdListener {
    /**
     * volatile makes the instance built inside the lock visible to threads that read it in
     * getInstance without locking.
     */
    private static volatile AdManager instance;
    /**
     * Listener of the latest request. Each forwarding method passes calls to it and does nothing
     * while it is null.
     */
    private RewardAdListener listener;
    private String adSource;

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onError(int errCode, String message, String adNetworkErr) {
        if (null != listener) {
            listener.onError(errCode, message, adNetworkErr);
        }
    }

    @Override
    public void onAdSourceSelected(String adSource) {
        if (null != listener) {
            listener.onAdSourceSelected(adSource);
        }
    }

    @Override
    public void onTimeout(int timeout) {

    }

    @Override
    public void onFallback(String adSource) {
        if (null != listener) {
            listener.onFallback(adSource);
        }
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Replaced on every subscription to a request, so it always refers to the newest request's
     * stream.
     */
    private PublishSubject<AdData> resultSubject;

    /**
     * Creates the subject lazily if no request has run yet. As a PublishSubject it replays
     * nothing, so a subscriber only sees items emitted after it subscribed.
     */
    public PublishSubject<AdData> getResultSubject() {
        if (null == resultSubject) {
            resultSubject = PublishSubject.create();
        }
        return resultSubject;
    }

    public void setAdSource(String adSource) {
        Logger.debug("TaskManager", "adSource:" + adSource);
        this.adSource = adSource;
    }

    public void setVerbose(boolean verbose) {
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is stored immediately. The subject and activity are created only inside
     * flatMap, which runs once per subscription, so subscribing twice starts the screen twice.
     */
    public Observable<AdData> requestRewardAd(final String adId, final String scene, final String tips, final int gravity, final int delaySecond, final RewardAdListener listener) {
        this.listener = listener;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends AdData>>() {
            @Override
            public Observable<? extends AdData> call(String s) {
                // After this assignment, anything emitting through getResultSubject reaches this
                // subject only. Subscribers of an earlier request stop getting new results.
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent i = new Intent(context, RewardActivity.class);
                // These extras are the only way the request's values reach the launched screen.
                i.putExtra("id", adId);
                i.putExtra("scene", scene);
                i.putExtra("tips", tips);
                i.putExtra("gravity", gravity);
                i.putExtra("delaySecond", delaySecond);
                // NEW_TASK lets the start succeed even when the context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                // A PublishSubject completes only when onCompleted is called on it, so the
                // returned stream stays open until then.
                return resultSubject;
            }
        });
    }

    /**
     * Calls the full overload with gravity 0.
     */
    public Observable<AdData> requestRewardAd(final String adId, final String scene, final String tips, final int delaySecond, final RewardAdListener listener) {
        return requestRewardAd(adId, scene, tips, 0, delaySecond, listener);
    }

    /**
     * Calls the overload above with delaySecond 0, which in turn sets gravity to 0.
     */
    public Observable<AdData> requestRewardAd(final String adId, final String scene, final String tips, final RewardAdListener listener) {
        return requestRewardAd(adId, scene, tips, 0, listener);
    }

    @Override
    public void onClick() {
        if (null != listener) {
            listener.onClick();
        }
    }

    @Override
    public void onRewardVerify() {
        if (null != listener) {
            listener.onRewardVerify();
        }
    }

    @Override
    public void onSuccess() {
        if (null != listener) {
            listener.onSuccess();
        }
    }

    /**
     * Uses the same deferred pattern as requestRewardAd. It starts SplashActivity and passes only
     * the id and the scene.
     */
    public Observable<AdData> requestSplashAd(final String adId, final String scene, final RewardAdListener listener) {
        this.listener = listener;
        return Observable.just("").flatMap(new Func1<String, Observable<? extends AdData>>() {
            @Override
            public Observable<? extends AdData> call(String s) {
                resultSubject = PublishSubject.create();
                Context context = App.getInstance().getContext();
                Intent i = new Intent(context, SplashActivity.class);
                i.putExtra("id", adId);
                i.putExtra("scene", scene);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return resultSubject;
            }
        });
    }
}
