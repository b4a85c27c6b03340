/*
 * Mutable holder for one push notification's settings: enabled flag, type, notification id,
 * message type, flags, title and content. level has no setter of its own and is derived from flags
 * each time setFlags runs.
 */
package app.push.config;

public class PushConfig extends BaseMessage
{

	private boolean enabled;

	private int type;

	private int notifyId;

	private int messageType;

	private int flags;
	
	/**
	 * Kept in step with flags only through setFlags, and stays 0 until setFlags is called.
	 */
	private int level;
	
	private String title;

	private String content;

	// 0x20 置位时为 0，否则 0x10 置位时为 1，其余为 0
	private int resolveLevel()
	{
		// The 0x20 test comes first, so 0x30 gives 0, 0x18 gives 1 and 0x08 gives 0.
		if ((this.flags & 0x20) != 0) {
			return 0;
		}
		else if ((this.flags & 0x10) != 0) {
			return 1; 
		}
		return 0;

	}

	public void setEnabled(boolean enabled_in)
	{
		this.enabled = enabled_in;
	}

	public void setType(int type_in)
	{
		this.type = type_in;
	}


	public void setFlags(int flags_in)
	{
		this.flags = flags_in;
		this.level = this.resolveLevel();
	}

	public void setMessageType(final int type_in)
	{
		this.messageType = type_in;
	}

	public void setTitle(String title_in)
	{
		this.title = title_in;
	}

	public void setContent(String content_in)
	{
		this.content = content_in;
	}

	public int getType()
	{
		return this.type;
	}

	public int getFlags()
	{
		return this.flags;
	}

	public int getMessageType()
	{
		return this.messageType;
	}

	public int getNotifyId()
	{
		return this.notifyId;
	}
	
	public int getLevel()
	{
		return this.level;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getContent()
	{
		return this.content;
	}

	public boolean getEnabled()
	{
		return this.enabled;
	}

	public void setNotifyId(int notifyId_in)
	{
		this.notifyId = notifyId_in;
	}
}
