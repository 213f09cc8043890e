/*
 * Singleton presenter for a popup that shows and edits one device's network settings: SSID option,
 * private mode, restart, shutdown, and navigation to passphrase or network-name screens. onSetView
 * takes the device and active flag from the intent bundle, and onCreate then pairs the current
 * user with the device's SSID options fetched from the API to fill the view. Action methods call
 * API observables, post notification events, and re-render through onSetNewDevice. onCreate and
 * every action method dereference device, so onSetView or onSetNewDevice must have set it first.
 */
package com.brameno.android.presenter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.brameno.android.KarmaApplication;
import com.brameno.android.api.models.Device;
import com.brameno.android.api.models.User;
import com.brameno.android.enums.SSIDOption;
import com.brameno.android.ui.events.DismissEvent;
import com.brameno.android.ui.events.ForceDevicesEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.events.ViewEvent;
import com.brameno.android.ui.view.SSIDPopupView;
import com.brameno.android.updaters.CurrentUserUpdater;
import com.brameno.android.updaters.DevicesNotifier;
import com.brameno.android.updaters.Notifier;
import com.brameno.android.updaters.ViewChangeNotifier;

import rx.Observable;
import rx.Subscriber;

public class SSIDPopupPresenter extends LayerViewPresenter<SSIDPopupView>	{
	private static final String TAG = SSIDPopupPresenter.class.getSimpleName();
	/**
	 * Created eagerly at class load. It listens for view-change events while a view is attached,
	 * as LayerViewPresenter registers it.
	 */
	private static SSIDPopupPresenter instance = new SSIDPopupPresenter();

	private Device device;
	private String userName;

	private SSIDOption current;
	private SSIDOption set;
	private boolean isActive;

	private SSIDPopupPresenter()	{
	}

	public static SSIDPopupPresenter getInstance()	{
		return instance;
	}

	@Override
	public void onSetView() {
		super.onSetView();
		stackLevel = 0;
		// Without a bundle, device and isActive keep whatever the shared singleton held from its
		// previous use.
		if (intentBundle != null)	{
			device = intentBundle.getParcelable("device");
			isActive = intentBundle.getBoolean("is_active");
		}
	}
	
	public void setCurrent(SSIDOption ssidOption)	{
		this.current = ssidOption;
	}
	
	/**
	 * Replaces the device only while a view is attached; with no view, the call is ignored
	 * entirely. It marks the view not ready, unlike onCreate's success path.
	 */
	public void onSetNewDevice(Device device)	{
		if (view != null)	{
			this.device = device;
			view.setPrivateMode(CurrentUserUpdater.getCurrentUser().isCanUsePrivateMode(), device.isSupportsPrivateMode(), device.isPrivateMode());		
			view.setSelection(device.getSsidOption(), device.getSsidOptions());
			view.setActions(isActive);
			view.setReady(false);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Load user
		Observable<User> userObservable = Observable.create((Subscriber<? super User> s) -> {
			if (CurrentUserUpdater.getCurrentUser() != null)
				s.onNext(CurrentUserUpdater.getCurrentUser());
			else
				s.onError(new NullPointerException());
			s.onCompleted();
		});

		//Load Devices
		Observable<Device> deviceObservable = KarmaApplication.getApiClient().getDeviceSSIDOptions(device.getId(), TAG);

		// Pairs the user with the fetched device so the view is filled only when both have
		// arrived.
		Observable.zip(userObservable, deviceObservable, (User user, Device d) -> new SSIDPopupTuple(user, d))
			.subscribe((SSIDPopupTuple result) -> {
					// Private-mode flags are read from the held device; only the SSID options are
					// taken from the fetched one.
					Log.i(TAG, "Can use: " + result.user.isCanUsePrivateMode() + " supportsPrivate " + device.isSupportsPrivateMode() + " private mode is " + device.isPrivateMode());
					// Stored before the view check, so the name is kept even if the view detached
					// during loading.
					userName = result.user.getName();
					if (view == null)
						return;
					view.setPrivateMode(result.user.isCanUsePrivateMode(), device.isSupportsPrivateMode(), device.isPrivateMode());
					// Copies the fetched options into the held device before setSelection, so the
					// selection is drawn from the new list.
					device.setSsidOptions(result.ssidDevice.getSsidOptions());
					view.setSelection(device.getSsidOption(), device.getSsidOptions());
					view.setActions(isActive);
					view.setReady(true);
				}, (Throwable error) -> {
					Notifier.getInstance().post(new NotificationEvent("Trouble loading device settings", NotificationEvent.NEGATIVE));
					Log.e(TAG, "Device SSID Error", error);
				});
	}


	/**
	 * The held device's SSID option changes only after the server confirms. On failure it is left
	 * as it was, and only a notification is shown.
	 */
	public void changeSSID(SSIDOption option)	{
		KarmaApplication.getApiClient().getChangeSSIDObservable(device.getId(), option, TAG)
			.subscribe((Device next) -> {
					Notifier.getInstance().post(new NotificationEvent("Done. If your Karma is on, restart it to see the change.", NotificationEvent.POSITIVE));
					DevicesNotifier.getInstance().post(new ForceDevicesEvent());
					Log.i(TAG, "Device SSID: " + next);
					device.setSsidOption(option);
					// getInstance() is this same singleton, so this re-renders the current view
					// with the updated device.
					getInstance().onSetNewDevice(device);
				}, (Throwable error) -> {
					Notifier.getInstance().post(new NotificationEvent("Sorry. Your SSID was not changed.", NotificationEvent.NEGATIVE));
				});
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty overrides, so this presenter does nothing with view-change or dismiss events it
	 * receives.
	 */
	@Override
	@Subscribe
	public void viewChange(ViewEvent event) {}

	@Override
	@Subscribe
	public void dismissEvent(DismissEvent event) {}

	public void setSet(SSIDOption set)	{
		this.set = set;
	}

	public void privateMode()	{
		Device d = device;
		if (device.isPrivateMode())	{ //turn off private mode
			d.setPrivateMode(!device.isPrivateMode());
			KarmaApplication.getApiClient().getChangePrivateModeObservable(d, TAG)
				.subscribe((Device data) -> {
						// The server's reply decides the branch: if still private, the new
						// passphrase is kept and the device list is forced to refresh.
						if (data.isPrivateMode())	{
							Notifier.getInstance().post(new NotificationEvent("Your network is private. You may need to reconnect to your Go.",
									NotificationEvent.POSITIVE));
							device.setPrivateMode(data.isPrivateMode());
							device.setPassphrase(data.getPassphrase());
							getInstance().onSetNewDevice(device);
							DevicesNotifier.getInstance().post(new ForceDevicesEvent());
						}
						else //turned off private mode
						{
							Notifier.getInstance().post(new NotificationEvent("Your network is public. You may need to reconnect to your Go..",
									NotificationEvent.POSITIVE));
							device.setPrivateMode(data.isPrivateMode());
							device.setPassphrase(data.getPassphrase());
							
							//Reset SSID options
							KarmaApplication.getApiClient().getDeviceSSIDOptions(device.getId(), TAG)
								.subscribe(result -> {
									device.setSsidOption(result.getSsidOption());
									device.setSsidOptions(result.getSsidOptions());
									getInstance().onSetNewDevice(device);
								}, (Throwable error) -> getInstance().onSetNewDevice(device));
						}
					}, (Throwable error) -> {
						device.setPrivateMode(true);
						Notifier.getInstance().post(new NotificationEvent("Error activating private mode. Please try again.",
								NotificationEvent.NEGATIVE));
					});
		}
		else	{
			// When not private, no request is sent here; the device is passed on to SET_PASSPHRASE if the
			// onboarded flag is set, else ONBOARDING.
			boolean onboarded = getContext().getSharedPreferences("Karma", Context.MODE_PRIVATE)
					.getBoolean("has_been_onboarded", false);

			// Logging only; device is put in the Bundle below even when null.
			if (device == null)	{
				Log.i(TAG, "DEVICE IS NULL");
			}
			else
				Log.i(TAG, "DEVICE: " + device);
			
			Bundle extras = new Bundle();
			extras.putParcelable("device", device);
			if (onboarded)	{
				ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SET_PASSPHRASE, extras));				
			}
			else	{
				ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.ONBOARDING, extras));
			}
		}
	}

	/**
	 * On success the view's actions are disabled, so the command cannot be repeated from this
	 * popup.
	 */
	public void restart() {
		KarmaApplication.getApiClient().getRebootObservable(device.getId(), TAG)
			.subscribe(next -> {
						Notifier.getInstance().post(new NotificationEvent("Your Karma will go to restart now.", NotificationEvent.POSITIVE));
						if (view != null)
							view.setActions(false);
					}, (Throwable error) -> {
						Notifier.getInstance().post(new NotificationEvent("Error restarting Karma", NotificationEvent.NEGATIVE));
					});
	}

	public void turnOff() {
		KarmaApplication.getApiClient().getShutdownObservable(device.getId(), TAG)
			.subscribe(next -> {
						Notifier.getInstance().post(new NotificationEvent("Your Karma will go to shutdown now.", NotificationEvent.POSITIVE));
						if (view != null)
							view.setActions(false);
					}, (Throwable error) -> {
						Notifier.getInstance().post(new NotificationEvent("Error turning off Karma", NotificationEvent.NEGATIVE));
					});
	}

	/**
	 * Goes straight to SET_PASSPHRASE without the onboarded check that privateMode applies.
	 */
	public void changePassphrase() {
		Bundle extras = new Bundle();
		extras.putParcelable("device", device);
		ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.SET_PASSPHRASE, extras));		
	}

	public void changeNetworkName() {
		Bundle extras = new Bundle();
		extras.putParcelable("device", device);
		ViewChangeNotifier.getInstance().post(new ViewEvent(ViewEvent.CHANGE_NETWORK_NAME, extras));			
	}
	
	/**
	 * Holder for the zipped user and fetched device; ssidDevice supplies only its SSID options.
	 */
	class SSIDPopupTuple	{
		User user;
		Device ssidDevice;
		
		public SSIDPopupTuple(User user, Device ssidDevice)	{
			this.user = user;
			this.ssidDevice = ssidDevice;
		}
	}
}
