package com.brameno.android.presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.brameno.android.ui.events.GCMNotificationEvent;
import com.brameno.android.ui.events.NotificationDismissEvent;
import com.brameno.android.ui.events.NotificationEvent;
import com.brameno.android.ui.view.SentimentNotificationView;
import com.brameno.android.updaters.Notifier;

public class SentimentNotificationPresenter extends BasePresenter<SentimentNotificationView>	{
	private static final String TAG = SentimentNotificationPresenter.class.getSimpleName();
	Notifier notifier;

	private NotificationEvent lastEvent;
	Thread currentThread;

	boolean countdown = false;
	boolean clicked = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Prevents a second subscription if onCreate runs again before onDestroy.
		if (notifier == null)	{
			notifier = Notifier.getInstance();
			notifier.subscribe(this);
			Log.i(TAG, "Notfier Subscribed");
		}
		loadInstanceState();
	}
	
	/**
	 * If configuration changes during notification, setup the instance state
	 */
	public void loadInstanceState()	{
		// Shows the last notification again after the view is recreated.
		if (lastEvent != null)	{
			view.showView(lastEvent);
		}
	}

	/**
	 * Unsubscribe notifier and null
	 */
	@Override
	public void onDestroy() {
		if (notifier != null)	{
			notifier.unsubscribe(this);
			notifier = null;
		}
		super.onDestroy();
	}

	@Subscribe
	public void notificationEvent(NotificationEvent event)	{
		// Repeated text is ignored; a new message resets the click flag and starts a three-second
		// countdown.
		if (view != null && event != null && !event.getMessage().equals(view.getText()))	{
			this.lastEvent = event;
			view.showView(event);
			clicked = false;
			currentThread = new CountdownThread();
			currentThread.start();
		}
	}
	
	/**
	 * Shows a GCM notification unless it repeats the text already shown.
	 */
	@Subscribe
	public void gcmEvent(GCMNotificationEvent event) {
		if (view != null)	{
			//check it's not a duplicate message
			if (!event.getMessage().equals(view.getText()))	{
				lastEvent = event;
				// No countdown is started, so this stays until clicked.
				view.showView(event);
			}
		}
	}

	/**
	 * If already clicked, do nothing. If the countdown is running, assume that 
	 * it needs to be set to always dismiss. If it's not clicked and not counting down, direct it.
	 */
	public void clicked() {
		// During the countdown a click only marks the notification; the countdown thread dismisses
		// it when its wait ends.
		if (countdown)
			clicked = true;
		else if (!clicked)	{
			dismiss();
			clicked = true;
		}
	}
	
	public void cancel()	{
		directClick();
	}
	
	public void directClick(){
		clicked = true;
		// Waking the wait ends the countdown early, so the marked notification is dismissed at
		// once.
		Thread thread = currentThread;
		if (thread != null && thread.isAlive())	{
			synchronized(thread)	{
				thread.notifyAll();
			}
		}
		else	{
			dismiss();
		}
	}

	/**
	 * Dismiss the fragment
	 */
	private void dismiss() {
		if (lastEvent != null)	{
			// POSITIVE events hide without posting a dismiss event, as does a destroyed presenter.
			if (!lastEvent.isTone(NotificationEvent.POSITIVE) && notifier != null) {
				notifier.post(new NotificationDismissEvent(true));
			}
		}
		if (view != null)
			view.hideView();
		clicked = false;
		countdown = false;
		lastEvent = null;
	}

	private class CountdownThread extends Thread	{
		public void run()	{
			countdown = true;
			try {
				synchronized(this) {
					// Waits on this thread object, the same monitor that directClick notifies.
					wait(3000);
				}
			} catch (InterruptedException e) {
				countdown = false;
			}
			countdown = false;
			// Without a click the notification stays shown after the countdown; dismiss is posted
			// to the main looper because it touches the view.
			if (clicked)	{
				new Handler(Looper.getMainLooper()).post(new Runnable()	{
					public void run()	{
						dismiss();
					}
				});
			}
			if (currentThread == this)
				currentThread = null;
		}
	}
}
