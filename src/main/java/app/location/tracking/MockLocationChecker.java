package app.location.tracking;

import android.content.Context;
import android.provider.Settings;

public class MockLocationChecker {
	public static boolean isMockLocationEnabled(Context c) {
		String mockSetting = Settings.Secure.getString(c.getContentResolver(), "mock_location");
		// Any setting value other than "0" counts as mock locations being enabled; an absent
		// setting (null, as on API 23+) does not.
		return mockSetting != null && !mockSetting.equals("0");
	}
}
