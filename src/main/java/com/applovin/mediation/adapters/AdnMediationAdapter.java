/*
 * Connects the AppLovin MAX mediation adapter interfaces to the Adn SDK for interstitial and
 * rewarded ads. MAX first calls initialize, which starts the SDK once per process and shares its
 * status through static fields. collectSignal turns an ad format into an Adn placement and returns
 * the SDK's MisaDex string as the bid signal. Each load creates a new fullscreen ad instance with
 * a listener that translates Adn callbacks into MAX listener calls. Each show acts on the instance
 * stored by the latest load of that format, so a load must come before a show.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.MaxSignalProvider;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import io.voodoo.adn.sdk.open.AdnAd;
import io.voodoo.adn.sdk.open.AdnAdError;
import io.voodoo.adn.sdk.open.AdnAdPlacement;
import io.voodoo.adn.sdk.open.AdnAdRequest;
import io.voodoo.adn.sdk.open.AdnMisaDexCallback;
import io.voodoo.adn.sdk.open.AdnFullscreenAd;
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener;
import io.voodoo.adn.sdk.open.AdnInitializationCallback;
import io.voodoo.adn.sdk.open.AdnInitializationStatus;
import io.voodoo.adn.sdk.open.AdnMediationType;
import io.voodoo.adn.sdk.open.AdnSdk;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdnMediationAdapter extends MediationAdapterBase implements MaxSignalProvider, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Static, so it is shared by every adapter instance in the process; compareAndSet on it lets
     * only the first initialize call start the SDK.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * Last initialization status, kept so that later initialize calls can report it at once; it
     * stays INITIALIZING until the SDK callback replaces it.
     */
    private static MaxAdapter.InitializationStatus initStatus;

    /**
     * Set by each loadInterstitialAd and cleared by onDestroy; show acts on whichever instance was
     * stored last.
     */
    @Nullable
    private AdnFullscreenAd interstitialAd;
    @Nullable
    private AdnFullscreenAd rewardedAd;


    public AdnMediationAdapter(final AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Only INTERSTITIAL and REWARDED have a placement; any other format returns null, which
     * collectSignal treats as unsupported.
     */
    private AdnAdPlacement toAdnAdPlacement(@NonNull final MaxAdFormat maxFormat) {
        if (MaxAdFormat.INTERSTITIAL == maxFormat) {
            return AdnAdPlacement.INTERSTITIAL;
        } else if (MaxAdFormat.REWARDED == maxFormat) {
            return AdnAdPlacement.REWARDED;
        } else {
            return null;
        }
    }

    /**
     * Maps matching constants one to one, so NO_FILL becomes MaxAdapterError.NO_FILL; any Adn
     * error without a case here becomes UNSPECIFIED.
     */
    @NonNull
    private MaxAdapterError toMaxError(@NonNull AdnAdError adnAdError) {
        switch (adnAdError) {
            case INTERNAL_ERROR:
                return MaxAdapterError.INTERNAL_ERROR;
            case BAD_REQUEST:
                return MaxAdapterError.BAD_REQUEST;
            case SERVER_ERROR:
                return MaxAdapterError.SERVER_ERROR;
            case NO_FILL:
                return MaxAdapterError.NO_FILL;
            case AD_EXPIRED:
                return MaxAdapterError.AD_EXPIRED;
            case TIMEOUT:
                return MaxAdapterError.TIMEOUT;
            case NO_CONNECTION:
                return MaxAdapterError.NO_CONNECTION;
            default:
                return MaxAdapterError.UNSPECIFIED;
        }
    }

    /**
     * Maps matching status constants; any other value becomes INITIALIZED_UNKNOWN.
     */
    private MaxAdapter.InitializationStatus toMaxInitStatus(@NonNull AdnInitializationStatus status) {
        switch (status) {
            case NOT_INITIALIZED:
                return MaxAdapter.InitializationStatus.NOT_INITIALIZED;
            case INITIALIZING:
                return MaxAdapter.InitializationStatus.INITIALIZING;
            case INITIALIZED_SUCCESS:
                return MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS;
            case INITIALIZED_FAILURE:
                return MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
            default:
                return MaxAdapter.InitializationStatus.INITIALIZED_UNKNOWN;
        }
    }

    /**
     * A null flag means MAX has no value, so the SDK's current setting is left unchanged. The
     * setters are static SDK calls, so they apply process-wide; this method is called before
     * initialization, signal collection and every load.
     */
    private void updatePrivacySettings(MaxAdapterParameters parameters) {
        final Boolean ageRestrictedUser = parameters.isAgeRestrictedUser();
        if (ageRestrictedUser != null) {
            AdnSdk.setIsAgeRestrictedUser(ageRestrictedUser);
        }
        final Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            AdnSdk.setHasUserConsent(hasUserConsent);
        }
    }

    /**
     * The signal is handed to MAX unchanged. Privacy flags are pushed only for supported formats,
     * before the SDK is asked for the signal.
     */
    @Override
    public void collectSignal(MaxAdapterSignalCollectionParameters parameters, Activity activity, final MaxSignalCollectionListener signalListener) {
        final AdnAdPlacement placement = toAdnAdPlacement(parameters.getAdFormat());
        if (placement != null) {
            log("Collecting signal...");
            updatePrivacySettings(parameters);
            AdnSdk.getMisaDex(placement, new AdnMisaDexCallback() {
                @Override
                public void onComplete(@NonNull String misaDex) {
                    log("Signal collection complete");
                    signalListener.onSignalCollected(misaDex);
                }
            });
        } else {
            // Unsupported formats fail right away, without calling the SDK.
            signalListener.onSignalCollectionFailed("Signal collection failed: not implemented Ad format");
        }
    }

    @Override
    public String getSdkVersion() {
        return AdnSdk.getVersion();
    }

    /**
     * Every caller gets onCompletion exactly once. The first caller gets it when the SDK callback
     * fires; later callers get the stored status at once, which is INITIALIZING if the first call
     * has not completed.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final MaxAdapter.OnCompletionListener completionListener) {
        if (INITIALIZED.compareAndSet(false, true)) {
            // Set before the SDK call, so a later call made while initialization is running
            // reports INITIALIZING.
            initStatus = MaxAdapter.InitializationStatus.INITIALIZING;
            log("Initializing Adn SDK");
            updatePrivacySettings(parameters);
            AdnSdk.initialize(getApplicationContext(), AdnMediationType.MAX_ADS, new AdnInitializationCallback() {
                @Override
                public void onCompletion(@NonNull AdnInitializationStatus status) {
                    // The stored status is replaced first, so callers that arrive after this point
                    // receive the final status.
                    initStatus = toMaxInitStatus(status);
                    log("Adn SDK initialization : " + status);
                    completionListener.onCompletion(initStatus, null);
                }
            });
        } else {
            log("Adn SDK already initialized");
            completionListener.onCompletion(initStatus, null);
        }
    }

    /**
     * For example, a placement "P" with a bid response accepted by isValidString logs "Loading
     * bidding interstitial ad for placement: P..."; otherwise the word "bidding " is left out. The
     * request is built with bidRequest in both cases.
     */
    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        final String bidResponse = parameters.getBidResponse();
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Loading " + (AppLovinSdkUtils.isValidString(bidResponse) ? "bidding " : "") + "interstitial ad for placement: " + placementId + "...");

        updatePrivacySettings(parameters);
        // A new instance and listener are created on every load, and the field is replaced. Load
        // results then reach MAX through InterstitialAdListener.onAdLoaded or onAdLoadFailed.
        interstitialAd = AdnSdk.getInterstitialAdInstance(activity, new InterstitialAdListener(parameters, listener));
        interstitialAd.load(AdnAdRequest.bidRequest(placementId, bidResponse));

    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        final String bidResponse = parameters.getBidResponse();
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Loading " + (AppLovinSdkUtils.isValidString(bidResponse) ? "bidding " : "") + "rewarded ad for placement: " + placementId + "...");

        updatePrivacySettings(parameters);
        // As with interstitials, each load replaces the field and gets a fresh RewardedAdListener,
        // which also resets that listener's reward flag.
        rewardedAd = AdnSdk.getRewardedAdInstance(activity, new RewardedAdListener(parameters, listener));
        rewardedAd.load(AdnAdRequest.bidRequest(placementId, bidResponse));
    }

    /**
     * Each ad has its listener cleared before destroy. Nulling the field afterwards makes a later
     * show report "ad is null" instead of touching a destroyed instance.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    /**
     * Checks run in order: null, then expired, then canShow. An ad that is both expired and not
     * ready therefore reports AD_EXPIRED. Only when all three checks pass is show called, and its
     * outcome arrives through the listener.
     */
    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Showing interstitial ad: " + placementId + "...");
        if (interstitialAd == null) {
            log("Unable to show interstitial for " + placementId + ": ad is null");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        } else if (interstitialAd.isExpired()) {
            log("Unable to show interstitial for " + placementId + ": ad expired");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
        } else if (!interstitialAd.canShow()) {
            log("Unable to show interstitial for " + placementId + ": ad not ready");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        } else {
            interstitialAd.show();
        }
    }

    /**
     * Uses the same checks and error codes as showInterstitialAd, in the same order.
     */
    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();

        log("Showing rewarded ad: " + placementId + "...");
        if (rewardedAd == null) {
            log("Unable to show rewarded for " + placementId + ": ad is null");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        } else if (rewardedAd.isExpired()) {
            log("Unable to show rewarded for " + placementId + ": ad expired");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
        } else if (!rewardedAd.canShow()) {
            log("Unable to show rewarded for " + placementId + ": ad not ready");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
        } else {
            // Runs before show, so the reward is configured before any callback from this display
            // can read it through getReward.
            configureReward(parameters);
            rewardedAd.show();
        }
    }

    @Override
    public String getAdapterVersion() {
        return "2.6.6.1";
    }

    /**
     * Holds the MAX listener passed to the matching load, so show-time events also go to that
     * listener rather than to the one passed to show. The placement id is captured only for log
     * messages.
     */
    private class InterstitialAdListener implements AdnFullscreenAdListener {

        private final String placementId;
        private final MaxInterstitialAdapterListener listener;

        public InterstitialAdListener(MaxAdapterResponseParameters parameters, MaxInterstitialAdapterListener listener) {
            this.placementId = parameters.getThirdPartyAdPlacementId();
            this.listener = listener;
        }

        @Override
        public void onAdClicked(@NonNull AdnAd ad) {
            log("Interstitial ad clicked: " + placementId);
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onAdClosed(@NonNull AdnAd ad) {
            log("Interstitial ad closed: " + placementId);
            listener.onInterstitialAdHidden();
        }

        /**
         * Expiry is only logged here; showInterstitialAd detects it again through isExpired before
         * showing.
         */
        @Override
        public void onAdExpired(@NonNull AdnAd ad) {
            log("Interstitial ad expired: " + placementId);
        }

        /**
         * MAX's displayed event follows the Adn impression callback; onAdShown only logs.
         */
        @Override
        public void onAdImpression(@NonNull AdnAd ad) {
            log("Interstitial ad impression recorded: " + placementId);
            listener.onInterstitialAdDisplayed();
        }

        /**
         * Load and show failures use the same mapping but different MAX callbacks, so a NO_FILL at
         * load becomes onInterstitialAdLoadFailed(NO_FILL).
         */
        @Override
        public void onAdLoadFailed(@NonNull AdnAd ad, @NonNull AdnAdError error) {
            final MaxAdapterError maxError = toMaxError(error);
            log("Interstitial ad " + placementId + " failed to load with error (" + maxError + ")");
            listener.onInterstitialAdLoadFailed(maxError);
        }

        @Override
        public void onAdLoaded(@NonNull AdnAd ad) {
            log("Interstitial ad loaded: " + placementId);
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdRewarded(@NonNull AdnAd ad) {
            // Ignore
        }

        @Override
        public void onAdShowFailed(@NonNull AdnAd ad, @NonNull AdnAdError error) {
            final MaxAdapterError maxError = toMaxError(error);
            log("Interstitial ad " + placementId + " failed to show with error (" + maxError + ")");
            listener.onInterstitialAdDisplayFailed(maxError);
        }

        @Override
        public void onAdShown(@NonNull AdnAd ad) {
            log("Interstitial ad shown: " + placementId);
        }
    }

    /**
     * Translates callbacks for one rewarded load, and tracks whether Adn signalled a reward during
     * that ad's display.
     */
    private class RewardedAdListener implements AdnFullscreenAdListener {

        private final String placementId;
        private final MaxRewardedAdapterListener listener;
        /**
         * False until onAdRewarded fires; read when the ad closes.
         */
        private boolean hasGrantedReward;

        public RewardedAdListener(MaxAdapterResponseParameters parameters, MaxRewardedAdapterListener listener) {
            this.placementId = parameters.getThirdPartyAdPlacementId();
            this.listener = listener;
        }

        @Override
        public void onAdClicked(@NonNull AdnAd ad) {
            log("Rewarded ad clicked: " + placementId);
            listener.onRewardedAdClicked();
        }

        @Override
        public void onAdClosed(@NonNull AdnAd ad) {
            log("Rewarded ad closed: " + placementId);
            // The reward is granted if Adn signalled one, or if shouldAlwaysRewardUser returns
            // true even without that signal. onUserRewarded is sent before onRewardedAdHidden, so
            // MAX learns of the reward before the ad is reported hidden.
            if (hasGrantedReward || shouldAlwaysRewardUser()) {
                final MaxReward reward = getReward();
                log("Rewarded user with reward: " + reward);
                listener.onUserRewarded(reward);
            }
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdExpired(@NonNull AdnAd ad) {
            log("Rewarded ad expired: " + placementId);
        }

        @Override
        public void onAdImpression(@NonNull AdnAd ad) {
            log("Rewarded ad impression recorded: " + placementId);
            // The MAX "displayed" event is tied to the Adn impression, not
            // to onAdShown, which only logs.
            listener.onRewardedAdDisplayed();
        }

        @Override
        public void onAdLoadFailed(@NonNull AdnAd ad, @NonNull AdnAdError error) {
            final MaxAdapterError maxError = toMaxError(error);
            log("Rewarded ad " + placementId + " failed to load with error (" + maxError + ")");
            listener.onRewardedAdLoadFailed(maxError);
        }

        @Override
        public void onAdLoaded(@NonNull AdnAd ad) {
            log("Rewarded ad loaded: " + placementId);
            listener.onRewardedAdLoaded();
        }

        /**
         * Only records the grant; MAX is told when the ad closes, so the reward is reported at
         * most once, whenever Adn fires this callback.
         */
        @Override
        public void onAdRewarded(@NonNull AdnAd ad) {
            log("Rewarded ad should grant reward: " + placementId);
            hasGrantedReward = true;
        }

        /**
         * A show failure after show was called is reported through the same MAX callback as the
         * checks made in showRewardedAd.
         */
        @Override
        public void onAdShowFailed(@NonNull AdnAd ad, @NonNull AdnAdError error) {
            final MaxAdapterError maxError = toMaxError(error);
            log("Rewarded ad " + placementId + " failed to show with error (" + maxError + ")");
            listener.onRewardedAdDisplayFailed(maxError);
        }

        @Override
        public void onAdShown(@NonNull AdnAd ad) {
            log("Rewarded ad shown: " + placementId);
        }
    }
}
