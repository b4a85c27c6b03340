package app.push.config;

/**
 * One message the push SDK hands to the app's receiver.
 */
public class PushMessage extends BaseMessage
{
}
