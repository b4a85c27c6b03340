/*
 * Holds push state for one named package: push version, package version, a blacklist flag and an
 * enable flag. Versions start at -1 and both flags start false. Only the constructor assigns the
 * package name.
 */
package app.push.config;

import android.text.TextUtils;

public final class PushPackageInfo
{
	private String packageName;
	
	private long pushVersion;
	
	/**
	 * Has a setter but no getter, so its value is visible only through toString.
	 */
	private int packageVersion;

    private boolean inBlackList;
    
    private boolean pushEnable;

    public PushPackageInfo(final String pkgName)
	{
		this.packageVersion = -1;
        this.pushVersion = -1L;
        this.inBlackList = false;
        this.pushEnable = false;
		// A null or empty name throws IllegalAccessError. This is an Error, not an Exception, so
		// catch (Exception) blocks let it pass.
		if (TextUtils.isEmpty(pkgName)) {
			throw new IllegalAccessError("PushPackageInfo need a non-null pkgName.");
		}
		else {
			this.packageName = pkgName;
			return;
		}		
	}
	
	public final String getPackageName()
	{
		return this.packageName;
	}
	
	public final long getPushVersion()
	{
		return this.pushVersion;
	}

	public final boolean isInBlackList()
	{
		return this.inBlackList;
	}
	
	public final boolean isPushEnable()
	{
		return this.pushEnable;
	}

   public final String toString()
   {
      return "PushPackageInfo{mPackageName=" + this.packageName + ", mPushVersion=" + this.pushVersion + ", mPackageVersion=" + this.packageVersion + ", mInBlackList=" + this.inBlackList + ", mPushEnable=" + this.pushEnable + "}";
   }

   public final void setPushVersion(final long pushVersion_in)
	{
		this.pushVersion = pushVersion_in;
	}

	public final void setPackageName(String packageName_in)
	{
		
	}
	
	public final void setPushEnable(boolean pushEnable_in)
	{
        this.pushEnable = pushEnable_in;
	}

	public final void setInBlackList(boolean inBlackList_in)
	{
        this.inBlackList = inBlackList_in;
	}

	public final void setPackageVersion(int version_in)
	{
		this.packageVersion = version_in;
	}
}
