package app.push.config;

/**
 * Base of the push SDK's message types.
 */
public class BaseMessage
{
}
