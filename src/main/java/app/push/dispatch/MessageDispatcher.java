package app.push.dispatch;

import android.content.Context;

import app.push.config.PushMessage;

/**
 * Hands push messages to the app's receiver, with the context it was made with.
 */
public class MessageDispatcher
{
	/**
	 * The app's side of the dispatch.
	 */
	public interface Receiver
	{
		void onMessage(Context context, PushMessage message);
	}

	final Context context;

	final Receiver receiver;

	public MessageDispatcher(Context context_in, Receiver receiver_in)
	{
		this.context = context_in;
		this.receiver = receiver_in;
	}
}
