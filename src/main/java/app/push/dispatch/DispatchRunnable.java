/*
 * Delivers one push message to its dispatcher's receiver, along with the dispatcher's context, on
 * whatever thread runs it.
 */
package app.push.dispatch;

import app.push.config.PushMessage;

final class DispatchRunnable implements Runnable {
	final MessageDispatcher owner;
	
	final PushMessage message;
	
		DispatchRunnable(final MessageDispatcher owner, PushMessage message_in)
	{
		this.owner = owner;
		message = message_in;
	}
	
	public final void run()
	{
		this.owner.receiver.onMessage(this.owner.context, this.message);
	}
}
