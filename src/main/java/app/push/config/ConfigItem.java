/*
 * Immutable key–value pair whose equality and hash code use only the key. Two items with the same
 * key but different values therefore count as duplicates in sets and as the same map key.
 */
package app.push.config;

public final class ConfigItem
{
	private String key;
	
	private String value;
	
	public ConfigItem(String key_in, String value_in)
	{
		this.key = key_in;
		this.value = value_in;
	}
	
	public final String getKey()
	{
		return this.key;
	}
	
	public final String getValue()
	{
		return this.value;
	}
	
    // 仅比较 key
    public final boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (ConfigItem.class != obj.getClass())
            return false;
        final ConfigItem other = (ConfigItem) obj;
        // Two null keys count as equal.
        if (this.key == null)
        {
            if (other.key != null)
                return false;
        }
        else if (!this.key.equals(other.key))
            return false;
        return true;
    }

	public final int hashCode()
	{
		// Hashes the key only, to match equals. A null key gives 31.
		return 31 + ((this.key == null) ? 0 : this.key.hashCode());
	}
	
	@Override
    public final String toString() {
        return "ConfigItem{" +
                "mKey='" + this.key + '\'' +
                ", mValue='" + this.value + '\'' +
                '}';
    }
}
